/*
 * Requires a WS-Security Security header carrying a username and password on inbound SOAP
 * messages, and turns those credentials into an identity for the service. checkCredentialsHeader
 * finds the header and pulls Username and Password with the base class's searchHeader. It checks
 * them first against the SystemUser credentials; otherwise it authenticates them in a privileged
 * block, passing any BISecurityContext already placed in the message context. On success it
 * publishes, with application scope, the authenticated Subject (null for the system user) and a
 * system-user flag. Every failure becomes a WebServiceException carrying a formatted message code,
 * which rejects the request; outbound messages are only logged.
 */
package oracle.bi.security.handler;

import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginException;
import javax.xml.namespace.QName;
import javax.xml.soap.Node;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPMessage;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.handler.MessageContext;
import javax.xml.ws.handler.soap.SOAPHandler;
import javax.xml.ws.handler.soap.SOAPMessageContext;

import oracle.bi.security.BISecurityException;
import oracle.bi.security.logging.SecurityLoggerFactory;
import oracle.bi.security.logging.SecurityLoggerHelper;
import oracle.bi.security.logging.SecurityLoggers;
import oracle.bi.security.model.BISecurityContext;
import oracle.bi.security.subject.SubjectAuthenticator;
import oracle.bi.security.system.SystemUser;
import oracle.bi.security.ws.runtime.SecurityServiceException;
import oracle.bi.util.MethodTimer;
import oracle.bi.util.StringUtils;

/**
 * This SOAPHandler performs initial authentication/authorization of a web
 * service request. For outbound messages it is a no-op. For inbound messages it
 * checks the presence of an credentials header and will raise a WebServiceException
 * if this is either missing or empty. If the header is present and non-empty then
 * it tries to authenticate the credentials, storing the resulting authenticated
 * Subject in the SOAPMessageContext, allowing the service implementation to
 * retrieve it during subsequent processing. Any exception or failure to
 * authenticate the credentials will also result in a WebServiceException being
 * raised, the main difference if any being the message in the exception.
 */
public class ServiceAuthorizationHandler extends SecurityHandlerBase implements SOAPHandler<SOAPMessageContext>
{
  /**
   * Login failure details go to this authentication logger; all other handler logging uses the
   * service logger.
   */
  private static Logger _authenticationLog =
    SecurityLoggerFactory.getLogger(SecurityLoggers.AUTHENTICATION_LOGGER);
  private static Logger _serviceLog =
    SecurityLoggerFactory.getLogger(SecurityLoggers.SERVICE_LOGGER);

  /**
   * Declared header set for getHeaders; it holds only the WS-Security Security QName and is
   * unmodifiable.
   */
  private static final Set<QName> HEADERS_UNDERSTOOD;

  private static final String WSSECURITY_NAMESPACE =
    "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";

  private static final QName CREDENTIALS_QNAME =
    new QName(WSSECURITY_NAMESPACE, "Security");

  private static final QName WSS_USERNAME_QNAME =
    new QName(WSSECURITY_NAMESPACE, "Username");

  private static final QName WSS_PASSWORD_QNAME =
    new QName(WSSECURITY_NAMESPACE, "Password");

  static
  {
    final HashSet<QName> tmp = new HashSet<QName>();
    tmp.add(CREDENTIALS_QNAME);
    HEADERS_UNDERSTOOD = Collections.unmodifiableSet(tmp);
  }

  @Override
  public void close(final MessageContext context)
  {
    // nothing to do ...
  }

  @Override
  public Set<QName> getHeaders()
  {
    return HEADERS_UNDERSTOOD;
  }

  @Override
  public boolean handleFault(final SOAPMessageContext soapContext)
  {
    return false;
  }

  @Override
  public boolean handleMessage(final SOAPMessageContext soapContext)
  {
    final Boolean outbound = (Boolean) soapContext.get(MessageContext.MESSAGE_OUTBOUND_PROPERTY);

    // We are only interested in the SOAP header of the incoming message ...
    if (!outbound)
    {
      // The timer is stopped only when checkCredentialsHeader returns normally; a thrown
      // WebServiceException bypasses timer.stop().
      final MethodTimer timer = new MethodTimer("handleMessage() - inbound", _serviceLog);
      final SOAPMessage msg = soapContext.getMessage();
      final SOAPHeader header;
      try
      {
        header = msg.getSOAPHeader();
      }
      catch (SOAPException e)
      {
        throw new WebServiceException("Failed to get soap header to check credentials: " +
                                      e.getMessage(), e);
      }
      // Failures are reported by throwing rather than by returning false, so returning true below
      // means the credentials were accepted.
      checkCredentialsHeader(header, soapContext);
      timer.stop();
    }
    else
    {
      if (_serviceLog.isLoggable(Level.FINE))
      {
        _serviceLog.log(Level.FINE, "handleMessage() - outbound.");
      }
    }
    return true;
  }

  private void checkCredentialsHeader(final SOAPHeader header,
                                      final SOAPMessageContext soapContext)
  {
    Node credentialsHeader = null;
    if (header != null)
    {
      // Only the first Security child is used; any further Security headers are ignored.
      final Iterator<?> iter = header.getChildElements(CREDENTIALS_QNAME);
      if (iter != null)
      {
        if (iter.hasNext())
        {
          credentialsHeader = (Node)iter.next();
        }
      }
    }

    if (credentialsHeader == null)
    {
      String message =
        "BI Security web soap invocation denied - credentials header is missing";
      _serviceLog.log(Level.SEVERE, message);
      // The detailed reason stays in the server log, while the caller receives only the formatted
      // OBI-SEC-00110 text, the same code used for empty credentials.
      message = SecurityLoggerHelper.formatMessage("OBI-SEC-00110");
      throw new WebServiceException(message);
    }

    final Set<QName> targets = new HashSet<QName>();
    targets.add(WSS_USERNAME_QNAME);
    targets.add(WSS_PASSWORD_QNAME);
    // Because searchHeader recurses, Username and Password are found even when nested inside a
    // wrapping element such as a token; a name that is not found is simply absent from the map, so
    // get returns null.
    final Map<QName, String> result = searchHeader(credentialsHeader, targets, Node.ELEMENT_NODE);

    final String username = result.get(WSS_USERNAME_QNAME);
    final String password = result.get(WSS_PASSWORD_QNAME);

    // Both values must pass the emptiness check before any system-user or user authentication is
    // attempted.
    if (StringUtils.isEmpty(username) || StringUtils.isEmpty(password))
    {
      final String message =
        "BI Security Service access denied - Web Service Security SOAP header credentials are missing or empty.";
      _serviceLog.log(Level.INFO, message);
        final String message2 = SecurityLoggerHelper.formatMessage("OBI-SEC-00110");
        throw new WebServiceException(message2);
    }

    // We have the credentials ... but first check if this is a system user request
    try
    {
      final SystemUser systemUser = SystemUser.getInstance();
      // The system-user check runs first; a match returns early, skipping user authentication and
      // any security context.
      if (systemUser.matchesSystemUserCredentials(username, password.toCharArray()))
      {
        // this is a recognized system user
        soapContext.put("oracle.bi.security.ws.AuthenticatedSubject",null);
        soapContext.setScope("oracle.bi.security.ws.AuthenticatedSubject",
                             MessageContext.Scope.APPLICATION);
        soapContext.put("oracle.bi.security.ws.SystemUser", Boolean.TRUE);
        soapContext.setScope("oracle.bi.security.ws.SystemUser",
                             MessageContext.Scope.APPLICATION);
        _serviceLog.fine("BI Security Service access granted to recognised system user.");
        return;
      }
    }
    catch (BISecurityException ex2)
    {
      final String message =
        "BI Security Service access denied - could not verify system user credentials";
      // An error while checking system credentials rejects the request with OBI-SEC-00112 instead
      // of falling back to ordinary user authentication.
      _serviceLog.log(Level.SEVERE, message, ex2);
      final String message2 = SecurityLoggerHelper.formatMessage("OBI-SEC-00112");
      throw new WebServiceException(message2);
    }

    _serviceLog.fine("BI SecurityService ServiceAuthorizationHandler: trying to authenticate credentials passed in SOAP header");
    try
    {
      BISecurityContext securityContext = null;
      final Object securityContextObject = soapContext.get("oracle.bi.security.ws.SecurityContext");
      // The instanceof test also covers an absent entry, which is null, so authentication then
      // proceeds with a null context.
      if (securityContextObject instanceof BISecurityContext)
      {
        securityContext = (BISecurityContext)securityContextObject;
        _serviceLog.fine("Set security context from message handler with Service Instance Key "+
        securityContext.getServiceInstanceKey());
      }
      final Subject subject =
        authenticate(username, password.toCharArray(), securityContext);
      soapContext.put("oracle.bi.security.ws.AuthenticatedSubject",subject);
      soapContext.setScope("oracle.bi.security.ws.AuthenticatedSubject",
                           MessageContext.Scope.APPLICATION);
      // The flag is set to FALSE explicitly, so after any successful check both keys are present
      // in the context.
      soapContext.put("oracle.bi.security.ws.SystemUser", Boolean.FALSE);
      soapContext.setScope("oracle.bi.security.ws.SystemUser",
                           MessageContext.Scope.APPLICATION);
    }
    catch (BISecurityException e)
    {
      // The BISecurityException is not attached as the cause here, whereas the LoginException
      // below is passed through as the cause of the WebServiceException.
      final String message2 = SecurityLoggerHelper.formatMessage("OBI-SEC-00112");
      throw new WebServiceException(message2);
    }
    catch (LoginException e)
    {
      final String message = SecurityLoggerHelper.formatMessage("OBI-SEC-00111");
      throw new WebServiceException(message, e);
    }
  }

  /**
   * Runs the authenticator inside AccessController.doPrivileged, which wraps checked exceptions in
   * PrivilegedActionException. A LoginException cause is unwrapped and rethrown, so
   * checkCredentialsHeader maps it to OBI-SEC-00111. Any other cause is logged and replaced by a
   * SecurityServiceException carrying OBI-SEC-00020.
   */
  private Subject authenticate(final String username,
                               final char[] password, final BISecurityContext context)
    throws BISecurityException, LoginException
  {
    try {
      final PrivilegedExceptionAction<Subject> action = () -> SubjectAuthenticator.authenticateUserCredentials(username, password, context);
      final Subject userSubject = AccessController.doPrivileged(action);
      return userSubject;
    } catch (final PrivilegedActionException ex) {
        final Throwable cause = ex.getCause();
        if (cause instanceof LoginException)
        {
          // At FINER the username is logged with OBI-SEC-00021 alongside the cause; otherwise only
          // the cause is logged, at SEVERE, under OBI-SEC-00020.
          if (_authenticationLog.isLoggable(Level.FINER))
          {
            SecurityLoggerHelper.log(_authenticationLog, Level.FINER, "OBI-SEC-00021",
                                     new Object[]
                                     { username }, cause);
          } else {
            _authenticationLog.log(Level.SEVERE, "OBI-SEC-00020", cause);
          }
          throw (LoginException)cause;
        } else {
          _serviceLog.log(Level.SEVERE, "OBI-SEC-00020", cause);
          throw new SecurityServiceException("OBI-SEC-00020");
        }
    }
  }
}
