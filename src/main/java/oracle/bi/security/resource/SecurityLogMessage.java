/*
 * Defines the message ids for security log messages as String constants, each of the form OBI-SEC-
 * followed by five digits. The class holds no message text. SecurityLogMessageBundle uses these
 * same constants as the keys of its contents table and maps each one to a template. A caller
 * therefore passes one of these constants to a lookup in that bundle. The class is abstract and
 * has only static members, so it is never instantiated. Each field is a compile-time constant that
 * is inlined into the classes that read it, so changing a value means recompiling those classes.
 */
package oracle.bi.security.resource;

/**
 *  Simple class containing log message ids.
 *  <p>
 *  Note - this does not contain the actual message. The message is contained in the equivalent resources file. 
 *  Each variable is named corresponding to the log message id. The value is the id again.
 *  <p>
 *  For each key and value here there should be an equivalent in <code>SecurityLogMessageBundle.java</code>.
 **/
public abstract class SecurityLogMessage
{
  /** Sample message id.
   **/
  public static final String SAMPLE_MESSAGE = "OBI-SEC-00000";

  /**
   * Lifecycle ids 00001 to 00007. In the bundle, START, START_OK, START_FAIL, STOP_OK and
   * STOP_FAIL each take one argument {0}, while START_ERROR and STOP_ERROR have no placeholder.
   */
  public static final String START = "OBI-SEC-00001";
  public static final String START_OK = "OBI-SEC-00002";
  public static final String START_ERROR = "OBI-SEC-00003";
  public static final String START_FAIL = "OBI-SEC-00004";
  public static final String STOP_OK = "OBI-SEC-00005";
  public static final String STOP_ERROR = "OBI-SEC-00006";
  public static final String STOP_FAIL = "OBI-SEC-00007";
  /**
   * Propagated identity ids 00008 to 00011; ASSERT_PROPAGATED_FAIL takes the identity as {0}, and
   * the other three take no argument.
   */
  public static final String PROPAGATED_HANDLER_HEADER_MISSING = "OBI-SEC-00008";
  public static final String PROPAGATED_HANDLER_HEADER_ERROR = "OBI-SEC-00009";
  public static final String ASSERT_PROPAGATED_FAIL = "OBI-SEC-00010";
  public static final String ASSERT_PROPAGATED_ERROR = "OBI-SEC-00011";
  /**
   * The numbering has gaps: after 00011 the next id declared is 00014, then 00017. Ids are grouped
   * by area rather than assigned one after another.
   */
  public static final String WEB_SERVICE_UNEXPECTED = "OBI-SEC-00014";
  public static final String ASSERT_UNEXPECTED_ERROR = "OBI-SEC-00017";
  public static final String ASSERT_FAILED = "OBI-SEC-00018";
  public static final String ASSERT_SUCCEEDED = "OBI-SEC-00019";
  /**
   * AUTHENTICATE_FAILED takes no argument, while AUTHENTICATE_FAILED_DETAILED puts the login ID in
   * {0}. Use the detailed id only where that ID may appear in the log.
   */
  public static final String AUTHENTICATE_FAILED = "OBI-SEC-00020";
  public static final String AUTHENTICATE_FAILED_DETAILED = "OBI-SEC-00021";
  public static final String AUTHENTICATE_UNEXPECTED_ERROR = "OBI-SEC-00022";
  public static final String AUTHENTICATE_SUCCEEDED = "OBI-SEC-00023";
  public static final String SYSTEM_USER_CANNOT_READ_CREDENTIAL = "OBI-SEC-00024";
  /**
   * Token converter ids 00030 to 00034. TOKEN_NO_AVAILABLE_CONVERTER takes two arguments, the
   * source type as {0} and the target type as {1}; the others take the class name or the subject
   * as {0}.
   */
  public static final String TOKEN_CONVERTER_CLASS_NOT_FOUND = "OBI-SEC-00030";
  public static final String TOKEN_NO_AVAILABLE_CONVERTER = "OBI-SEC-00031";
  public static final String TOKEN_COULD_NOT_INSTANTIATE_CONVERTER = "OBI-SEC-00032";
  public static final String TOKEN_CONVERTER_CLASS_MISSING_INTERFACE = "OBI-SEC-00033";
  public static final String TOKEN_CONVERSION_FAILED = "OBI-SEC-00034";
  public static final String DEFAULT_CONTEXT_ERROR = "OBI-SEC-00035";
  public static final String CREDENTIAL_READ_ERROR = "OBI-SEC-00036";
  public static final String DIRECT_APPLICATION_ROLE_MISSING = "OBI-SEC-00037";
  public static final String DIRECT_APPLICATION_ROLE_ERROR = "OBI-SEC-00038";
  /**
   * Application role search ids start at 00041. APPLICATION_ROLE_SEARCH_TOO_MANY takes the role
   * name as {0} and the number found as {1}.
   */
  public static final String APPLICATION_ROLE_SEARCH_SYNTAX = "OBI-SEC-00041";
  public static final String APPLICATION_ROLE_SEARCH_ERROR = "OBI-SEC-00042";
  public static final String APPLICATION_ROLE_SEARCH_TOO_MANY = "OBI-SEC-00043";
  public static final String APPLICATION_ROLE_NODISPLAY = "OBI-SEC-00044";
  public static final String APPLICATION_ROLE_MISSING = "OBI-SEC-00045";
  public static final String APPLICATION_ROLE_MEMBER_MISSING = "OBI-SEC-00046";
  
  /**
   * The first three permission set ids add 100 to the matching role search ids: 00041 becomes
   * 00141 for syntax, 00042 becomes 00142 for error and 00043 becomes 00143 for too many. The
   * set's TOO_MANY message also takes the name as {0} and the count as {1}.
   */
  public static final String PERMISSION_SET_SEARCH_SYNTAX = "OBI-SEC-00141";
  public static final String PERMISSION_SET_SEARCH_ERROR = "OBI-SEC-00142";
  public static final String PERMISSION_SET_SEARCH_TOO_MANY = "OBI-SEC-00143";
  public static final String PERMISSION_SET_MISSING = "OBI-SEC-00144";
  
  public static final String EXTERNAL_ROLE_INVALID = "OBI-SEC-00046";
  public static final String EXTERNAL_ROLE_SYNTAX = "OBI-SEC-00047";
  /**
   * Search-error ids 00048 to 00050 each take one argument, the user or role(s) the search was
   * for.
   */
  public static final String USER_APP_ROLES_SEARCH_ERROR = "OBI-SEC-00048";
  public static final String APP_ROLES_PERMISSIONS_SEARCH_ERROR = "OBI-SEC-00049";
  public static final String APP_ROLE_MEMBER_SEARCH_ERROR = "OBI-SEC-00050";
  
  /**
   * Policy store and permissions directory ids 00051 to 00053 each take one argument: the path, or
   * details of why the file or path is invalid.
   */
  public static final String POLICY_STORE_FILE_NOT_FOUND = "OBI-SEC-00051";
  public static final String POLICY_STORE_FILE_INVALID = "OBI-SEC-00052";
  public static final String PERMISSIONS_DIR_PATH_INVALID = "OBI-SEC-00053";

  /**
   * Identity store ids form their own block starting at 00500. They are declared before the 00060
   * impersonation ids, so the order of the constants does not follow the order of the numbers.
   */
  public static final String IDENTITY_STORE_ERROR = "OBI-SEC-00500";
  public static final String IDENTITY_STORE_USER_NOT_FOUND = "OBI-SEC-00501";
  public static final String IDENTITY_STORE_GROUP_NOT_FOUND = "OBI-SEC-00502";
  public static final String IDENTITY_STORE_CONFIG = "OBI-SEC-00503";
  public static final String IDENTITY_STORE_IGNORE_MISSING_USER_PROFILE = "OBI-SEC-00504";
  public static final String IDENTITY_STORE_TENANT_DATA_NOT_FOUND = "OBI-SEC-00505";
  public static final String IDENTITY_STORE_FILE_NOT_FOUND = "OBI-SEC-00506";
  public static final String IDENTITY_STORE_FILE_INVALID = "OBI-SEC-00507";
  public static final String MEMBER_NOT_FOUND = "OBI-SEC-00508";
  
  /**
   * Impersonation ids 00060 to 00062. IMPERSONATION_UNAUTHORISED_CODE takes no argument, while the
   * other two take the user as {0}.
   */
  public static final String IMPERSONATION_UNAUTHORISED_USER = "OBI-SEC-00060";
  public static final String IMPERSONATION_UNAUTHORISED_CODE = "OBI-SEC-00061";
  public static final String IMPERSONATION_PERM_CHECK_ERROR = "OBI-SEC-00062";
  
  /**
   * Access-denied ids 00110 to 00112 take no arguments. Each bundle text starts with
   * "FailedAuthentication:" followed by the reason.
   */
  public static final String ACCESS_DENIED_MISSING_CREDENTIALS = "OBI-SEC-00110";
  public static final String ACCESS_DENIED_INVALID_CREDENTIALS = "OBI-SEC-00111";
  public static final String ACCESS_DENIED_INTERNAL_ERROR = "OBI-SEC-00112";
  
  public static final String UNAUTHORISED_SERVICE_ACCESS = "OBI-SEC-00140";
  
  /**
   * Credential store ids start at 01500. Most of the read, write and delete texts take the key as
   * {0} and the map as {1}, and CREDENTIAL_STORE_MAP_READ_ERROR uses only {1}.
   */
  public static final String CREDENTIAL_STORE_CONNECTION_ERROR = "OBI-SEC-01500";
  public static final String CREDENTIAL_STORE_KEY_READ_ERROR = "OBI-SEC-01501";
  public static final String CREDENTIAL_STORE_KEY_WRITE_ERROR = "OBI-SEC-01502";
  public static final String CREDENTIAL_STORE_PASSWORD_ALREADY_CLEARED = "OBI-SEC-01503";
  public static final String CREDENTIAL_STORE_MAP_READ_ERROR = "OBI-SEC-01504";
  public static final String CREDENTIAL_STORE_DELETE_KEY_ERROR = "OBI-SEC-01506";
  public static final String CREDENTIAL_STORE_MISSING_MAP = "OBI-SEC-01507";
  public static final String CREDENTIAL_STORE_CONVERT_GENERIC_CRED_BINARY_SECRET = "OBI-SEC-01508";
  public static final String CREDENTIAL_STORE_CONVERT_BINARY_SECRET_GENERIC_CRED = "OBI-SEC-01509";

  /**
   * Each service-instance variant adds 20 to its plain id: 01501 becomes 01521, 01502 becomes
   * 01522, 01504 becomes 01524 and 01506 becomes 01526. Each variant also adds a service-instance
   * argument at {0}.
   */
  public static final String CREDENTIAL_STORE_SI_KEY_READ_ERROR = "OBI-SEC-01521";
  public static final String CREDENTIAL_STORE_SI_KEY_WRITE_ERROR = "OBI-SEC-01522";
  public static final String CREDENTIAL_STORE_SI_MAP_READ_ERROR = "OBI-SEC-01524";
  public static final String CREDENTIAL_STORE_SI_DELETE_KEY_ERROR = "OBI-SEC-01526";
  /**
   * The service instance key that failed the check is passed as {0}.
   */
  public static final String SECURITY_CONTEXT_MISSING_OR_INVALID_SERVICE_INSTANCE_KEY = "OBI-SEC-01600";
  
  /**
   * Request validation ids 01700 and 01701 each take the rejected redirect URL or query parameter
   * name as {0}.
   */
  public static final String INVALID_REDIRECT = "OBI-SEC-01700";
  public static final String INVALID_QUERY_PARAM = "OBI-SEC-01701";

  /**
   * Token service ids 01800 to 01802. ACCESS_TOKEN_REQUEST_ERROR takes the error code as {0} and
   * the reason as {1}, and the other two take no argument.
   */
  public static final String TOKEN_SERVICE_IDCS_DETAILS_MISSING = "OBI-SEC-01800";
  public static final String ACCESS_TOKEN_UNEXPECTED_ERROR = "OBI-SEC-01801";
  public static final String ACCESS_TOKEN_REQUEST_ERROR = "OBI-SEC-01802";
  
  /**
   * The IDCS_ERROR text is fixed and has no placeholder.
   */
  public static final String IDCS_ERROR = "OBI-SEC-01900";
  
  /**
   * Directory operation ids 02100 to 02115 run without gaps. Most take the user or group as {0},
   * while ADD_MEMBER and REMOVE_MEMBER take the member as {0} and the group as {1}.
   */
  public static final String DIRECTORY_CREATE_USER_FAILED = "OBI-SEC-02100";
  public static final String DIRECTORY_CREATE_USER_DUPLICATE = "OBI-SEC-02101";
  public static final String DIRECTORY_CREATE_GROUP_FAILED = "OBI-SEC-02102";
  public static final String DIRECTORY_CREATE_GROUP_DUPLICATE = "OBI-SEC-02103";
  public static final String DIRECTORY_SEARCH_USER_FAILED = "OBI-SEC-02104";
  public static final String DIRECTORY_SEARCH_GROUP_FAILED = "OBI-SEC-02105";
  public static final String DIRECTORY_SEARCH_MEMBER_FAILED = "OBI-SEC-02106";
  public static final String DIRECTORY_DELETE_USER_FAILED = "OBI-SEC-02107";
  public static final String DIRECTORY_DELETE_GROUP_FAILED = "OBI-SEC-02108";
  public static final String DIRECTORY_UPDATE_USER_FAILED = "OBI-SEC-02109";
  public static final String DIRECTORY_UPDATE_GROUP_FAILED = "OBI-SEC-02110";
  public static final String DIRECTORY_RESET_PASSWORD_FAILED = "OBI-SEC-02111";
  public static final String DIRECTORY_ADD_MEMBER_FAILED = "OBI-SEC-02112";
  public static final String DIRECTORY_REMOVE_MEMBER_FAILED = "OBI-SEC-02113";
  public static final String DIRECTORY_SEARCH_USER_GROUPS_FAILED = "OBI-SEC-02114";
  public static final String DIRECTORY_AUTHENTICATE_USER_FAILED = "OBI-SEC-02115";
  
  /**
   * Ids 03100 to 03109 cover store, database, XML, export and mapping failures.
   * KEY_STORE_ACCESS_DENIED takes the application stripe as {0} and the key store as {1}, and the
   * rest take one detail as {0}.
   */
  public static final String KEY_STORE_ACCESS_DENIED = "OBI-SEC-03100";
  public static final String SQL_EXCEPTION = "OBI-SEC-03101";
  public static final String APP_MODULE_MAPPING_INVALID = "OBI-SEC-03102";
  public static final String XML_EXCEPTION = "OBI-SEC-03103";
  public static final String EXPORT_EXCEPTION = "OBI-SEC-03104";
  public static final String IDCS_MAPPING_EXCEPTION = "OBI-SEC-03105";
  public static final String SERVICELCM_EXCEPTION = "OBI-SEC-03106";
  public static final String RESOURCE_ALREADY_EXISTS = "OBI-SEC-03107";
  public static final String RESOURCE_DOES_NOT_EXIST = "OBI-SEC-03108";
  public static final String OPSS_METHOD_INVOCATION_FAILED = "OBI-SEC-03109";

  /**
   * INVALID_INPUT_PARAMS has fixed text, while INVALID_INPUT_PARAMS_NAMES takes the offending
   * parameter names as {0}.
   */
  public static final String INVALID_INPUT_PARAMS = "OBI-SEC-09100";
  public static final String INVALID_INPUT_PARAMS_NAMES = "OBI-SEC-09101";

  /**
   * Ids 09110 to 09112 each take the rejected value as {0}.
   */
  public static final String INVALID_PRODUCT_HOME = "OBI-SEC-09110";
  public static final String INVALID_DOMAIN_HOME = "OBI-SEC-09111";
  public static final String INVALID_JSON = "OBI-SEC-09112";
  
  /**
   * Catch-all id at the top of the range. Its one argument {0} follows the fixed sentence in the
   * bundle text.
   */
  public static final String UNKNOWN_OR_UNEXPECTED_EXCEPTION = "OBI-SEC-99999";

}
