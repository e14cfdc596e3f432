package oracle.bi.security.context;

import javax.servlet.http.HttpServletRequest;

/**
 * Implements a security context for an HTTP web service request.
 */
final class WebServiceSecurityContext extends AbstractSecurityContext {

    /**
     * Establishes a new web service security context.
     * 
     * @param request the HTTP servlet request.
     * @throws InvalidServiceInstanceKeyException if the sikey is invalid
     */
    WebServiceSecurityContext(HttpServletRequest request)
            throws InvalidServiceInstanceKeyException {
        super(request);
        String serviceInstanceKey = getServiceInstanceKey();
        // A missing SI key is only logged. Construction still succeeds with a null key.
        if (serviceInstanceKey == null) {
            logFine("NO SIKey found in Request...");
        }
        logFine("Establishing BI security context from web service request...");
    }

    /**
     * Establishes a new web service security context for a known service
     * instance key.
     * 
     * @param siKey
     *            Service Instance Key
     * @throws InvalidServiceInstanceKeyException
     *             if the sikey is invalid
     */
    WebServiceSecurityContext(String siKey)
            throws InvalidServiceInstanceKeyException {
        // The IDD name and service name are passed as null. Any key exception can only come from
        // the superclass constructor.
        super(siKey, null, null);
        // IDD name and service name are not known here
        logFine("Establishing BI security context from SI Key..." );
    }

    /**
     * Establishes a new web service security context for a known service
     * instance key.
     * 
     * @param siKey
     *            Service Instance Key
     * @param iddName
     *            Identity Domain Name
     * @param serviceName
     *            Service Name
     * @throws InvalidServiceInstanceKeyException
     *             if the sikey is invalid
     */
    WebServiceSecurityContext(String siKey, String iddName, String serviceName)
            throws InvalidServiceInstanceKeyException {

        // The factory uses this constructor to copy a context already attached to the request into
        // a web service context.
        super(siKey, iddName, serviceName);

    }
    @Override
    public String toString() {
       
        // Concatenation prints any unset value as the text null.
        return "SI Key = " + getServiceInstanceKey()
                + " , IDD Name = " + getIdentityDomainName()
                + " , Service Name = " + getServiceInstanceName();
    }
}
