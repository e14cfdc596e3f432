package oracle.bi.security.ws.runtime;

import java.util.logging.Logger;

import javax.security.auth.Subject;
import javax.xml.ws.WebServiceContext;
import javax.xml.ws.handler.MessageContext;

import oracle.bi.security.BISecurityException;
import oracle.bi.security.logging.SecurityLoggerFactory;
import oracle.bi.security.model.BISecurityContext;

/**
 * Reads the values the message handler placed in the message context for one request and hands
 * them to a security service action.
 */
final class ServiceAuthorizationHandlerReader
{
  private static Logger _log = SecurityLoggerFactory.getServiceLogger();

  private final BISecurityContext _securityContext;
  private final Subject _authSubject;
  private final Boolean _isSystemUser;

  ServiceAuthorizationHandlerReader(final WebServiceContext webServiceContext, final BISecurityContext defaultSecurityContext) throws BISecurityException
  {
    // A null context means a direct Java call. Only the default security context, if any, is
    // applied.
    if (webServiceContext == null)
    {
      // direct invocation of the service, in which case there is no message handler
      _authSubject = null;
      _isSystemUser = null;
      _log.finest("Direct invocation of security soap in process");
      _securityContext = defaultSecurityContext;
      if (_securityContext != null)
      {
        _log.fine("Set security context from direct injection " + _securityContext.getServiceInstanceKey());
      }
    } else
    {
      final MessageContext messageContext = webServiceContext.getMessageContext();
      if (messageContext == null)
      {
        // A remote call must have a message context. Without one, construction fails rather than
        // falling back to direct-call behaviour.
        throw new IllegalStateException("No web soap message context");
      }
      _log.finest("WS message context properties: " + messageContext.keySet());
      // get the system user switch set by the message handler
      _isSystemUser = (Boolean)messageContext.get("oracle.bi.security.ws.SystemUser");
      // Every remote call must carry this flag. Its absence is an IllegalStateException, not a
      // default of false.
      if (_isSystemUser == null)
      {
        throw new IllegalStateException("No SYSTEM_USER_KEY from web soap invocation");
      }
      // always remove this from the message context since it is never needed beyond this point
      messageContext.remove("oracle.bi.security.ws.SystemUser");
      // Callers other than the system user must carry an authenticated subject.
      if (!_isSystemUser.booleanValue())
      {
        _authSubject = (Subject)messageContext.get("oracle.bi.security.ws.AuthenticatedSubject");
        if (_authSubject == null)
        {
          throw new IllegalStateException("No AUTHENTICATED_SUBJECT_KEY from web soap invocation");
        }
        // always remove this from the message context since it is never needed beyond this point
        messageContext.remove("oracle.bi.security.ws.AuthenticatedSubject");
      } else
      {
        // the system user carries no authenticated subject
        _authSubject = null;
      }
      // Keys are removed once read, so only one reader can be built per request.
      Object securityContext = messageContext.get("oracle.bi.security.ws.SecurityContext");
      if (securityContext != null)
      {
        // a security context supplied by the message handler takes precedence over the default one
        _securityContext = (BISecurityContext)securityContext;
        _log.fine("Set security context from message handler " + _securityContext.getServiceInstanceKey());
        // always remove this from the message context since it is never needed beyond this point
        messageContext.remove("oracle.bi.security.ws.SecurityContext");
      } else
      {
        if (defaultSecurityContext != null)
        {
          _securityContext = defaultSecurityContext;
          _log.fine("Set security context from direct injection " + _securityContext.getServiceInstanceKey());
        } else
        {
          _securityContext = null;
          _log.fine("No security context");
        }
      }
    }
  }

  public void passHandlerObjectsToAction(final AbstractSecurityServiceAction<?> action) throws BISecurityException
  {
    // Null on direct calls and false both leave the action's own default.
    if ((_isSystemUser != null) && (_isSystemUser.booleanValue()))
    {
      action.setIsSystemUser(true);
    }
    if (_authSubject != null)
    {
      action.setRemoteSubject(_authSubject);
    }
    if (_securityContext != null)
    {
      action.setInitialSecurityContext(_securityContext);
    }
  }
}
