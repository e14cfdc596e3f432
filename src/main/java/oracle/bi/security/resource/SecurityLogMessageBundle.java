/*
 * Supplies the message text for the security log ids as a ListResourceBundle. getContents hands
 * back the static contents table, where each row pairs a key with its template, and the
 * ResourceBundle base class builds its lookup from those rows. Most keys are SecurityLogMessage
 * constants, so adding an id means adding both a constant there and a row here, with the same
 * value. Templates carry numbered placeholders such as {0} and {1} that stand for arguments
 * supplied by whatever formats the message. The table is static, so every instance of the bundle
 * reads the same rows.
 */
package oracle.bi.security.resource;

import java.util.ListResourceBundle;

/**
 * This is the message bundle containing the error messages.
 **/
public class SecurityLogMessageBundle
  extends ListResourceBundle
{
  /**
   * ListResourceBundle calls this to build its map from key to value. After that, text is found
   * through that map rather than by scanning the rows.
   */
  @Override
  protected Object[][] getContents()
  {
    // The shared array is returned as is, with no copy. Adding a row to contents is therefore all
    // this method needs for the bundle to serve one more key.
    return contents;
  }

  /**
   * Each row is a key followed by its text, and ListResourceBundle requires the keys to be
   * Strings. getString throws MissingResourceException for a key with no row. Callers must pass
   * arguments in the order each row uses. For example, CREDENTIAL_STORE_SI_KEY_READ_ERROR reads
   * si={0}, key={1}, map={2}, while CREDENTIAL_STORE_SI_DELETE_KEY_ERROR reads si={0}, map={1},
   * key={2}. The first row is keyed by a class name rather than an id. The last four rows use
   * literal OBI-SEC-OPSS keys that have no constant in SecurityLogMessage.
   */
  static final Object[][] contents = 
  {
    {
      "oracle.core.ojdl.logging.MessageIdKeyResourceBundle", ""
    },
    {
      SecurityLogMessage.SAMPLE_MESSAGE, "Sample message with single argument {0}"
    },
    {
      SecurityLogMessage.START, "Initializing {0}..."
    },
    {
      SecurityLogMessage.START_OK, "Initialized {0}"
    },
    {
      SecurityLogMessage.START_ERROR, "Error during initialization"
    },
    {
      SecurityLogMessage.START_FAIL, "Unable to initialize {0}"
    },
    {
      SecurityLogMessage.STOP_OK, "Shutdown {0}"
    },
    {
      SecurityLogMessage.STOP_ERROR, "Error during shutdown"
    },
    {
      SecurityLogMessage.STOP_FAIL, "Unable to shutdown {0}"
    },
    {
      SecurityLogMessage.PROPAGATED_HANDLER_HEADER_MISSING, "SOAP header missing, unable to get propagated user identity"
    },
    {
      SecurityLogMessage.PROPAGATED_HANDLER_HEADER_ERROR, "Error getting SOAP header from message"
    },
    {
      SecurityLogMessage.ASSERT_PROPAGATED_ERROR, "Error asserting propagated user identity"
    },
    {
      SecurityLogMessage.ASSERT_PROPAGATED_FAIL, "Could not assert propagated user identity \"{0}\""
    },
    {
      SecurityLogMessage.WEB_SERVICE_UNEXPECTED, "BI Security Service caught an unexpected error"
    },
    {
      SecurityLogMessage.SYSTEM_USER_CANNOT_READ_CREDENTIAL, "System user credential could not be read."
    },
    {
      SecurityLogMessage.TOKEN_CONVERTER_CLASS_NOT_FOUND, "The token converter class \"{0}\" could not be found on "
        + "the current classpath."
    },
    {
      SecurityLogMessage.TOKEN_NO_AVAILABLE_CONVERTER, "No registered token converter from \"{0}\" to \"{1}\""
    },
    {
      SecurityLogMessage.TOKEN_COULD_NOT_INSTANTIATE_CONVERTER, "Could not instantiate the token converter class \"{0}\""
    },
    {
      SecurityLogMessage.TOKEN_CONVERTER_CLASS_MISSING_INTERFACE, "Converter class \"{0}\" does not implement TokenConverter interface."
    },
    {
      SecurityLogMessage.TOKEN_CONVERSION_FAILED, "Could not generate token for \"{0}\""
    },
    {
      SecurityLogMessage.CREDENTIAL_READ_ERROR, "Could not read credential from map \"{0}\" key \"{1}\""
    },
    {
      SecurityLogMessage.DEFAULT_CONTEXT_ERROR, "Could not get default JPS context"
    },
    {
      SecurityLogMessage.IDENTITY_STORE_ERROR, "Identity store provider error"
    },
    {
      SecurityLogMessage.IDENTITY_STORE_GROUP_NOT_FOUND, "Could not find group \"{0}\" in the Identity Store."
    },
    {
      SecurityLogMessage.IDENTITY_STORE_CONFIG, "Identity store provider config missing or invalid"
    },
    {
      SecurityLogMessage.IDENTITY_STORE_IGNORE_MISSING_USER_PROFILE, "Ignoring logged in user profile lookup failure for user \"{0}\""
    },
    {
      SecurityLogMessage.IDENTITY_STORE_TENANT_DATA_NOT_FOUND, "Data does not exist in the Identity store json file for tenant \"{0}\""
    },
    {
      SecurityLogMessage.IDENTITY_STORE_USER_NOT_FOUND, "Could not find user \"{0}\" in the Identity Store."
    },
    {
      SecurityLogMessage.IDENTITY_STORE_FILE_NOT_FOUND, "Identity Store file not available in the path  \"{0}\""
    },
    {
      SecurityLogMessage.IDENTITY_STORE_FILE_INVALID, "Identity Store file invalid.  \"{0}\""
    },
    {
      SecurityLogMessage.MEMBER_NOT_FOUND, "Member not found.  \"{0}\""
    },
    {
      SecurityLogMessage.ASSERT_FAILED, "Assertion of user \"{0}\" failed."
    },
    {
      SecurityLogMessage.ASSERT_UNEXPECTED_ERROR, "Unexpected error asserting user \"{0}\""
    },
    {
      SecurityLogMessage.ASSERT_SUCCEEDED, "Asserted user identity \"{0}\""
    },
    {
      SecurityLogMessage.AUTHENTICATE_FAILED, "The specified user credentials could not be authenticated."
    },
    {
      SecurityLogMessage.AUTHENTICATE_FAILED_DETAILED, "A user with login ID \"{0}\" could not be authenticated."
    },
    {
      SecurityLogMessage.AUTHENTICATE_UNEXPECTED_ERROR, "Unexpected error authenticating user credentials."
    },
    {
      SecurityLogMessage.AUTHENTICATE_SUCCEEDED, "Authenticated user identity \"{0}\""
    },
    {
      SecurityLogMessage.ACCESS_TOKEN_UNEXPECTED_ERROR, "Unexpected error while fetching access token."
    },
    {
      SecurityLogMessage.IDCS_ERROR, "Unexpected error while accessing IDCS."
    },
    {
      SecurityLogMessage.DIRECT_APPLICATION_ROLE_MISSING,
      "A direct application role member for application role {0} could not be found - see nested exception for details."
    },
    {
      SecurityLogMessage.DIRECT_APPLICATION_ROLE_ERROR,
      "An error occurred trying to retrieve direct application role members for application role {0} - see nested exception for details."
    },
    {
      SecurityLogMessage.APPLICATION_ROLE_SEARCH_SYNTAX ,
      "Syntax error while searching for application role entries"
    },
    {
      SecurityLogMessage.APPLICATION_ROLE_SEARCH_ERROR ,
      "Error searching for application role {0} entries "
    },
    {
      SecurityLogMessage.APP_ROLE_MEMBER_SEARCH_ERROR ,
      "Error while searching for members of application role {0} "
    },
    {
      SecurityLogMessage.USER_APP_ROLES_SEARCH_ERROR ,
      "Error while searching application roles for user {0} "
    },
    {
      SecurityLogMessage.APP_ROLES_PERMISSIONS_SEARCH_ERROR ,
      "Error while searching permissions for application roles {0} "
    },
    {
      SecurityLogMessage.APPLICATION_ROLE_SEARCH_TOO_MANY ,
      "Expected a single application role entry for \"{0}\", found \"{1}\""
    },
    {
      SecurityLogMessage.APPLICATION_ROLE_NODISPLAY ,
      "Found application role without a name (display name \"{1})\""
    },
    {
      SecurityLogMessage.APPLICATION_ROLE_MISSING ,
      "Could not find an application role with name \"{0}\"."
    },
    {
      SecurityLogMessage.APPLICATION_ROLE_MEMBER_MISSING ,
      "Could not find a member with name \"{0}\" in application role \"{1}\"."
    },
    {
          SecurityLogMessage.PERMISSION_SET_SEARCH_SYNTAX ,
          "Syntax error while searching for permission set entries"
    },
    {
          SecurityLogMessage.PERMISSION_SET_SEARCH_ERROR ,
          "Error searching for permission set {0} entries "
    },
    {
      SecurityLogMessage.PERMISSION_SET_MISSING ,
      "Could not find an permission set with name \"{0}\"."
    },
    {
          SecurityLogMessage.PERMISSION_SET_SEARCH_TOO_MANY ,
          "Expected a single permission set entry for \"{0}\", found \"{1}\""
    },
    {
        SecurityLogMessage.POLICY_STORE_FILE_NOT_FOUND, "Policy Store file not available in the path  \"{0}\"."
    },
    {
        SecurityLogMessage.POLICY_STORE_FILE_INVALID, "Policy Store file invalid.  \"{0}\""
    },
    {
        SecurityLogMessage.PERMISSIONS_DIR_PATH_INVALID, "Permissions directory path invalid.  \"{0}\""
    },
    {
          SecurityLogMessage.IMPERSONATION_UNAUTHORISED_USER, "User \"{0}\" is not authorised to perform impersonation."
    },
    {
        SecurityLogMessage.IMPERSONATION_UNAUTHORISED_CODE, "Current code path is not authorised to perform impersonation."
    },
    {
      SecurityLogMessage.IMPERSONATION_PERM_CHECK_ERROR ,
      "Error while checking impersonation permission for user {0} "
    },
    {
      SecurityLogMessage.EXTERNAL_ROLE_SYNTAX ,
      "Syntax error while searching for application role entries"
    },
    {
        SecurityLogMessage.EXTERNAL_ROLE_INVALID ,
        "Invalid external roles \"{0}\""
      },
    {
        SecurityLogMessage.ACCESS_DENIED_MISSING_CREDENTIALS ,
        "FailedAuthentication: BI Security access denied - missing web service credentials."
      },
    {
          SecurityLogMessage.ACCESS_DENIED_INVALID_CREDENTIALS ,
          "FailedAuthentication: BI Security access is denied - web service credentials are invalid."
        },
    {
          SecurityLogMessage.ACCESS_DENIED_INTERNAL_ERROR ,
          "FailedAuthentication: BI Security access is denied - internal error during authentication."
        },
    {
            SecurityLogMessage.UNAUTHORISED_SERVICE_ACCESS ,
            "Unauthorised Security Service access."
          },
      {
        SecurityLogMessage.CREDENTIAL_STORE_CONNECTION_ERROR, "Could not connect to the Credential Store."
      },
      {
        SecurityLogMessage.CREDENTIAL_STORE_KEY_READ_ERROR, "Could not read credential - key={0}, map={1}"
      },
      {
        SecurityLogMessage.CREDENTIAL_STORE_KEY_WRITE_ERROR, "Could not write credential - key={0}, map={1}"
      },
      {
        SecurityLogMessage.CREDENTIAL_STORE_PASSWORD_ALREADY_CLEARED, "Could not read password from BIPasswordCredential object - password has already been read and cleared."
      },
      {
        SecurityLogMessage.CREDENTIAL_STORE_MAP_READ_ERROR, "Could not read credentials in - map={1}"
      },
      {
        SecurityLogMessage.CREDENTIAL_STORE_DELETE_KEY_ERROR, "Could not delete credential - key={0}, map={1}"
      },
      {
        SecurityLogMessage.CREDENTIAL_STORE_SI_KEY_READ_ERROR, "Could not read credential - si={0}, key={1}, map={2}"
      },
      {
        SecurityLogMessage.CREDENTIAL_STORE_SI_KEY_WRITE_ERROR, "Could not write credential - si={0}, key={1}, map={2}"
      },
      {
        SecurityLogMessage.CREDENTIAL_STORE_SI_MAP_READ_ERROR, "Could not read credentials in - si={0}, map={1}"
      },
      {
        SecurityLogMessage.CREDENTIAL_STORE_SI_DELETE_KEY_ERROR, "Could not delete credential - si={0}, map={1}, key={2}"
      },
      {
        SecurityLogMessage.INVALID_INPUT_PARAMS, "Invalid input parameter(s) passed."
      },
      {
        SecurityLogMessage.INVALID_INPUT_PARAMS_NAMES, "Invalid input parameter(s) : {0}."
      },
      {
        SecurityLogMessage.INVALID_PRODUCT_HOME, "Invalid Product Home: {0}"
      },
      {
        SecurityLogMessage.INVALID_DOMAIN_HOME, "Invalid Domain Home: {0}"
      },
      {
        SecurityLogMessage.INVALID_JSON, "Invalid JSON: {0}"
      },
      { SecurityLogMessage.CREDENTIAL_STORE_MISSING_MAP, "Map value cannot be null"
      },
      { SecurityLogMessage.CREDENTIAL_STORE_CONVERT_GENERIC_CRED_BINARY_SECRET,
        "Error converting generic credential to binary secret"
      },
      { SecurityLogMessage.CREDENTIAL_STORE_CONVERT_BINARY_SECRET_GENERIC_CRED,
        "Error converting binary secret to generic credential"
      },
      {
        SecurityLogMessage.TOKEN_SERVICE_IDCS_DETAILS_MISSING, "IDCS connection details missing."
      },
      {
        SecurityLogMessage.ACCESS_TOKEN_REQUEST_ERROR, "IDCS Access token request failed with error code={0}, reason={1}."
      },
      {
    	SecurityLogMessage.SECURITY_CONTEXT_MISSING_OR_INVALID_SERVICE_INSTANCE_KEY, "Security Context violation: Missing or Invalid Service Instance Key - \"{0}\""
      },
      {
      	SecurityLogMessage.INVALID_REDIRECT, "Invalid redirect URL \"{0}\" provided"
      },
      {
      	SecurityLogMessage.INVALID_QUERY_PARAM, "Invalid query parameter \"{0}\" passed in the request."
      },
      {
        SecurityLogMessage.UNKNOWN_OR_UNEXPECTED_EXCEPTION, "An unknown or unexpected error occurred. {0}"
      },
      {
    	SecurityLogMessage.DIRECTORY_CREATE_USER_FAILED, "Failed to create user \"{0}\" due to invalid input."
      },
      {
      	SecurityLogMessage.DIRECTORY_CREATE_USER_DUPLICATE, "Failed to create user as user \"{0}\" already exists."
      },
      {
      	SecurityLogMessage.DIRECTORY_CREATE_GROUP_FAILED, "Failed to create group \"{0}\" due to invalid input."
      },
      {
      	SecurityLogMessage.DIRECTORY_CREATE_GROUP_DUPLICATE, "Failed to create group as group \"{0}\" already exists."
      },
      {
      	SecurityLogMessage.DIRECTORY_SEARCH_USER_FAILED, "Could not find user \"{0}\"."
      },
      {
      	SecurityLogMessage.DIRECTORY_SEARCH_GROUP_FAILED, "Could not find group \"{0}\"."
      },
      {
      	SecurityLogMessage.DIRECTORY_SEARCH_MEMBER_FAILED, "Could not find group member \"{0}\"."
      },
      {
      	SecurityLogMessage.DIRECTORY_DELETE_USER_FAILED, "Delete failed - no user \"{0}\" exists."
      },
      {
      	SecurityLogMessage.DIRECTORY_DELETE_GROUP_FAILED, "Delete failed - no group \"{0}\" exists."
      },
      {
      	SecurityLogMessage.DIRECTORY_UPDATE_USER_FAILED, "Failed to update user \"{0}\" due to invalid input."
      },
      {
      	SecurityLogMessage.DIRECTORY_UPDATE_GROUP_FAILED, "Failed to update group \"{0}\" due to invalid input."
      },
      {
      	SecurityLogMessage.DIRECTORY_RESET_PASSWORD_FAILED, "Failed to reset password for user \"{0}\"."
      },
      {
      	SecurityLogMessage.DIRECTORY_ADD_MEMBER_FAILED, "Failed to add member \"{0}\" to group \"{1}\"."
      },
      {
      	SecurityLogMessage.DIRECTORY_REMOVE_MEMBER_FAILED, "Failed to remove member \"{0}\" from group \"{1}\"."
      },
      {
      	SecurityLogMessage.DIRECTORY_SEARCH_USER_GROUPS_FAILED, "Search failed for groups for user \"{0}\"."
      },
      {
      	SecurityLogMessage.DIRECTORY_AUTHENTICATE_USER_FAILED, "Failed to authenticate user \"{0}\"."
     },
     {
    	SecurityLogMessage.KEY_STORE_ACCESS_DENIED, "Access denied to get the KeyStore from OPSS for Application Stripe: {0}, Key Store: {1}"
     },
     {
       SecurityLogMessage.DEFAULT_CONTEXT_ERROR, "Could not acquire default JPS context"
     },
     {
       SecurityLogMessage.SQL_EXCEPTION, "SQL Exception \"{0}\"."
     },
     {
       SecurityLogMessage.APP_MODULE_MAPPING_INVALID, "Invalid App Module Mapping File \"{0}\"."
     },
     {
       SecurityLogMessage.XML_EXCEPTION, "XML Parsing/Modification Failed \"{0}\"."
     },
     {
       SecurityLogMessage.EXPORT_EXCEPTION, "Jazn export failed \"{0}\"."
     },
     {
       SecurityLogMessage.IDCS_MAPPING_EXCEPTION, "Failed while mapping BI Roles to IDCS Roles \"{0}\"."
     },
     {
        SecurityLogMessage.SERVICELCM_EXCEPTION, "Error from ServiceLCM API \"{0}\"."
     },
     {
       SecurityLogMessage.RESOURCE_ALREADY_EXISTS, "Cannot add duplicate Entry .. resource already exists\"{0}\"."
     },
     {
       SecurityLogMessage.RESOURCE_DOES_NOT_EXIST, "Resource does not exist \"{0}\"."
     },
     {
       SecurityLogMessage.OPSS_METHOD_INVOCATION_FAILED, "Failed invoke BI-OPSS resource method \"{0}\"."
    },
    {
      "OBI-SEC-OPSS-00010", "Error getting service application policy '{0}'."
    },
    {
      "OBI-SEC-OPSS-00011", "Unable to find service application policy '{0}'."
    },
    {
      "OBI-SEC-OPSS-00012", "Access control error accessing service application policy {0}."
    },
    {
      "OBI-SEC-OPSS-00020", "Error creating service application policy '{0}'."
    }
  };
}
