/*
 * Serves routing lookups from a table loaded through BIFileBasedRoutingTable, and is read only,
 * since the add and remove methods do nothing. The loaded table sits in a static field shared by
 * every instance and is set only by readServiceInstanceLookupTableFromProvider, so both find
 * methods need that read to have run first in the process. Lookups scan the tenant set in its
 * iteration order and stop at the first match.
 */
package oracle.bi.security.context;

import java.util.AbstractMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.bi.security.model.BISecurityContext;
import oracle.bi.util.StringUtils;

public class BIRoutingTableFileProvider extends BISecurityRoutingTable {

	public BIRoutingTableFileProvider(BISecurityContext.CONFIGTYPE configType, Logger log) throws BISecurityContextException {
		super(configType, log);	
	}
	/**
	 * Each call to the read method replaces this reference for every instance of the class.
	 */
	static private BIFileBasedRoutingTable biRoutingTable;
	@Override
	protected void readServiceInstanceLookupTableFromProvider() throws BISecurityContextException {		
		_log.log(Level.FINE, "File: readServiceInstanceLookupTableFromProvider()");
		biRoutingTable = BIFileBasedRoutingTable.getBIFileBasedRoutingTable(_log);
		Set<BITenantInfo> tenantInfoSet = biRoutingTable.getBITenantInfoSet();
		// A null or empty set leaves the inherited table unchanged.
		if (tenantInfoSet != null && tenantInfoSet.size() > 0) {
			for (BITenantInfo tenantInfo : tenantInfoSet) {
				addTenantInfo (tenantInfo.tenantName, tenantInfo.serviceName, tenantInfo.siKey, false);			
			}
		}	
	}

	@Override
	protected Map.Entry<String, String> findServiceInstanceKeyInProvider(String serviceInstanceKey) throws BISecurityContextException{
		_log.log(Level.FINE, "File: findServiceInstanceKeyInProvider()");
		Map.Entry<String,String> tenantInfo = null;
		Set<BITenantInfo> tenantInfoSet = biRoutingTable.getBITenantInfoSet();
		if (tenantInfoSet != null && tenantInfoSet.size() > 0) {
			for (BITenantInfo biTenantInfo : tenantInfoSet) {
				// Entries with a null or empty SI key never match. The first match wins, and the
				// entry holds the service name as key and the tenant name as value.
				if (!StringUtils.isEmpty(biTenantInfo.siKey) && 
						biTenantInfo.siKey.equals(serviceInstanceKey)) {
					addTenantInfo (biTenantInfo.tenantName, biTenantInfo.serviceName, serviceInstanceKey, false);
					tenantInfo = new AbstractMap.SimpleEntry<String, String>(biTenantInfo.serviceName, biTenantInfo.tenantName);
					break;
				}
			}
		} 
		return tenantInfo;		
	}

	@Override
	protected String findTenantInfoInProvider(Map.Entry<String, String> tenantInfo) throws BISecurityContextException {
		_log.log(Level.FINE, "File: findTenantInfoInProvider()");
		String serviceInstanceKey = null;
		Set<BITenantInfo> tenantInfoSet = biRoutingTable.getBITenantInfoSet();
		if (tenantInfoSet != null && tenantInfoSet.size() > 0) {
			for (BITenantInfo biTenantInfo : tenantInfoSet) {
				// Both names must be non-empty and equal, tenant name to the entry value and
				// service name to the entry key; the config type plays no part here.
				if (!StringUtils.isEmpty(biTenantInfo.tenantName) && 
						biTenantInfo.tenantName.equals(tenantInfo.getValue()) &&
						!StringUtils.isEmpty(biTenantInfo.serviceName) && 
						biTenantInfo.serviceName.equals(tenantInfo.getKey())) {
					// The key is returned as stored, and unlike a match in
					// findServiceInstanceKeyInProvider it is not passed to addTenantInfo.
					serviceInstanceKey = biTenantInfo.siKey;
					break;
				}
			}
		}
		return serviceInstanceKey;		
	}
	
	@Override

	protected void addTenantInfoToProvider(String iddName, String ServiceName, String serviceInstanceKey) throws BISecurityContextException{
		// Not implemented for the file based routing table
	}
	@Override
	protected void removeTenantInfoFromProvider(String serviceInstanceKey) throws BISecurityContextException {
		// Not implemented for the file based routing table
	}	
}
