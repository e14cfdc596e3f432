/*
 * Supplies a DataSource for the BI platform database, trying three sources in order. It first
 * looks up the JNDI name jdbc/BIPlatformDatasource, then reads a datasource.properties file under
 * the domain home together with credentials from the credential store, and finally uses
 * environment variables or system properties of the same names. The first non-null result is kept
 * in a static field shared by all instances and returned on every later call. Each fallback source
 * logs its own errors and returns null, so the next one can be tried.
 */
package oracle.bi.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import oracle.bi.security.context.BISecurityContextException;
import oracle.bi.security.context.SecurityContextFactory;
import oracle.bi.security.credential.BICredentialStore;
import oracle.bi.security.credential.BICredentialStoreException;
import oracle.bi.security.credential.BICredentialStoreFactory;
import oracle.bi.security.credential.BIPasswordCredential;
import oracle.bi.security.credential.PasswordAlreadyClearedException;
import oracle.bi.security.logging.SecurityLoggerFactory;
import oracle.bi.security.logging.SecurityLoggers;
import oracle.jdbc.pool.OracleDataSource;

/** Factory class which can be used to get JNDI or Oracle Jdbc {@link javax.sql.DataSource}
 * 
 */
public final class BISecurityDataSourceFactory {

	private static Logger	logger	= SecurityLoggerFactory.getLogger(SecurityLoggers.DB_LOGGER);
	
	private static final String KEY_DRIVER 			= "datasource.biplatform.driver";
	private static final String KEY_URL 			= "datasource.biplatform.url";

	//database url
	private static final String JNDI_URL			= "ORA_BI_SECURITY_BIPLATFORM_JNDI";
	//database credentials
    private static final String JNDI_USER 		 	= "ORA_BI_SECURITY_BIPLATFORM_JNDI_SCHEMAUSER";
    private static final String JNDI_USER_PASSWD 	= "ORA_BI_SECURITY_BIPLATFORM_JNDI_SCHEMAPASSWD";
    
	public enum DatabaseType{
		JAVADB, ORACLE, SQLSERVER, DB2
	}

	/**
	 * Shared by all instances once set; it stays null until some source yields a data source.
	 */
	private static DataSource ds = null;
	/**
	 *
	 * @return data source
	 */
	@SuppressWarnings("restriction")
	public DataSource getDataSource()   {
		
		
		if ( ds  == null ) {
			
			Context initContext = null;
	        try {
			initContext = new InitialContext();
        	ds = (DataSource) initContext.lookup("jdbc/BIPlatformDatasource");
        	} 
        	catch (NamingException e) {
            	logger.log(Level.WARNING, "No JNDI Database Connection available " + e);
            }
        	// A failed or empty JNDI lookup leaves ds null and falls through to the domain
        	// configuration.
        	if ( ds == null ) {
        		ds = getDataSourceFromDomain();
        	}
        	
        	if (ds == null) {
        		ds = getDataSourceFromEnvVariables();
        	}
        }
        if (ds != null){
			return ds;	
        }
        else {
        	// Reached only when all three sources yield null; nothing is cached, so the next call
        	// tries them all again.
        	throw new RuntimeException("Unable to create data source");

        }

	}
	

	/**
	 *
	 * @return data source
	 */
	public DataSource getDataSourceFromDomain()   {
		
		Properties properties = readDatasourceProperties();
		
		// Missing or unreadable configuration or credentials return null, so getDataSource moves
		// on to the environment variables.
		if (null == properties) {
			return null;
		}
		
		BIPasswordCredential creds = getPodAdministratorCreds();
		
		if (null == creds) {
			return null;
		}

		OracleDataSource dataSource = null;
		
		try {
			dataSource = new OracleDataSource();
			// A missing datasource.biplatform.url key throws a RuntimeException that is caught
			// neither here nor in getDataSource.
			String url = getProperty(properties, KEY_URL);
			dataSource.setURL(url);
			dataSource.setUser(String.copyValueOf(creds.getName().toCharArray()));
			dataSource.setPassword(String.copyValueOf(creds.getPassword()));
			
		} catch (PasswordAlreadyClearedException | SQLException e) {
			// The error is logged and dataSource is returned as it stands, which is null when the
			// OracleDataSource constructor itself failed.
			logger.log(Level.WARNING, "Error while creating data source from config file: " + e.getMessage());
		}
		
		return dataSource;
	}
	
	
	
	/**
	 * 
	 * Get Data source based on container environment variables
	 */
	private DataSource getDataSourceFromEnvVariables(){
		
		String jndi 	= getEnvironmentVariable(JNDI_URL);
		String user 	= getEnvironmentVariable(JNDI_USER);
		String passwd 	= getEnvironmentVariable(JNDI_USER_PASSWD);

		OracleDataSource ds = null;

		// All three values must be non-empty; otherwise null is returned without creating
		// anything.
		if (StringUtils.isEmpty(jndi) || StringUtils.isEmpty(user) || StringUtils.isEmpty(passwd)){
			return null;
		}
		else {
			try {
				ds = new OracleDataSource();
				ds.setURL(jndi);
				ds.setUser(user);
				ds.setPassword(passwd);
			} catch (SQLException e) {
				logger.log(Level.WARNING, "Error while creating data source from env variables: " + e.getMessage());
				
			}
		}
		
		return ds;
	}
	
	private String getEnvironmentVariable(String name){
		String value = System.getenv(name);
		
		//Check for -D property to allow local configuration without flooding env
		if (value == null) {
			// System properties are consulted only when the environment variable is absent, so a
			// set environment value always wins.
			value = System.getProperty(name);
		}
		
		return value;
	}
	
	private String getProperty(Properties properties, String key){
		String property = properties.getProperty(key);
		if (property == null){
			throw new RuntimeException("Missing property : " + key);
		}
		return property ;
	}


	/**
	 * read properties from the datasource configuration 
	 */
	private Properties readDatasourceProperties(){
		Properties properties = new Properties();
		
		String dh = BISecurityCoreUtils.getBIDomainHome();
		// Without a configured domain home, a fixed default domain path is used.
		String domainHome = dh != null ? dh : "/bi/domain/fmw/user_projects/domains/bi/";

		File propFile = new File(domainHome, "config/fmwconfig/bienv/core/datasource.properties");
		
		logger.info("Reading config from " + propFile.getAbsolutePath());
		
		try {			
			FileInputStream is = new FileInputStream(propFile);
			try {
				properties.load(is);
			}
			finally {
				if (is != null) {					
					is.close();
				}
			}
		}
		catch (IOException e) {
			logger.log(Level.WARNING, "Error while reading config from " + propFile.getAbsolutePath());
			// Any read failure, including a missing file, yields null, which
			// getDataSourceFromDomain treats as having no configuration.
			properties = null;
		}
		return properties;
	}
	
	/**
	 *  Get the biplatform data source credentials from the credential store
	 * @return credentials, or null when they can't be read
	 */
	private static BIPasswordCredential getPodAdministratorCreds(){
		BIPasswordCredential creds = null;
		
		try {
			BICredentialStoreFactory factory = new BICredentialStoreFactory(); 
			// Credentials come from the oracle.bi.system store under the key
			// datasource.biplatform, opened with the global security context; store or context
			// errors are logged and null is returned.
			BICredentialStore store = factory.getBICredentialStore("oracle.bi.system",SecurityContextFactory.getGlobalSecurityContext());
			creds = store.getPasswordCredential("datasource.biplatform");
		} catch (BICredentialStoreException | BISecurityContextException e) {
			logger.log(Level.WARNING, "Error while reading system user credentials: " + e.getMessage());
		}
		
		
		return creds;
	}
}
