package oracle.bi.security.context;

import javax.servlet.http.HttpServletRequest;

import oracle.bi.security.config.SecurityConfiguration;
import oracle.bi.security.config.SecurityConfigurationFactory;
import oracle.bi.security.filter.SecurityAttribute;
import oracle.bi.security.model.BISecurityContext;

/**
 * Creates security contexts of the prescribed security context implementation.
 */
public final class SecurityContextFactory {

    /**
     * Prevents direct instantiation of this factory.
     */
    private SecurityContextFactory() {
        super();
    }

    /**
     * Returns a new BI application security context.
     * 
     * @param request the HTTP servlet request.
     * @return the new BI application security context.
     * @throws InvalidServiceInstanceKeyException Failed to establish the security context due to an invalid sikey
     */
    public static BISecurityContext getApplicationSecurityContext(HttpServletRequest request) throws InvalidServiceInstanceKeyException {
        // A context already stored on the request is returned unchanged, so repeated calls within
        // one request share it.
        BISecurityContext securityContext = (BISecurityContext) request.getAttribute(SecurityAttribute.SECURITY_CONTEXT.value());
        if (securityContext == null) {
            SecurityConfiguration securityConfig = SecurityConfigurationFactory.getSecurityConfigurationInstance();
            // A partitioned configuration ignores the request and builds a partition context.
            if (securityConfig.isPartitioned()) {
                securityContext = new PartitionSecurityContext();
            } else {
                securityContext = new HTTPSecurityContext(request);
            }
        }
        return securityContext;
    }

    /**
     * Returns a new BI web service security context.
     * 
     * @param request the HTTP servlet request.
     * @return the new BI web service security context.
     * @throws InvalidServiceInstanceKeyException Failed to establish the security context due to an invalid sikey
     */
    public static BISecurityContext getWebServiceSecurityContext(HttpServletRequest request) throws InvalidServiceInstanceKeyException {
        // Unlike the application variant, a context found on the request is not returned as is.
        // Its SI key, IDD name and service name are copied into a new web service context.
        BISecurityContext securityContextRequest = (BISecurityContext) request.getAttribute(SecurityAttribute.SECURITY_CONTEXT.value());
        BISecurityContext securityContext = null;
        if (securityContextRequest == null) {
            SecurityConfiguration securityConfig = SecurityConfigurationFactory.getSecurityConfigurationInstance();
            if (securityConfig.isPartitioned()) {
                securityContext = new PartitionSecurityContext();
            } else {
                securityContext = new WebServiceSecurityContext(request);
            }
        } else {
            securityContext = new WebServiceSecurityContext(securityContextRequest.getServiceInstanceKey(),
                    securityContextRequest.getIdentityDomainName(), securityContextRequest.getServiceInstanceName());
        }
        return securityContext;
    }

    /**
     * Returns a new BI web service security context for a given service instance key.
     *
     * @param siKey the Service Instance Key from the client application
     * @return the new BI web service security context.
     * @throws InvalidServiceInstanceKeyException Failed to establish the security context due to an invalid sikey
     */
    public static BISecurityContext getSecurityContext(String siKey) throws InvalidServiceInstanceKeyException {
        BISecurityContext securityContext;
        SecurityConfiguration securityConfig = SecurityConfigurationFactory.getSecurityConfigurationInstance();
        // A partitioned configuration ignores siKey.
        if (securityConfig.isPartitioned()) {
            securityContext = new PartitionSecurityContext();
        } else {
            securityContext = new WebServiceSecurityContext(siKey);
        }
        return securityContext;
    }

    /**
     * Returns a new BI web service security context for a given service instance key.
     *
     * @param siKey the Service Instance Key from the client application
     * @param  iddName - IDD name
     * @param serviceName - Service name
     * @return the new BI web service security context.
     * @throws InvalidServiceInstanceKeyException Failed to establish the security context due to an invalid sikey
     */
    public static BISecurityContext getSecurityContext(String siKey, String iddName, String serviceName) throws InvalidServiceInstanceKeyException {
        BISecurityContext securityContext;
        SecurityConfiguration securityConfig = SecurityConfigurationFactory.getSecurityConfigurationInstance();
        // A partitioned configuration ignores all three arguments.
        if (securityConfig.isPartitioned()) {
            securityContext = new PartitionSecurityContext();
        } else {
            securityContext = new WebServiceSecurityContext(siKey, iddName, serviceName);
        }
        return securityContext;
    }

    /**
     * Returns a new BI application service instance key.
     * 
     * @param serviceInstanceKey the Service Instance Key from the client application.
     * @return the new BI application service instance key.
     */
    public static BIServiceInstanceKey getServiceInstanceKey(String serviceInstanceKey) {
        // Configuration is never consulted here. A key context is built even when partitioned.
        BIServiceInstanceKey serviceInstanceKeyObj = new BIServiceInstanceKey(serviceInstanceKey);
        return serviceInstanceKeyObj;
    }

   /**
    * Returns a new global ie no context based security context.
    * 
    * @return the global security context.
    * @throws BISecurityContextException Failed to establish the Global Security context
    */
   public static BISecurityContext getGlobalSecurityContext()  throws BISecurityContextException {
      // A new instance is returned on every call, and nothing in this body throws the declared
      // exception.
      return new GlobalSecurityContext();
   }
}
