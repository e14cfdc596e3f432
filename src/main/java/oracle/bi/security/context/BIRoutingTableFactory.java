/*
 * Chooses the routing table backend from the security configuration: the file provider when the
 * configuration says the routing table is file based, otherwise the database provider. A new
 * provider is built on each call and is given the shared context logger.
 */
package oracle.bi.security.context;

import java.util.logging.Logger;

import oracle.bi.security.config.SecurityConfiguration;
import oracle.bi.security.config.SecurityConfigurationFactory;
import oracle.bi.security.logging.SecurityLoggerFactory;
import oracle.bi.security.logging.SecurityLoggers;
import oracle.bi.security.model.BISecurityContext;

public class BIRoutingTableFactory {
	protected static final Logger _log = SecurityLoggerFactory.getLogger(SecurityLoggers.CONTEXT_LOGGER);
	
	public static BISecurityRoutingTable getBIRoutingTable(BISecurityContext.CONFIGTYPE configType) throws BISecurityContextException {
		
		SecurityConfiguration config = SecurityConfigurationFactory.getSecurityConfigurationInstance();
		BISecurityRoutingTable routingTable = null;
		if (config.isBIRoutingTableFileBased()) {
			routingTable = new BIRoutingTableFileProvider(configType, _log);
		}
		else {
			routingTable = new BIRoutingTableDBProvider(configType, _log);
		}
		return routingTable;
	}
}
