/*
 * Resolves a BISecurityContext for each inbound SOAP request and publishes it, with application
 * scope, in the message context under the key ServiceAuthorizationHandler reads. It pulls
 * tenantGUID, tenantName and serviceName from the SOAP header. If tenantGUID or serviceName is
 * present, it asks SecurityContextFactory for the context and also stores it on the HTTP request;
 * otherwise it requires a context already set as an HTTP request attribute. An invalid key or an
 * absent context throws a RuntimeException that aborts the request. A SOAPException is only
 * logged, and the message continues. Messages without a servlet request or a SOAP header pass
 * through unchanged.
 */
package oracle.bi.security.handler;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.xml.namespace.QName;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPMessage;
import javax.xml.ws.handler.MessageContext;
import javax.xml.ws.handler.soap.SOAPHandler;
import javax.xml.ws.handler.soap.SOAPMessageContext;

import oracle.bi.security.context.InvalidServiceInstanceKeyException;
import oracle.bi.security.context.SecurityContextFactory;
import oracle.bi.security.filter.SecurityAttribute;
import oracle.bi.security.logging.SecurityLoggerFactory;
import oracle.bi.security.model.BISecurityContext;

import org.w3c.dom.NodeList;

/**
 * This handler will add the security context object for the requested service
 * to the current MessageContext. Any service instance specific information that
 * can be known/needed is already embedded in the security context object that
 * is obtained via the factory class.
 */
public class SecurityContextHandler extends SecurityHandlerBase implements SOAPHandler<SOAPMessageContext>
{
  /** Static access to the logger. */
  private static Logger _log = SecurityLoggerFactory.getServiceLogger();
  /**
   * Declared header set for getHeaders; it holds only the BISecurityContext QName and is wrapped
   * unmodifiable so callers cannot change it.
   */
  private static final Set<QName> HEADERS_UNDERSTOOD;

  /** Header names. **/
  static final QName SECURITY_CONTEXT_QNAME = new QName("http://oracle/bi/security/ws",
                                                        "BISecurityContext");
  static final QName SERVICE_NAME_QNAME     = new QName("http://oracle/bi/security/ws",
                                                        "serviceName");
  static final QName IDENTITY_DOMAIN_NAME_QNAME     = new QName("http://oracle/bi/security/ws",
                          "tenantName");

  static
  {
    final HashSet<QName> tmp = new HashSet<QName>();
    tmp.add(SECURITY_CONTEXT_QNAME);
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
    // Only inbound messages are processed; outbound ones go straight to return true.
    final Boolean outbound = (Boolean) soapContext.get(MessageContext.MESSAGE_OUTBOUND_PROPERTY);

    // We are only interested in the SOAP header of the incoming message ...
    if (!outbound)
    {
      final HttpServletRequest httpRequest = (HttpServletRequest)
      soapContext.get(MessageContext.SERVLET_REQUEST);

      // Without a servlet request there is nowhere to read or store the context, so the message
      // passes through with nothing added.
      if (httpRequest != null)
      {
        final SOAPMessage soapMsg = soapContext.getMessage();
        try
        {
          final SOAPEnvelope soapEnv = soapMsg.getSOAPPart().getEnvelope();
          final SOAPHeader soapHeader = soapEnv.getHeader();

          if (soapHeader != null)
          {
            final String siKey = getHeaderParameterValue(soapHeader,"tenantGUID");
            final String tenantName = getHeaderParameterValue(soapHeader,"tenantName");
            final String serviceName = getHeaderParameterValue(soapHeader,"serviceName");
            _log.log(Level.FINE, "SecurityContextHandler: SI Key " +
                                 siKey + " Identity Domain Name " + tenantName + " Service Name " +
                                 serviceName);

            // Either tenantGUID or serviceName alone is enough to call the factory, while
            // tenantName is only passed along; for example, a header carrying only tenantName
            // takes the else branch and needs a request attribute.
            if(siKey != null || serviceName != null)
             {
               try
               {
                 final BISecurityContext securityContext = SecurityContextFactory.getSecurityContext(siKey,
                                                                                                     tenantName,serviceName);
                 // Stored in two places: on the HTTP request for servlet-side code, and in the
                 // message context, where APPLICATION scope lets the service endpoint see it and
                 // not just the handlers.
                 httpRequest.setAttribute(SecurityAttribute.SECURITY_CONTEXT.value(),
                                          securityContext);
                 soapContext.put("oracle.bi.security.ws.SecurityContext",
                                 securityContext);
                 soapContext.setScope("oracle.bi.security.ws.SecurityContext",
                                      MessageContext.Scope.APPLICATION);
                 _log.fine("BI SecurityService Security: added security context");
               }
               catch (InvalidServiceInstanceKeyException e)
               {
                 _log.severe("Exception in handler: " + e);
                 // Throwing an unchecked exception instead of returning false makes an unknown key
                 // fail the request rather than letting it continue without a context.
                 throw new RuntimeException("Invalid service instance key", e);
               }
             }
             else
             {
               // No service instance key or service name in the header: require the
               // calling application to provide the security context on the request.
               final BISecurityContext securityContext = (BISecurityContext)
                                                        httpRequest.getAttribute(SecurityAttribute.SECURITY_CONTEXT.value());
               // With no header keys and no attribute set by the caller there is no context to
               // use, so the request is rejected.
               if (securityContext == null)
               {
                 // We were not passed a security context.
                 throw new RuntimeException("No Security Context passed");
               }
               else
               {
                 soapContext.put("oracle.bi.security.ws.SecurityContext",securityContext);
                 soapContext.
                   setScope("oracle.bi.security.ws.SecurityContext",MessageContext.Scope.APPLICATION);
                   _log.fine("BI SecurityService Security: added http request security context");
               }
             }

          }
        }
        catch (SOAPException e)
        {
          // A SOAP parsing error is only logged; handleMessage still returns true, so the message
          // proceeds with no context stored.
          _log.severe(e.getMessage());
        }
      }
    }

    return true;
  }
  /**
   * getElementsByTagNameNS searches every descendant of the header, not just direct children. The
   * result is the node value of the element's first child: <tenantName>acme</tenantName> gives
   * "acme", an empty element gives null, and two matching elements also give null.
   */
  private String getHeaderParameterValue(SOAPHeader soapHeader,String headerParamName){
      NodeList headerParamNodeList = soapHeader.getElementsByTagNameNS("http://oracle/bi/security",headerParamName);
      if(headerParamNodeList.getLength() == 1){
        NodeList headerParamChildNodes = headerParamNodeList.item(0).getChildNodes();
        if (headerParamChildNodes.getLength() == 0) {
          return null;
        }
        String headerParamValue = headerParamChildNodes.item(0).getNodeValue();
        return headerParamValue;
      }

      return null;
  }
}
