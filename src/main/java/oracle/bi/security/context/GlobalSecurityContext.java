package oracle.bi.security.context;

import oracle.bi.security.model.BISecurityContext;

/**
 * The Global Security Context
 * 
 * A security context without identity domain, service instance or service instance key.
  */
final class GlobalSecurityContext implements  BISecurityContext {

   /**
    * The name is fixed, and every other getter returns null. Callers must accept null identity
    * domain, service instance name and key.
    */
   @Override
   public String getName() {
      return "GlobalSecurityContext";
   } // getName

   @Override
   public String getIdentityDomainName() {
      return null;
   } // getIdentityDomainName

   @Override
   public String getServiceInstanceName() {
      return null;
   } // getServiceInstanceName

   @Override
   public String getServiceInstanceKey() {
      return null;
   } // getServiceInstanceKey

  
} // class GlobalSecurityContext
