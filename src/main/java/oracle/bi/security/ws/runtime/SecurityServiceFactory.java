package oracle.bi.security.ws.runtime;

import java.net.URL;

import javax.xml.namespace.QName;

import oracle.bi.security.ws.SecurityService;
import oracle.bi.security.ws.SecurityWebService_Service;

/**
 * Creates instances of the SecurityService API.
 * <br>
 * To perform web service calls against a remote implementation :
 * <ul>
 * <li> create an instance of the service using {@link #getWebServiceClient(URL)},
 * <li> obtain the service port from the returned service.
 * </ul>
 * <br>
 * To perform direct calls against a local implementation use {@link #getDirectServiceClient()}.
 *
 */
public abstract class SecurityServiceFactory
{

  // -----------------------------------------------------------------
  // Construction
  // -----------------------------------------------------------------

  /**
   * Locks the constructor as all methods of this class are accessed via static factory methods.
   */
  private SecurityServiceFactory()
  {
  }

  // -----------------------------------------------------------------
  // Public Static Methods
  // -----------------------------------------------------------------

  /**
   * Gets a direct service client. This can be used to call the local implementation directly without web service overhead.
   * @return an instance of the implementation of the SecurityService.
   */
  public static SecurityService getDirectServiceClient()
  {
     // create and return the service implementation
     SecurityService serviceInstance = new ExtendedSecurityServiceBean();
     // A new instance on every call, with no web service context, so calls through it run as
     // direct calls and carry no handler subject or system user flag.
     return serviceInstance;
  }

  /**
   * Creates an instance of the security service web service.
   * @param endpointURL The endpoint URL of the security service
   * @return an instance of the SecurityWebService service.
   */
  public static SecurityWebService_Service getWebServiceClient(final URL endpointURL)
  {
    // WEB_SERVICE_QNAME must match the serviceName and targetNamespace declared on
    // SecurityServiceBean's @WebService.
    SecurityWebService_Service webServiceInstance =
      new SecurityWebService_Service( endpointURL, WEB_SERVICE_QNAME );
    return webServiceInstance;
  }

  // -----------------------------------------------------------------
  // Private Members
  // -----------------------------------------------------------------

  // Service name passed alongside the endpoint URL when constructing the service.
  private static QName WEB_SERVICE_QNAME = new QName("http://oracle/bi/security/ws/", "SecurityWebService");
}
