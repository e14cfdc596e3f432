package oracle.bi.security.policy;

/**
 * Enum encapsulating the possible results of an operation carried out on the policy store
 *
 */
public enum BIPolicyStoreStatusCode {
	
	/** 
	 * the operation was carried out successfully on the store
	 */
	SUCCESS,
	
	/**
	 * The operation partially succeeded(ex some of the principals were added to an app role)
	 */
	PARTIAL_SUCCESS,
	
	/**
	 * The operation failed.
	 */
	FAILED,
	
	/**
	 * The requested/passed in application role to define does not exist on the store. This failure
	 * code implies that the deletion/update of the app role was unsuccessful(app role was not found on the store)
	 */
	APP_ROLE_NOT_FOUND,
	
	/**
	 * The application role that was passed as a parameter exists in the store
	 */
	APP_ROLE_EXISTS,
	
	/**
	 * The user entry was not found in the underlying store during the operation
	 */
	USER_ENTRY_NOT_FOUND,
	
	/**
	 * The group entry was not found in the underlying store during the operation
	 */
	GROUP_ENTRY_NOT_FOUND,
	
	/**
	 * The specified member already exists in the underlying store
	 */
	MEMBER_ALREADY_EXISTS,
	
	/**
	 * The specified member does not exist in the underlying store
	 */
	MEMBER_NOT_FOUND,
	
	/**
	 * The IDCS application role was not found in the underlying store during the operation
	 */
	IDCS_APP_ROLE_NOT_FOUND,
	
	/**
	 * The permission set granted to role does not exist
	 */
	PERMISSION_SET_NOT_FOUND,
	
	/**
	 * This status code used to represent a circular reference in the operation being carried out.
	 */
	CIRCULAR_REFERENCE_FOUND,
	
	/**
	 * The operation was aborted since when it was carried out 
	 * the principals/grants collection contained an authenticated role 
	 * ex add/delete/update users to an authenticated role
	 */
	CANNOT_ADD_MEMBERS_TO_AUTH_ROLE,

	/**
	 * The operation was aborted since when it was carried out 
	 * the principals/grants collection contained an authenticated role that was attempted to be created 
	 */
	CANNOT_CREATE_AUTH_ROLE,

	/**
	 * The operation was aborted since when it was carried out 
	 * the principals/grants collection contained an authenticated role that was attempted to be updated 
	 */
	CANNOT_UPDATE_AUTH_ROLE, 

	/**
	 * The operation was aborted since when it was carried out 
	 * the principals/grants collection contained an authenticated role 
	 * can only delete roles that exist and that are not pre-defined
	 */
	CANNOT_DELETE_AUTH_ROLE, 

	/**
	 * The operation was aborted since when it was carried out 
	 * the principals/grants collection contained a pre defined role 
	 */
	CANNOT_DELETE_PREDEFINED_ROLE, 

	/**
	 * The operation was aborted since when it was carried out 
	 * the members collection contained a pre defined role 
	 */
	CANNOT_DELETE_PREDEFINED_MEMBER
	;
}
