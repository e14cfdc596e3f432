/*
 * Chooses the identity store backend from the security configuration: a file-based provider when
 * the configuration asks for one, otherwise a database provider, both built from the given
 * context. The chosen provider is always returned wrapped in BIIdentityStoreImpl, so callers get
 * the validating wrapper.
 */
package oracle.bi.security.identity;

import oracle.bi.security.config.SecurityConfiguration;
import oracle.bi.security.config.SecurityConfigurationFactory;
import oracle.bi.security.model.BISecurityContext;

/**
 * Identity store factory class 
 *
 */
final class BIIdentityStoreImplFactory
{
   public static BIIdentityStore getBIIdentityStore(BISecurityContext securityContext) throws BIIdentityStoreException {
      SecurityConfiguration config = SecurityConfigurationFactory.getSecurityConfigurationInstance();
      BIIdentityStore idStore = null;
      if (config.isBIIdentityStoreFileBased())
      {
         idStore = new BIIdentityStoreFileProvider(securityContext);
      }
      else
      {
         idStore = new BIIdentityStoreDBProvider(securityContext);
      }
      return new BIIdentityStoreImpl(idStore);
   }
}
