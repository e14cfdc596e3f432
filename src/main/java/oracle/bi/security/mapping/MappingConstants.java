/*
 * Shared names for the mappings file and configuration keys, plus the CustomerRoleName enum whose
 * constant names are the only biname values that role definitions accept.
 */
package oracle.bi.security.mapping;

public class MappingConstants {
    
    
    /**
     * Module Mapping File
     */
    public final static String MODULE_MAPPING_FILE = "mappings.json";

    public final static String SAAS_ADMIN_LCM_REF_KEY = "bisecurity.policy";
    public final static String SAAS_ADMIN_LCM_PROP_KEY = "saasadmin.rolecategory";
    public final static String ROLE_DEF_LCM_PROP_KEY = "role.definition";
    public final static String IDCS_MAPPINGS_KEY = "idcs.mappings";
    public final static String SAAS_ADMIN_ROLE_CATEGORIES = "gbu.admin.rolecategories";
    /**
     * One string holding two comma-separated permission names; callers must split it themselves.
     */
    public final static String GBU_ADMIN_DEFAULT_PERMISSIONS = "bisecurity.GBUAdmin,bisecurity.admin";

    public final static String IDCS_OAUTH_CLIENT_ID = "IDCS_OAUTH_CLIENT_ID";	

    public enum CustomerRoleName {
        CustomerConsumer,
        CustomerServiceAdmin,
        CustomerAuthor,
        GBUPODAdmin
    }

    /**
     * Protected so the class can't be created from outside the package, though it can still be
     * subclassed.
     */
    protected MappingConstants() { }
}
