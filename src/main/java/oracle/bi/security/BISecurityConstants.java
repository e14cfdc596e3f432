/*
 * Holds string constants shared across the security module: the name of a mapping file, and pairs
 * of reference and property key names.
 */
package oracle.bi.security;

/**
 * This class has static constants 
 */
public class BISecurityConstants {

	public static final String MODULE_MAPPING_FILE = "mappings.json";

	public static final String SAAS_ADMIN_LCM_REF_KEY = "bisecurity.policy";
	public static final String SAAS_ADMIN_LCM_PROP_KEY = "saasadmin.rolecategory";
	
	public static final String SI_KEY = "X-BI-SERVICE-INSTANCE-KEY";

	public static final String MAPPING_REF_KEY = "bisecurity.mapping";
	public static final String MAPPING_PROP_KEY = "mappingproperty.key";
	
}
