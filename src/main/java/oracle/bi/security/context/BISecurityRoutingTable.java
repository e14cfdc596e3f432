package oracle.bi.security.context;

import java.util.AbstractMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.bi.security.config.SecurityConfiguration;
import oracle.bi.security.config.SecurityConfigurationFactory;
import oracle.bi.security.model.BISecurityContext;
import oracle.bi.util.StringUtils;

import org.apache.commons.collections4.BidiMap;
import org.apache.commons.collections4.bidimap.DualHashBidiMap;

/**
 * The routing table is a dual hash map which maps IDD Name and Service Name to the
 * Service Instance Key. This provides the following:
 * (1) A reverse lookup to retrieve IDD name and Service Name by SI Key, where
 * duplicate entries are avoided
 * (2) A direct lookup of the SI Key by IDD name and Service Name
 */
public abstract class  BISecurityRoutingTable {

	/**
	 * configType selects the rules used below. SSI allows an empty service name and SI key, MT
	 * requires an IDD name, and MSI falls back to the default IDD name when looking up by tenant
	 * info.
	 */
	protected BISecurityContext.CONFIGTYPE configType;

	protected Logger _log;

	/**
	 * Service lookup table shared by all routing tables.
	 * 
	 * Key is Tenant Info (Service Name, IDD Name), Value is Service Instance Key 
	 */
	private static BidiMap SI_Key_Tenant_Map = new DualHashBidiMap(); 


	/**
	 * Volatile, so a thread that reads true outside the lock also sees the entries the provider
	 * load put into the shared map.
	 */
	private static volatile boolean isInstanceCreated = false ;	

	/**
	 * Creates the routing table and loads the shared lookup table on first use.
	 * @throws BISecurityContextException 
	 */
	protected BISecurityRoutingTable(BISecurityContext.CONFIGTYPE configType,
			Logger log) throws BISecurityContextException {
		_log = log;
		this.configType = configType;		
		_log = log;	
		_log.log(Level.FINEST, "Initialising BISecurityRoutingTable...");
		// Only the first routing table constructed in the JVM loads from the provider. Later
		// instances reuse the same static map.
		getTableInstance(log);					
	}



	private BidiMap getTableInstance(Logger log) throws BISecurityContextException {

		// The flag is checked outside the lock so later calls skip synchronization, and again
		// inside it so only one thread reads the provider. It is set only after the read returns,
		// so a failed read throws and the next call tries again.
		if(!isInstanceCreated) {
			synchronized (BISecurityRoutingTable.class) {
				if(!isInstanceCreated) { 
					readServiceInstanceLookupTableFromProvider();
					isInstanceCreated = true ;
				}
			}
		}
		return SI_Key_Tenant_Map;

	}


	/**
	 * Find the tenant info (Service Name, IDD Name) for a Service Instance Key
	 * 
	 * @param serviceInstanceKey
	 *            Unique key for the service instance
	 * @return tenant info with the Service Name as key and the IDD Name as value
	 * @throws BISecurityContextException
	 */
	public synchronized Map.Entry<String, String> findServiceInstanceKey(String serviceInstanceKey)
			throws BISecurityContextException {
		synchronized (BISecurityRoutingTable.class) {

		
		Map.Entry<String, String> tenantInfo = null;
		_log.log(Level.FINER, " Service table lookup for  SI Key "	+ serviceInstanceKey);	
		// Check if Key is there in the table
		if(getTableInstance(_log).containsValue(serviceInstanceKey)) {			
			// On a bidi map, getKey is a reverse lookup that returns the (Service Name, IDD Name)
			// entry stored for this SI key.
			Map.Entry<String, String> domainInfo = (Map.Entry<String, String>)getTableInstance(_log).getKey(serviceInstanceKey);
			// The cached key entry is copied so that the setValue below cannot change an entry
			// that serves as a key in the shared hash map.
			tenantInfo = new AbstractMap.SimpleEntry<String, String>(domainInfo.getKey(), domainInfo.getValue()); 
			_log.log(Level.FINE,	" Found ID Domain Name " + tenantInfo.getValue() + " Service Name "
					+ tenantInfo.getKey() );


		} 
		else { // look up in data store
			tenantInfo = findServiceInstanceKeyInProvider(serviceInstanceKey);		
		}

		SecurityConfiguration config = SecurityConfigurationFactory.getSecurityConfigurationInstance();	
		// For MSI without the BI identity store, callers get the service name with a null IDD
		// name.
		if(tenantInfo != null && configType == BISecurityContext.CONFIGTYPE.MSI &&
				!config.isBIIdentityStoreEnabled()) {
			tenantInfo.setValue(null);		
		}

		return tenantInfo;
		}

	}

	/**
	 * Find the Service Instance Key for the tenant info (Service Name, IDD Name)
	 */
	public synchronized  String findTenantInfo(Map.Entry<String, String> tenantInfo)
			throws BISecurityContextException {
		synchronized (BISecurityRoutingTable.class) {
		// Returns null for a null tenantInfo, or for an empty service name outside SSI.
		String serviceInstanceKey = null;

		// return null if tenantInfo is null or service info is null outside single service
		if (tenantInfo == null || ( configType != BISecurityContext.CONFIGTYPE.SSI &&
				StringUtils.isEmpty(tenantInfo.getKey()))) {
			_log.log(Level.SEVERE, "findTenantInfo: TenantInfo or Service Name is Null");
			return null;
		}


		// For MSI an empty IDD name is replaced by the default, and this writes into the caller's
		// entry.
		if (StringUtils.isEmpty(tenantInfo.getValue()) && configType == BISecurityContext.CONFIGTYPE.MSI) {
			// get the default
			SecurityConfiguration securityConfiguration = SecurityConfigurationFactory
					.getSecurityConfigurationInstance();
			tenantInfo.setValue(securityConfiguration.getDefaultIDDName());

		}

		_log.log(Level.FINER, "Service Table Lookup for ID Domain Name "
				+ tenantInfo.getValue() + " Service Name "
				+ tenantInfo.getKey());



		// The match relies on the Map.Entry equals and hashCode contract over key and value. Any
		// entry with the same service name and IDD name therefore finds the SimpleEntry keys
		// stored by addTenantInfo.
		if(getTableInstance(_log).containsKey(tenantInfo))	{	

			String siKey = (String) getTableInstance(_log).get(tenantInfo);
			serviceInstanceKey = String.copyValueOf(siKey.toCharArray());
			_log.log(Level.FINE,
					" Found SI Key " + serviceInstanceKey);

		} 
		else  {
			serviceInstanceKey = findTenantInfoInProvider(tenantInfo);
		}		

		return serviceInstanceKey;
		}

	}



	/**
	 * The public add always writes through to the provider.
	 */
	public synchronized void addTenantInfo(String iddName, String ServiceName,
			String serviceInstanceKey) throws BISecurityContextException  {

		synchronized (BISecurityRoutingTable.class) {
		addTenantInfo( iddName,  ServiceName,
				serviceInstanceKey, true);
		}

	}

	/**
	 * Any failure is logged and rethrown with message ID OBI-SEC-03101.
	 */
	public synchronized void removeTenantInfo(String serviceInstanceKey) 
			throws  BISecurityContextException {

		synchronized (BISecurityRoutingTable.class) {
		try {
			removeTenantInfo( serviceInstanceKey, true);

		} catch (BISecurityContextException e) {
			_log.log(Level.SEVERE, "removeTenantInfo Exception ", e);
			throw new BISecurityContextException("OBI-SEC-03101", e.getMessage());
		}		
		}

	}

	/**
	 * updateStore only governs the cached path. When the key is not cached, the provider is asked,
	 * and its entry is removed if it exists.
	 */
	private  void removeTenantInfo( String serviceInstanceKey,
			boolean updateStore) throws BISecurityContextException {		

		String decodedSIKey = serviceInstanceKey;

		_log.log(Level.FINE, "Requested SI Key " + decodedSIKey
				+ " to be deleted");

		if (getTableInstance(_log).containsValue(serviceInstanceKey)) {
			// removeValue drops the mapping in both directions of the bidi map.
			getTableInstance(_log).removeValue(serviceInstanceKey);

			if (!updateStore) {
				_log.log(Level.FINER, "No Store Update");
				return;
			}

			removeTenantInfoFromProvider(decodedSIKey);
		} else { // ask the store

			Map.Entry<String, String> tenantInfo = findServiceInstanceKeyInProvider(decodedSIKey);
			if (tenantInfo == null) {
				_log.log(Level.FINE, "Requested SI Key " + decodedSIKey
						+ "does not exist");
			} else {
				removeTenantInfoFromProvider(decodedSIKey);
			}
		}
	}

	/**
	 * Invalid input is logged and ignored rather than thrown. Outside SSI an empty service name or
	 * SI key is rejected.
	 */
	protected  void addTenantInfo( String iddName, String ServiceName,
			String serviceInstanceKey, boolean updateStore) throws BISecurityContextException {

		// service name and SI key may be null for single service
		if (configType != BISecurityContext.CONFIGTYPE.SSI && 
				(StringUtils.isEmpty(ServiceName) || 
						StringUtils.isEmpty(serviceInstanceKey))) {
			_log.log(Level.SEVERE, "addTenantInfo: ServiceName or SI Key is Null");
			return;
		}

		// An empty IDD name is rejected for MT. The other types store the default IDD name
		// instead.
		if(StringUtils.isEmpty(iddName)) {
			if(configType == BISecurityContext.CONFIGTYPE.MT) {
				_log.log(Level.SEVERE, "addTenantInfo: IDD Name is Null");
				return;
			} else { // get the default
				SecurityConfiguration securityConfiguration = SecurityConfigurationFactory.getSecurityConfigurationInstance();
				iddName = securityConfiguration.getDefaultIDDName();
			}
		}

		_log.log(Level.FINE, "Add to Service Table ID Domain Name "+ iddName + " Service Name " + ServiceName + " SI Key " + serviceInstanceKey + " update Store " + updateStore);	

		// find reverse index to avoid duplicate entry
		if(!SI_Key_Tenant_Map.containsValue(serviceInstanceKey)){
			SI_Key_Tenant_Map.put(new AbstractMap.SimpleEntry<String, String>(ServiceName, iddName), serviceInstanceKey );


			// With updateStore false only the in-memory table changes.
			if(!updateStore ) {
				_log.log(Level.FINE, "No DB Update");
				return;
			}

			addTenantInfoToProvider(iddName, ServiceName, serviceInstanceKey);
		} else if (updateStore) {
			// If the SI key is cached and the provider also has it, the add fails. If the provider
			// lacks it, the stale cache entry is dropped and the add is retried. The retry takes
			// the first branch, so it recurses only once and writes to the provider. The provider
			// lookup caches what it finds with updateStore false, which leaves a cached key as is.
			Map.Entry<String, String>  tenantInfo= findServiceInstanceKeyInProvider(serviceInstanceKey);
			if(tenantInfo != null) {
				throw new BISecurityContextException("OBI-SEC-03101",
						"Service Instance already exists, cant add same");
			}
			else {

				removeTenantInfo(serviceInstanceKey, false);// no update for store
				addTenantInfo(iddName, ServiceName, serviceInstanceKey, true);
			}
		}		
	}

	/**
	 * Reads data from provider and updates internal cache 
	 * @throws BISecurityContextException
	 */
	protected abstract void readServiceInstanceLookupTableFromProvider() throws BISecurityContextException;

	/**
	 * Looks up the tenant info (Service Name, IDD Name) for a Service Instance Key in the provider.
	 * 
	 * @param serviceInstanceKey
	 * @return the tenant info, or null if not found
	 * @throws BISecurityContextException
	 */
	protected abstract Map.Entry<String, String> findServiceInstanceKeyInProvider(String serviceInstanceKey)
			throws BISecurityContextException;

	/**
	 * Looks up the Service Instance Key for the tenant info in the provider.
	 *  
	 * @param tenantInfo Service Name as key and IDD Name as value
	 * @return the Service Instance Key
	 * @throws BISecurityContextException
	 */
	protected abstract String findTenantInfoInProvider(Map.Entry<String, String> tenantInfo) throws BISecurityContextException;

	/**
	 * Stores the tenant info and its Service Instance Key in the provider.
	 *  
	 * @param iddName
	 * @param ServiceName
	 * @param serviceInstanceKey
	 * @throws BISecurityContextException
	 */
	protected abstract void addTenantInfoToProvider(String iddName,
			String ServiceName, String serviceInstanceKey)
					throws BISecurityContextException;
	/**
	 * Removes the Service Instance Key from the provider.
	 * @param serviceInstanceKey
	 * @throws BISecurityContextException
	 */
	protected abstract void  removeTenantInfoFromProvider(String serviceInstanceKey) throws BISecurityContextException;


}
