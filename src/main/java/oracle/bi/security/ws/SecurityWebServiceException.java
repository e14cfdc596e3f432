/*
 * A checked exception that pairs a message, and optionally a cause, with a FaultInfo detail that
 * JAX-WS sends as the SOAP fault.
 */
package oracle.bi.security.ws;

import javax.xml.ws.WebFault;

/**
 * The fault of every SecurityWebService operation. Its detail is the FaultInfo element built by
 * ObjectFactory.createSecurityWebServiceException.
 */
@WebFault(name = "SecurityWebServiceException", targetNamespace = "http://oracle/bi/security/")
public class SecurityWebServiceException extends Exception {

    private static final long serialVersionUID = 1L;

    private FaultInfo faultInfo;

    public SecurityWebServiceException(String message, FaultInfo faultInfo) {
        super(message);
        this.faultInfo = faultInfo;
    }

    public SecurityWebServiceException(String message, FaultInfo faultInfo, Throwable cause) {
        super(message, cause);
        this.faultInfo = faultInfo;
    }

    public FaultInfo getFaultInfo() {
        return faultInfo;
    }
}
