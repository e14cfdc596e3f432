package oracle.bi.security.identity;

import java.lang.reflect.Constructor;

import oracle.bi.security.config.SecurityConfiguration;
import oracle.bi.security.config.SecurityConfigurationFactory;
import oracle.bi.security.model.BISecurityContext;

/**
 * 
 * Factory to create an Identity Store instance of either 
 * the OPSS based or Oracle BI version. 
 * 
 * If the BI Identity Store is enabled in the security configuration we provide
 * the Oracle BI implementation, else we load OPSS via reflection.
 * 
 *
 */

final public class BIIdentityStoreFactory {
  
  public BIIdentityStoreFactory() {
    super();
  }
 
 public BIIdentityStore getBIIdentityStore(BISecurityContext securityContext) throws BIIdentityStoreException {
   // The configuration is read on every call, so the store chosen follows the current setting and
   // is never cached here.
   SecurityConfiguration config = SecurityConfigurationFactory.getSecurityConfigurationInstance();
  if(config.isBIIdentityStoreEnabled()) {
    return BIIdentityStoreImplFactory.getBIIdentityStore(securityContext);
   }
   else {
   try{
    // The class is loaded by name, so this factory compiles and loads without it.
    Class<?> opssIDStoreClass = Class.forName("oracle.bi.security.identity.OPSSIdentityStore");
    // The class must declare a constructor taking exactly one BISecurityContext.
    Constructor<?> opssIDStoreConstructor = opssIDStoreClass.getDeclaredConstructor(BISecurityContext.class);
    return ((BIIdentityStore) opssIDStoreConstructor.newInstance(securityContext));
      
   }
   catch(Exception ex) {
     // A missing class, a missing constructor or a constructor that throws all end up here as
     // OBI-SEC-03109.
     throw new BIIdentityStoreException("OBI-SEC-03109",ex, "OPSSIdentityStore could not be initialised because of an error "+ex.getLocalizedMessage());
   }
  }
 }
  
}
