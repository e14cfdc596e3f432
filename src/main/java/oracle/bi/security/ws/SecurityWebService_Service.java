package oracle.bi.security.ws;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Logger;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceFeature;

/**
 * Contains the service port instance <code>SecurityWebServicePort</code> for the
 * SecurityWebService webservice. To retrieve an instance of the port use the <code>getSecurityWebServicePort()</code>
 * methods.
 */
@WebServiceClient(name = "SecurityWebService", targetNamespace = "http://oracle/bi/security/ws/", wsdlLocation = "http://localhost:7001/bi-security/service?wsdl")
@SuppressWarnings("nls")
public class SecurityWebService_Service extends Service {

  /**
   * Stays null if the URL cannot be built, and the no-arg constructor then passes null on to
   * Service.
   */
  private static final URL SECURITYWEBSERVICE_WSDL_LOCATION;
  private static final Logger logger = Logger.getLogger(SecurityWebService_Service.class.getName());

  static {
    URL url = null;
    try {
      // An absolute spec ignores the base, so the result is always the localhost WSDL URL, even
      // when getResource returns null.
      URL baseUrl = SecurityWebService_Service.class.getResource(".");
      url = new URL(baseUrl, "http://localhost:7001/bi-security/service?wsdl");
    } catch (MalformedURLException e) {
      logger.warning("Failed to create URL for the wsdl Location: \'http://localhost:7001/bi-security/service?wsdl\', retrying as a local file");
      logger.warning(e.getMessage());
    }
    SECURITYWEBSERVICE_WSDL_LOCATION = url;
  }

  public SecurityWebService_Service(URL wsdlLocation, QName serviceName) {
    super(wsdlLocation, serviceName);
  }

  public SecurityWebService_Service() {
    // Always targets the fixed localhost WSDL. Use the two-argument constructor to reach another
    // host.
    super(SECURITYWEBSERVICE_WSDL_LOCATION, new QName("http://oracle/bi/security/ws/", "SecurityWebService"));
  }

  /**
   *
   * @return
   *     returns SecurityWebService
   */
  @WebEndpoint(name = "SecurityWebServicePort")
  public SecurityWebService getSecurityWebServicePort() {
    // Namespace and local part must match the port declared in the WSDL, or getPort fails.
    return super.getPort(new QName("http://oracle/bi/security/ws/", "SecurityWebServicePort"), SecurityWebService.class);
  }

  /**
   *
   * @param features
   *     A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy. Supported features not in the <code>features</code> parameter will have their default values.
   * @return
   *     returns SecurityWebService
   */
  @WebEndpoint(name = "SecurityWebServicePort")
  public SecurityWebService getSecurityWebServicePort(WebServiceFeature... features) {
    return super.getPort(new QName("http://oracle/bi/security/ws/", "SecurityWebServicePort"), SecurityWebService.class, features);
  }

}
