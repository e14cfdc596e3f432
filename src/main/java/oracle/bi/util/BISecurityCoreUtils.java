package oracle.bi.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import oracle.bi.security.mapping.BIAppModuleMappings;

/**
 * Gives access to BI-specific environment settings held in system properties.
 */
public class BISecurityCoreUtils {
	
	/**
	 * Gets the path to the Middleware Home
	 * @return Oracle Middleware home
	 */
	public static String getOracleHome() {
		// The product home is already canonical, so its parent is the resolved directory. For
		// example, /u01/mw/bi gives /u01/mw.
		String biProductHome = getBIProductHome();
		if ( ! StringUtils.isEmpty(biProductHome) ) {
			File f = new File(biProductHome);
			// Middleware home is the parent of the BI product home
			return f.getParent();
		}
		throw new RuntimeException("'oracle.bi.home.dir' has not found as system environment variable");
	}
	
	/**
	 * Gets the location of the BI product files from <code>oracle.bi.home.dir</code>,
	 * falling back to <code>oracle.bi.product.dir</code>.
	 * @return canonical path of the BI product home, or the raw value when it can't be resolved
	 */
	public static String getBIProductHome() {
		String biProductHome = System.getProperty("oracle.bi.home.dir");
		// An empty value counts as unset, so the fallback property is read for both null and "".
		if(biProductHome == null || biProductHome.isEmpty()) {
			biProductHome = System.getProperty("oracle.bi.product.dir");
		}
		
		if(biProductHome != null && ! biProductHome.isEmpty()) {
			try {
				// Canonical form resolves ".." and links. If resolution fails, the unresolved
				// value is returned as is.
				return new File(biProductHome).getCanonicalPath();
			} catch (IOException e) {
				// ignore
			}
		}
		return biProductHome;
	}
	
	/**
	 * Reads oracle.bi.domain.dir, falling back to domain.home. The result may be null when neither
	 * is set.
	 */
	public static String getBIDomainHome() {
		
		String domainHome = System.getProperty("oracle.bi.domain.dir");
		if(domainHome == null || domainHome.isEmpty()) {
			domainHome = System.getProperty("domain.home");
		}
		return domainHome;
	}
	
	/**
	 * Returns the value of the system property <code>oracle.bi.config.dir</code>, falling back to
	 * <code>oracle.domain.config.dir</code>.
	 *
	 * @return String value of the system property or null when it isn't set.
	 */
	public static String getBIConfigDir() {
		String biConfigDir = System.getProperty("oracle.bi.config.dir");
		if(biConfigDir == null || biConfigDir.isEmpty()) {
			biConfigDir = System.getProperty("oracle.domain.config.dir");
		}
		return biConfigDir;
	}
	
	public static String getJpsConfigFilePath() {
		return System.getProperty( "oracle.security.jps.config" );
	}

	public static void setJpsConfigFilePath( final String path ) {
		// A null path leaves any existing property in place rather than clearing it.
		if ( path != null ) {
			System.setProperty( "oracle.security.jps.config", path );
		}
	}

	public static Properties getIdcsRoleMappingProps(String siKey) throws IOException{
		//use the configured mappings first, the bundled defaults otherwise
		BIAppModuleMappings mappings = BIAppModuleMappings.getBIAppModuleMappingsFromServiceLCM(siKey);
		// Configured mappings win only when the list is non-empty. A missing or empty list falls
		// back to the bundled defaults.
		if (mappings != null && mappings.getIdcsMappings() != null && mappings.getIdcsMappings().size() > 0) {
			Properties props = new Properties();
			// When two mappings share a BI role, the later one overwrites the earlier.
			mappings.getIdcsMappings().forEach(k -> props.put(k.biRole, k.idcsRole));
			return props;
		}
		return getDefaultIdcsRoleMappingProps(siKey);
	}

	/**
	 * siKey is not used. A missing resource gives an empty Properties rather than an error.
	 */
	public static Properties getDefaultIdcsRoleMappingProps(String siKey) throws IOException{
		Properties props = new Properties();
		InputStream is = null;
		try {
			is = BISecurityCoreUtils.class.getResourceAsStream("/oracle/bi/security/idcs-role-mappings.properties");
			if (is != null) {
				props.load(is);
			}
		} catch (IOException e) {
			throw e;
		}
		finally {
			if (is !=null){
				is.close();
			}
		}

		return props;
	}
	

}
