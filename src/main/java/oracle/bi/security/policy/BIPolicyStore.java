package oracle.bi.security.policy;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.bi.security.BIMemberType;
import oracle.bi.security.centaurus.BISecurityCapabilityMatrix;
import oracle.bi.security.idcs.model.IDCSApplicationRoleEntry;
import oracle.bi.security.model.BIApplicationRoleEntry;
import oracle.bi.security.model.BIEntry;
import oracle.bi.security.model.BIGroupEntry;
import oracle.bi.security.model.BIPermissionEntry;
import oracle.bi.security.model.BIPermissionSetEntry;
import oracle.bi.security.model.BIPrincipalGrant;
import oracle.bi.security.model.BIRoleCategory;
import oracle.bi.security.model.BISearchDescriptor;
import oracle.bi.security.model.BISearchOptions;
import oracle.bi.security.model.BISecuritySearchResults;
import oracle.bi.security.model.BIUserEntry;

/**
 * The methods supported by the policy store. 
 */
public interface BIPolicyStore {
	
    /**
     * Member kinds used to choose which members role queries return; getDirectAppRoleMembers and
     * getAppRoleMembers take a set of these as a filter.
     */
    enum MemberType { AppRoleEntry, GroupEntry, UserEntry, IDCSAppRoleEntry;

    	/**
    	 * Returns a new HashSet with every constant, for queries that want members of all kinds.
    	 * Each call builds a fresh set, so a caller may remove kinds without affecting other
    	 * callers, and a constant added to the enum is included automatically.
    	 */
    	public static Set<MemberType> toValueSet(){
    		MemberType[] memberTypeValues = MemberType.values();
    		Set<MemberType> memberTypeSet = new HashSet<MemberType>(memberTypeValues.length);
    		// HashSet iteration order is not declaration order; callers must not rely on getting
    		// the kinds back in enum order.
    		for (MemberType memberType: memberTypeValues){
    			memberTypeSet.add(memberType);
    		}
    		return memberTypeSet;
	    }
    	
    	/**
    	 * Maps an entry to its kind by runtime type. Returns null for a null entry or for any
    	 * BIEntry that is none of the tested types, so callers must handle a null result.
    	 */
    	public static MemberType getMemberType(BIEntry member){
    		MemberType memberType = null;
    		// The first matching test wins, so an entry that passes several instanceof tests is
    		// classified by the earliest one. The IDCS role test comes before the plain
    		// application role test, and the user test before the group test; reordering the
    		// branches changes how such entries are classified.
    		if(member instanceof IDCSApplicationRoleEntry)
    			memberType = IDCSAppRoleEntry;
    		else if(member instanceof BIUserEntry)
    			memberType = UserEntry;
    		else if(member instanceof BIGroupEntry)
    			memberType = GroupEntry;
    		else if(member instanceof BIApplicationRoleEntry)
    			memberType = AppRoleEntry;
    		return memberType;
    	}
	}

    /**
     * Gets all users with application roles that match the search descriptor.
     *
     * @param searchDescriptor  The search descriptor to apply.
     * @return  List of {@link BIUserEntry} objects matching the search criteria
     */
    List<BIUserEntry> getUsersWithAppRole(BISearchDescriptor searchDescriptor) throws BIPolicyStoreException;
    
    /**
     * Gets all users with application roles that match the search descriptor.
     * @param searchDescriptor  The search descriptor to apply.
     * @param policyStoreExecutionOptions {@link PolicyStoreExecutionOptions} to be used for the operation
     * @param searchOptions {@link BISearchOptions} to be used for the operation
     * @return A container with the search result -  list of {@link BIUserEntry} objects matching the criteria
     * and, optionally, a cookie returned by underlying store
     * @throws BIPolicyStoreException
     */
    BISecuritySearchResults<BIUserEntry> getUsersWithAppRoles(BISearchDescriptor searchDescriptor,
    		PolicyStoreExecutionOptions policyStoreExecutionOptions,  BISearchOptions searchOptions) throws BIPolicyStoreException;
    
    /**
     * Get the {@link BIApplicationRoleEntry} with the specified app role name
     * @param appRoleName the name of the application role to search for
     * @param policyStoreExecutionOptions {@link PolicyStoreExecutionOptions} to be used for the operation
     * @return the {@link BIApplicationRoleEntry} with the specified name or null if one is not found 
     * (only throws RoleNotFoundException if "failonmissingprincipals" option is set to true)
     * @throws BIPolicyStoreException
     */
    BIApplicationRoleEntry getAppRoleByName(String appRoleName,
    		PolicyStoreExecutionOptions policyStoreExecutionOptions) throws BIPolicyStoreException;

    /**
     * Gets all application roles that are direct ancestors of, READ in the role
     * @param userName Principal to search for
     * @param policyStoreExecutionOptions {@link PolicyStoreExecutionOptions} to be used for the operation
     * @param searchOptions {@link BISearchOptions} to be used for the operation
     * @return A container with the search result - List of {@link BIApplicationRoleEntry} 
     * (only throws RoleNotFoundException if "failonmissingprincipals" option is set to true) 
     * and, optionally, a cookie returned by underlying store
     * @throws BIPolicyStoreException
     */
    BISecuritySearchResults<BIApplicationRoleEntry> getApplicationRolesForUser(String userName,
    		PolicyStoreExecutionOptions policyStoreExecutionOptions, BISearchOptions searchOptions) throws BIPolicyStoreException;
    
    /**
     * Gets all application roles that are direct and indirect ancestors of the user
     * @param principals the principals to search for
     * @param memberType the member type of the principals, must be one of USER or GROUP
     * @param searchDescriptor the search descriptor for the search operation
     * @param policyStoreExecutionOptions {@link PolicyStoreExecutionOptions} to be used for the operation
     * @param searchOptions {@link BISearchOptions} to be used for the operation
     * @return A container with the search result - List of {@link BIApplicationRoleEntry}
     * (only throws RoleNotFoundException if "failonmissingprincipals" option is set to true) 
     * and, optionally, a cookie returned by underlying store
     * @throws BIPolicyStoreException
     */
    BISecuritySearchResults<BIApplicationRoleEntry> getGrantedAppRolesForPrincipals(Collection<String> principals, 
    		BIMemberType memberType, BISearchDescriptor searchDescriptor, PolicyStoreExecutionOptions policyStoreExecutionOptions, BISearchOptions searchOptions) throws BIPolicyStoreException;

    /**
     * Gets all application roles that are direct and indirect ancestors of
     * @param appRoleName - Qualified app role name to get descendants of
     * @param searchOptions {@link BISearchOptions} to be used for the operation
     * @return A container with the search result - List of {@link BIApplicationRoleEntry}
     * (only throws RoleNotFoundException if "failonmissingprincipals" option is set to true)
     * and, optionally, a cookie returned by underlying store
     * @throws BIPolicyStoreException
     */
    BISecuritySearchResults<BIApplicationRoleEntry> getGrantedRolesForAppRole(
    		String appRoleName, BISearchOptions searchOptions) throws BIPolicyStoreException;
	
	
    /**
     * Gets all application roles that are direct ancestors of, READ in the role
     * @param userName Principal to search for
     * @return List of sorted {@link BIApplicationRoleEntry} objects read
     */
    Collection<BIApplicationRoleEntry> getDirectAppRolesForUser(String userName) throws BIPolicyStoreException;
    
    /**
     * Returns the application roles that are declared as direct members in the specified application role
     * @param appRoleName the application roles Name to get the direct members for.
     * @return List of {@link BIApplicationRoleEntry} objects representing the application roles that are direct
     * members in the passed in application role
     */
    List<BIApplicationRoleEntry> getDirectAppRoleMembersForAppRole(String appRoleName) throws BIPolicyStoreException;
	
    /**
     * Gets direct members of the specified application role
     * @param memberTypes - collection of member types to search for
     * @param appRoleName - Qualified Name of the application role to search for
     * @param searchOptions search options
     * @return A container with the search result - List of {@link BIEntry} 
     * @throws BIPolicyStoreException
     */
    <T extends BIEntry> Collection<T> getDirectAppRoleMembers(Set<MemberType> memberTypes, 
    		String appRoleName, BISearchOptions searchOptions) throws BIPolicyStoreException;

    /**
     * Gets direct and (optionally) indirect members of a the specified app role
     * @param memberTypes the type of members contained in the app role
     * @param appRoleName  the app role to search for
     * @param policyStoreExecutionOptions {@link PolicyStoreExecutionOptions} to be used for the operation
     * @param searchOptions {@link BISearchOptions} to be used for the operation
     * @return A container with the search result - List of {@link BIEntry} 
     * (only throws RoleNotFoundException if "failonmissingprincipals" option is set to true) 
     * and, optionally, a cookie returned by underlying store
     * @throws BIPolicyStoreException
     */
    @Deprecated
    <T extends BIEntry> BISecuritySearchResults<T> getAppRoleMembers(Set<MemberType> memberTypes, 
    		String appRoleName, PolicyStoreExecutionOptions policyStoreExecutionOptions, 
    		BISearchOptions searchOptions) throws BIPolicyStoreException;
    
    <T extends BIEntry> BISecuritySearchResults<T> getAppRolesMembers(
    		Collection<String> appRolesNames, BISearchDescriptor searchDescriptor, 
    		BISearchOptions searchOptions, PolicyStoreExecutionOptions policyStoreExecutionOptions)
    					throws BIPolicyStoreException;

    /**
     * Searches the Policy Store for all application roles that match the search criteria
     * and returns them as a list.
     *
     * @param searchDescriptor to apply for the application role qualified name
     *
     * @return a list of BIApplicationRoleEntry matching the criteria
     */
    List<BIApplicationRoleEntry> searchAppRoles(BISearchDescriptor searchDescriptor) throws BIPolicyStoreException;

    /**
     * Searches the Policy Store for all application roles that match the search criteria
     * and returns them as a list.
     *
     * @param searchDescriptor to apply for the application role qualified name
     * @param searchOptions - BISearchOptions containing options for searching. Can be null.
     *
     * @return a list of BIApplicationRoleEntry matching the criteria
     */
    List<BIApplicationRoleEntry> searchAppRoles(BISearchDescriptor searchDescriptor, BISearchOptions searchOptions)
            throws BIPolicyStoreException;
	
    /**
     * Searches the Policy Store for all application roles that match the search criteria
     * and returns them as a list.
     *
     * @param searchDescriptor to apply for the application role qualified name
     * @param policyStoreExecutionOptions {@link PolicyStoreExecutionOptions} to be used for the operation
     * @param searchOptions {@link BISearchOptions} to be used for the operation
     * @return A container with the search result - List of {@link BIApplicationRoleEntry} objects 
     * and, optionally, a cookie returned by underlying store
     * @throws BIPolicyStoreException
     */
    BISecuritySearchResults<BIApplicationRoleEntry> searchAppRoles(BISearchDescriptor searchDescriptor, 
    		PolicyStoreExecutionOptions policyStoreExecutionOptions, BISearchOptions searchOptions) throws BIPolicyStoreException;
	

    /**
	 *  Creates the input collection of {@link BIApplicationRoleEntry} entries
     *
     * @param roles  The role entries to create.
     * @return a {@link BIPolicyStoreStatus} instance with the result of the operation
     */
    BIPolicyStoreStatus createApplicationRoles(Collection<? extends BIApplicationRoleEntry> roles)
		throws BIPolicyStoreException;

    /**
     * Adds the set of members specifies in @members collection to @appRoleName application role as specified.
     *
     * @param appRoleName  Application Role Name to add the members to.
     * @param members  The collection of members to add. Can be any valid
     * BIEntry type - User, Application Role, Application Stream, etc.
     * @return a {@link BIPolicyStoreStatus} instance with the result of the operation
     */
    BIPolicyStoreStatus addApplicationRoleMembers(String appRoleName,
        Collection members) throws BIPolicyStoreException;

    /**
     * Removes the set of entries specified by the collection members from the application role
     * @param memberAppRoleName the application role to remove the members from
     * @param existingMembers The collection contains the principals to be deleted
     * @throws BIPolicyStoreException
     */
    BIPolicyStoreStatus deleteApplicationRoleMembers(String memberAppRoleName, Collection<? extends BIEntry> existingMembers) throws BIPolicyStoreException;

    
    /**
     * Updates the application roles
     * @param roles the roles to be updated
     * @throws BIPolicyStoreException
     */
    BIPolicyStoreStatus updateApplicationRoles(Collection<? extends BIApplicationRoleEntry> roles) throws BIPolicyStoreException;
    
    /**
     * Deletes the given application roles
     * @param roles the roles to be deleted
     * @throws BIPolicyStoreException
     */
    BIPolicyStoreStatus deleteApplicationRoles(Collection<String> roles) throws BIPolicyStoreException;

    /**
     * Returns the effective permissions for the given application roles
     * @param appRoles names of the application roles to retrieve the permissions for
     * @return Collection of {@link BIPermissionEntry} objects that were derived from the application
     * roles passed in as parameters
     * @throws BIPolicyStoreException
     */
    Collection<BIPermissionEntry> getPermissionsForAppRoles(Collection<String> appRoles) throws BIPolicyStoreException;

	/**
	 * Searches the Policy Store for all permission sets that match the search criteria
	 * @param searchDescriptor the search descriptor for the search operation
	 * @param policyStoreExecutionOptions {@link PolicyStoreExecutionOptions} to be used for the operation
	 * @param searchOptions {@link BISearchOptions} to be used for the operation
	 * @return A container with the search result - List of {@link BIPermissionSetEntry}
	 * (only throws RoleNotFoundException if "failonmissingprincipals" option is set to true)
	 * and, optionally, a cookie returned by underlying store
	 * @throws BIPolicyStoreException
	 */
    BISecuritySearchResults<BIPermissionSetEntry> searchPermissionSets(
    		BISearchDescriptor searchDescriptor, 
    		PolicyStoreExecutionOptions policyStoreExecutionOptions, 
    		BISearchOptions searchOptions) throws BIPolicyStoreException;
	
	/**
	 * Takes role names plus a descriptor and both option objects, the same filters
	 * searchPermissionSets takes, but applies them only to the named roles.
	 */
	Collection<BIPermissionSetEntry> getPermissionSetsForAppRoles(Collection<String> appRoles,
	   		BISearchDescriptor searchDescriptor,
	   		PolicyStoreExecutionOptions policyStoreExecutionOptions, 
      		BISearchOptions searchOptions) throws BIPolicyStoreException;
	
    /**
     * Argument roles differ from deletePermissionSetsFromAppRole: by parameter name, here the
     * string is the permission set and the grants collection holds application roles, while there
     * the string is the role and the grants are permission sets.
     */
    BIPolicyStoreStatus addPermissionSetsToAppRole(String permissionSetQualifiedName, 
    	Collection<BIPrincipalGrant> applicationRoles) throws BIPolicyStoreException;
    
    /**
     * Removes from given application role passed as parameter all the permission sets mentioned in permissionSets collection.
     *
     * @param applicationRoleQualifiedName the application role to remove the permission sets from
     * @param permissionSets the permission sets to be removed from the application role
     * @throws BIPolicyStoreException
     */
    BIPolicyStoreStatus deletePermissionSetsFromAppRole(String applicationRoleQualifiedName,
   			Collection<BIPrincipalGrant> permissionSets) throws BIPolicyStoreException;
    
    /**
     * Declares no checked exception and returns nothing, so an implementation must handle store
     * errors itself or throw unchecked.
     */
    void setPolicyStoreContextAppId();
    	
    /**
     * Clears the store cache (if a caching store) so that all cached content is evicted
     */
    void clearCache();
    
    /**
     * Returns the capabilities matrix of application roles, mapping each capability
     * to whether it is enabled.
     * 
     * @return Map of capability to its enabled flag
     */
    Map<BISecurityCapabilityMatrix.Capabilities,Boolean> getAppRolesCapabilitiesMatrix();

    /**
    *  Creates the input collection of {@link BIRoleCategory} entries
    * @param roleCategories The role categories entries to create
    * @return a {@link BIPolicyStoreStatus} instance with the result of the operation
    */
   BIPolicyStoreStatus createRoleCategories(Collection<BIRoleCategory> roleCategories) throws BIPolicyStoreException;
   
   /**
    * Returns the set of the categories where the roles can be filtered to
    * @return Set of {@link BIRoleCategory}
    * @throws BIPolicyStoreException
    */
   Set<BIRoleCategory> getRolesCategories()throws BIPolicyStoreException;
   
   /**
    * Returns the category information matching the search descriptor
    * @param searchDescriptor the search descriptor for the operation
    * @return {@link BIRoleCategory}
    * @throws BIPolicyStoreException
    */
   BIRoleCategory getRoleCategory(BISearchDescriptor searchDescriptor)throws BIPolicyStoreException;
   
   /**
    * Deletes a specified category
    * @param searchDescriptor must contain a SEARCH_ATTR_CATEGORY_NAME
    * @return a {@link BIPolicyStoreStatus} instance with the result of the operation
    * @throws BIPolicyStoreException
    */
   BIPolicyStoreStatus deleteRoleCategory( BISearchDescriptor searchDescriptor) throws BIPolicyStoreException;
    
    /**
     * Start a new Policy Store session. This will create a new session that can be used
     * to execute multiple policy operations atomically. 
     * 
     * @return sessionId the unique identifier of a policy session on the underlying store
     * @throws BIPolicyStoreException
     */
    default String startSession() throws BIPolicyStoreException {
    	// Stores without sessions keep this default. It throws an unchecked RuntimeException
    	// rather than BIPolicyStoreException, so a caller that wants to fall back to sessionless
    	// calls must catch RuntimeException.
    	throw new RuntimeException("Starting a session not supported by the underlying store!!!");
    }
    
    /**
     * End the Policy Store operation session. If any of the operations carried out on the store failed
     * the whole sequence should be rolled back and an exception is thrown.
     * 
     * @throws BIPolicyStoreException
     */
    default void endSession() throws BIPolicyStoreException {
    	// endSession and abortSession fail the same way by default. A store that overrides
    	// startSession must override both, or a session it opens can neither be ended nor aborted.
    	throw new RuntimeException("Ending a session not supported by the underlying store!!!");
    }
    
    /**
     * Aborts the Policy Store operation session. This will abort any changes that are currently
     * being carried out in the scope of the session.
     * 
     * @throws BIPolicyStoreException
     */
    default void abortSession() throws BIPolicyStoreException {
    	// Used instead of endSession to discard the session's changes; on a store without sessions
    	// it throws like startSession.
    	throw new RuntimeException("Aborting a session not supported by the underlying store!!!");
    }
}
