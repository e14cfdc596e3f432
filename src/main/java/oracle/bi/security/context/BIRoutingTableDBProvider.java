/*
 * Keeps the routing table in the BISECURITY_ROUTING database table, where each row ties a tenant
 * name (IDD_NAME) and a service name to a service instance key (SI_KEY). Every method opens its
 * own connection from a fresh BISecurityDataSourceFactory and closes it with its statement and
 * result set through try-with-resources, so nothing is held between calls. Rows read or found are
 * also handed to the inherited addTenantInfo. A SQLException is logged and rethrown as
 * BISecurityContextException with message ID OBI-SEC-03101, except a constraint violation on
 * insert, which gets OBI-SEC-03107.
 */
package oracle.bi.security.context;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLIntegrityConstraintViolationException;
import java.util.AbstractMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.bi.security.model.BISecurityContext;
import oracle.bi.util.BISecurityDataSourceFactory;

public class BIRoutingTableDBProvider extends BISecurityRoutingTable{

	/**
	 * Passes the config type and logger to the base class; the config type later picks which query
	 * the find and add methods run.
	 */
	public BIRoutingTableDBProvider(BISecurityContext.CONFIGTYPE configType ,Logger log) throws BISecurityContextException {
		super(configType, log);		
		_log.log(Level.FINE, "Initialised BIRoutingTableDBProvider...");
	}

	@Override
	protected void readServiceInstanceLookupTableFromProvider() throws BISecurityContextException {
		_log.log(Level.FINE, "Reading Routing Table from DB");
		// No WHERE clause, so every row is loaded; the table's contents decide how many entries
		// addTenantInfo receives.
		String readMTQuery = "SELECT * FROM BISECURITY_ROUTING ";
		try(Connection con = new BISecurityDataSourceFactory().getDataSource().getConnection() ; 
				PreparedStatement stmt = con.prepareStatement(readMTQuery);){	
				
				try (ResultSet rs = stmt.executeQuery() ) {
				while(rs.next()){
					String iddName = rs.getString("IDD_NAME");
					String serviceName = rs.getString("SERVICE_NAME");
					String siKey = rs.getString("SI_KEY");
					
					// Column values are passed on exactly as read, including any nulls, with the
					// fourth argument always false here.
					addTenantInfo(iddName, serviceName, siKey, false);
				}
			}


		}catch(SQLException sqlException){
			_log.log(Level.SEVERE, "Reading lookup table failed"+sqlException);
			throw new BISecurityContextException("OBI-SEC-03101", sqlException);
		}
	}

	@Override
	protected Map.Entry<String, String> findServiceInstanceKeyInProvider(String serviceInstanceKey) throws BISecurityContextException {
		// Stays null when no row has the given key, which is how the caller learns the key is
		// unknown.
		Map.Entry<String,String> tenantInfo = null;
		_log.log(Level.FINE, "Looking for SI Key "+serviceInstanceKey);
		String selectSikeyQuery = "SELECT * FROM BISECURITY_ROUTING WHERE SI_KEY = ?";
		try(Connection con = new BISecurityDataSourceFactory().getDataSource().getConnection() ; 
				PreparedStatement stmt = con.prepareStatement(selectSikeyQuery);){
				int index=1;
				stmt.setString(index++, serviceInstanceKey);
				try (ResultSet rs = stmt.executeQuery() ) {
				// Only the first row is used; if several rows share the key, the others are
				// ignored.
				if(rs.next()){
					String iddName = rs.getString("IDD_NAME");
					String serviceName = rs.getString("SERVICE_NAME");
					_log.log(Level.FINE, " ID Name : "+iddName+" Service Name = "+serviceName);
					addTenantInfo(iddName, serviceName, serviceInstanceKey, false);

					// The entry holds the service name as key and the tenant name as value, the
					// same shape findTenantInfoInProvider takes.
					tenantInfo = new AbstractMap.SimpleEntry<String, String>(serviceName, iddName);
				}
			}
		}catch(SQLException sqlException){
			_log.log(Level.SEVERE, "findServiceInstanceKeyInProvider in DB Table failed", sqlException);
			throw new BISecurityContextException("OBI-SEC-03101", sqlException);
		}

		return tenantInfo;
	}

	@Override
	protected String findTenantInfoInProvider(Map.Entry<String, String> tenantInfo) throws BISecurityContextException {
		_log.log(Level.FINE, String.format("Looking for Tenant Info Service Name %s , Tenant Name %s ",tenantInfo.getKey(),tenantInfo.getValue()));
		String askTenantQuery = null;
		// MSI matches on service name alone and MT on tenant and service name; any other config
		// type throws an unchecked RuntimeException before a connection is opened.
		if(configType == BISecurityContext.CONFIGTYPE.MSI) {
			askTenantQuery = "SELECT * FROM BISECURITY_ROUTING WHERE SERVICE_NAME= ?";
		}
		else if(configType == BISecurityContext.CONFIGTYPE.MT) {
			askTenantQuery = "SELECT * FROM BISECURITY_ROUTING WHERE IDD_NAME= ? AND SERVICE_NAME= ?";
		}
		else {
			throw new RuntimeException("No Entry for SSI config type");
		}
		String serviceInstanceKey = null;
		try(Connection con = new BISecurityDataSourceFactory().getDataSource().getConnection() ; 
				PreparedStatement stmt = con.prepareStatement(askTenantQuery);){
			int index =1;
			// Parameters follow the query's column order: for MT the tenant name (entry value)
			// binds first and the service name second, so entry ("svc", "acme") gives IDD_NAME =
			// 'acme' AND SERVICE_NAME = 'svc'; for MSI the service name binds at index 1.
			if(configType == BISecurityContext.CONFIGTYPE.MT) {
				stmt.setString(index++, tenantInfo.getValue());
			}
			stmt.setString(index++, tenantInfo.getKey());

			try (ResultSet rs = stmt.executeQuery() ) {
				if(rs.next()){
					String SI_KEY = rs.getString("SI_KEY");
					 _log.log(Level.FINE, "Found Service Instance Key in DB : "+SI_KEY);

					// Tenant and service names come from the argument entry, not from the row, so
					// under MSI the tenant name recorded is the caller's value.
					addTenantInfo(tenantInfo.getValue(), tenantInfo.getKey(), SI_KEY, false);

					{
						serviceInstanceKey = String.copyValueOf(SI_KEY.toCharArray());
					}
				}
			}

		} catch(SQLException sqlException){
			_log.log(Level.SEVERE, "findTenantInfoInProvider in Lookup Table failed", sqlException);
			throw new BISecurityContextException("OBI-SEC-03101", sqlException);
		}

		return serviceInstanceKey;		
	}

	@Override
	protected void addTenantInfoToProvider(String iddName, String serviceName, String serviceInstanceKey) throws BISecurityContextException {
		_log.log(Level.FINE, String.format("Adding new Tenant Info to DB SI Key %s Svc Name %s Tenant Name %s",serviceInstanceKey, serviceName, iddName));
		String query = null;
		// MT and MSI insert the same three columns, in the order of the method's parameters; any
		// other config type throws before touching the database.
		if(configType == BISecurityContext.CONFIGTYPE.MT || configType == BISecurityContext.CONFIGTYPE.MSI) 
		{
			query = "INSERT into BISECURITY_ROUTING (IDD_NAME, SERVICE_NAME, SI_KEY) VALUES (?,?,?)";
		}
		else {
			throw new RuntimeException("No Entry for SSI config type");
		}
		
		try(Connection con = new BISecurityDataSourceFactory().getDataSource().getConnection() ; 
				PreparedStatement stmt = con.prepareStatement(query);){
			int index =1;
			stmt.setString(index++, iddName);
			stmt.setString(index++, serviceName);
			stmt.setString(index++, serviceInstanceKey);

			stmt.executeUpdate();
		}
		catch(SQLIntegrityConstraintViolationException integrityException) {
			_log.log(Level.SEVERE, "addTenantInfoToProvider: Given entry already exists",integrityException);
			throw new BISecurityContextException("OBI-SEC-03107", integrityException);
		}
		catch(SQLException sqlException){
			_log.log(Level.SEVERE, "addTenantInfoToProvider in Lookup Table failed",sqlException);
			throw new BISecurityContextException("OBI-SEC-03101", sqlException);
		}

	}

	@Override
	protected void removeTenantInfoFromProvider(String serviceInstanceKey) throws BISecurityContextException {
		_log.log(Level.FINE, "Deleting Entry from DB for SI Key "+serviceInstanceKey);
		// Removes every row holding the key; the update count is ignored, so a key with no rows is
		// not an error.
		String deleteMTInfo = "DELETE from BISECURITY_ROUTING WHERE SI_KEY = ?"; 
		
		try (Connection con = new BISecurityDataSourceFactory().getDataSource().getConnection();
				PreparedStatement stmt = con.prepareStatement(deleteMTInfo);) {
			int index = 1;
			stmt.setString(index++, serviceInstanceKey);
			stmt.executeUpdate();
		} catch (SQLException sqlException) {			
			_log.log(Level.SEVERE, "removeTenantInfoFromProvider in Lookup Table failed", sqlException);
			throw new BISecurityContextException("OBI-SEC-03101", sqlException);
		}

	}

}
