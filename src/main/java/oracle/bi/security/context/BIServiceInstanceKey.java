package oracle.bi.security.context;

/**
 * Implements a security context for a BI Platform service instance key.
 */
public final class BIServiceInstanceKey extends AbstractSecurityContext {

    /**
     * Establishes a new BI Platform service instance key.
     * 
     * @param serviceInstanceKey the BI Platform service instance key.
     */
    BIServiceInstanceKey(String serviceInstanceKey) {
        // The context is built from the supplied key alone. No servlet request is involved.
        logFine("Establishing BI security context from supplied serviceInstanceKey...");
        super.setServiceInstanceKey(serviceInstanceKey);
    }
}
