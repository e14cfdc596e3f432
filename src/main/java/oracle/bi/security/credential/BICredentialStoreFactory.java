package oracle.bi.security.credential;

import java.lang.reflect.Constructor;

import oracle.bi.security.model.BISecurityContext;
import oracle.bi.security.securestore.BIServiceLCMCredentialStore;
import oracle.bi.security.securestore.SecureStoreUtils;
import oracle.bi.util.StringUtils;

/**
 * The factory for instances of the BICredentialStore interface.
 *
 */
public final class BICredentialStoreFactory
{
	
    /**
     * Sets and checks no system properties, so store creation relies on whatever home properties
     * are already set.
     */
    public BICredentialStoreFactory()
    {
    	
    }
    
	/**
	 * Both homes are checked before either property is set, so an invalid domain home leaves both
	 * untouched. The properties are process-wide and affect every later store in this JVM, not
	 * only stores from this factory.
	 */
	public BICredentialStoreFactory(String productHome, String domainHome) throws BICredentialStoreException
	{	
		validateProductHome(productHome);
		validateDomainHome(domainHome);
		System.setProperty("oracle.bi.home.dir", productHome);
		System.setProperty("domain.home", domainHome);
	}
	/**
	 * Return a BICredentialStore for the specified map and security context.
	 * 
	 * @param mapName The map containing the credentials for that dataset.
	 * 
	 * @param ctx The security context that holds a user's SI Key and other data.
	 *
	 * @return credential store for this map
	 * 
	 * @throws BICredentialStoreException
	 */
    public BICredentialStore getBICredentialStore(String mapName, BISecurityContext ctx) throws BICredentialStoreException
    {
        if (mapName == null)
            throw new BICredentialStoreException("OBI-SEC-01507");
        if (ctx == null)
            throw new BICredentialStoreException("OBI-SEC-01600");
        // Only the map name and context are checked here. A null service instance key from the
        // context is passed on as is.
        String siKey = ctx.getServiceInstanceKey();
        return getBICredentialStore(mapName, siKey);
    }
    
    public BICredentialStore getBICredentialStore(String mapName, String siKey) throws BICredentialStoreException
    {
        if (mapName == null)
            throw new BICredentialStoreException("OBI-SEC-01507");
        // The switch is read on every call, so one factory can return different store types over
        // time.
        if(SecureStoreUtils.isSecureStoreEnabled()){
          return new BIServiceLCMCredentialStore(siKey, mapName);
        }
        else {
          // Fall back to the OPSS credential store, loaded reflectively
          try {
            // Loaded by name so this class has no compile-time dependency on the OPSS store. The
            // class must declare a (String, String) constructor taking the SI key first, then the
            // map name.
            Class<?> opssCredStoreClass = Class.forName("oracle.bi.security.credential.OPSSCredentialStore");
            Constructor<?> opssCredStoreConstructor = opssCredStoreClass.getDeclaredConstructor(String.class,String.class);
            return (BICredentialStore)opssCredStoreConstructor.newInstance(siKey, mapName);
          }catch(Exception ex)
          {
            // Any failure, including reflection errors and exceptions thrown by the constructor,
            // is reported as OBI-SEC-03109 with the original as cause.
            throw new BICredentialStoreException("OBI-SEC-03109", ex, "OPSS CredentialStore could not be initialised because of an error "+ex.getLocalizedMessage());
          }
        }
    }
    private void validateProductHome(String productHome) throws BICredentialStoreException
	{
		if (StringUtils.isEmpty(productHome)) {
			throw new BICredentialStoreException("OBI-SEC-09110",productHome);
		}
	}
    
	private void validateDomainHome(String domainHome) throws BICredentialStoreException
	{
		if (StringUtils.isEmpty(domainHome)) {
			throw new BICredentialStoreException("OBI-SEC-09111",domainHome);
		}
	}
}
