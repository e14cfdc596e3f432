/*
 * Picks the policy store implementation from the central security configuration. It builds
 * BIPolicyStoreImpl directly when the BI policy store is enabled, and otherwise loads the OPSS
 * store by class name through reflection. Because of that lookup, the OPSS class is not referenced
 * at compile time, and it has to be present only on the runtime path that uses it.
 */
package oracle.bi.security.policy;

import java.lang.reflect.Constructor;

import oracle.bi.security.BISecurityException;
import oracle.bi.security.config.SecurityConfiguration;
import oracle.bi.security.config.SecurityConfigurationFactory;
import oracle.bi.security.model.BISecurityContext;
import oracle.bi.security.store.policy.BIPolicyStoreImpl;

public final class BIPolicyStoreFactory {
  
    /**
     * Creates the BI policy store if enabled in the configuration, otherwise loads the OPSS policy store.
     * @param securityContext the security context passed to the store
     * @return BIPolicyStore 
     */
    public BIPolicyStore getBIPolicyStore(BISecurityContext securityContext) throws BISecurityException{
      SecurityConfiguration config = SecurityConfigurationFactory.getSecurityConfigurationInstance();
      if (config.isBIPolicyStoreEnabled())
      {
        return new BIPolicyStoreImpl(securityContext);
      } else {
        // Any failure here is wrapped as BIPolicyStoreException OBI-SEC-03109, together with its
        // localized message. That covers a missing class, a missing constructor taking a
        // BISecurityContext, an exception thrown by that constructor, or a failed cast.
        try {
          Class<?> opssPolicyStoreClass;
          opssPolicyStoreClass = Class.forName("oracle.bi.security.opss.policy.OPSSPolicyStore");
          Constructor<?> managementConstructor =
              opssPolicyStoreClass.getDeclaredConstructor(BISecurityContext.class);
          
          return (BIPolicyStore) managementConstructor.newInstance(securityContext);
        } catch (Exception ex)
        {
        throw new BIPolicyStoreException("OBI-SEC-03109", ex, 
            "OPSS PolicyStore could not be initialised because of an error loading central configuration: " + ex.getLocalizedMessage());
        }    
      }
    }
}
