/*
 * Declares the operations a BI policy store backend offers for application roles: finding a user's
 * roles, reading the permissions and permission sets attached to roles, searching and editing
 * roles and their members, and managing principal grants. Implementations must supply the role,
 * member, search and grant-removal methods. Creating resource types, resources, permissions and
 * permission sets, adding grants, and session control are optional; by default they throw an
 * unchecked RuntimeException. A caller that catches only BIPolicyStoreException therefore does not
 * catch the unsupported case from a store that keeps those defaults.
 */
package oracle.bi.security.store.policy;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import oracle.bi.security.BIMemberType;
import oracle.bi.security.model.BIApplicationRoleEntry;
import oracle.bi.security.model.BIEntry;
import oracle.bi.security.model.BIMemberEntry;
import oracle.bi.security.model.BIPermissionEntry;
import oracle.bi.security.model.BIPermissionSetEntry;
import oracle.bi.security.model.BIPrincipalGrant;
import oracle.bi.security.model.BIResource;
import oracle.bi.security.model.BIResourceType;
import oracle.bi.security.model.BISearchDescriptor;
import oracle.bi.security.model.BISearchOptions;
import oracle.bi.security.model.BISecuritySearchResults;
import oracle.bi.security.model.BIUserEntry;
import oracle.bi.security.policy.BIPolicyStore;
import oracle.bi.security.policy.BIPolicyStoreException;
import oracle.bi.security.policy.BIPolicyStoreStatus;
import oracle.bi.security.policy.PolicyStoreExecutionOptions;

/**
 * Package-private, so only types in this package can implement it or call it through this type.
 */
interface BIPolicyStoreRepository {
    
    /**
     * Finds a user's roles from the user name together with the supplied group names and role
     * values, and returns them as a Set.
     */
    public Set<BIApplicationRoleEntry> getUserRoles(String userName, List<String> groups, List<String> roleValues) throws BIPolicyStoreException;
    
    /**
     * Accepts several role names in one call and returns one flat collection, with no grouping by
     * role.
     */
    public Collection<BIPermissionEntry> getAppRolePermissions(Collection<String>  appRoleName) throws BIPolicyStoreException;
    
    public Collection<BIPermissionSetEntry> getAppRolePermissionSets(Collection<String>  appRoleName) throws BIPolicyStoreException;
    
    /**
     * Search methods take a descriptor saying what to match, execution options (named
     * termsOfService here) and search options.
     */
    public BISecuritySearchResults<BIApplicationRoleEntry> searchAppRoles(BISearchDescriptor searchDescriptor, PolicyStoreExecutionOptions termsOfService, BISearchOptions searchOptions)
                                                                          throws BIPolicyStoreException;
    
    public BIPolicyStoreStatus createAppRoles(Collection<? extends BIApplicationRoleEntry> entries) throws BIPolicyStoreException;
    
    public BIPolicyStoreStatus deleteAppRoles(Collection<String> appRoleNames) throws BIPolicyStoreException;
    
    /**
     * Takes a single role name String, despite the plural parameter name, and members of any
     * BIMemberEntry subtype.
     */
    public BIPolicyStoreStatus addAppRoleMembers(String appRoleNames, Collection< ? extends BIMemberEntry> memberNames) throws BIPolicyStoreException;
    
    public BIPolicyStoreStatus deleteAppRoleMembers(String appRoleNames, Collection< ? extends BIMemberEntry> memberNames) throws BIPolicyStoreException;
    
    public BISecuritySearchResults<BIApplicationRoleEntry> getGrantedAppRolesForPrincipals(Collection<String> memNames, BIMemberType type, BISearchDescriptor searchDescriptor, PolicyStoreExecutionOptions termsOfService, BISearchOptions searchOptions) throws BIPolicyStoreException;
   
    public BIPolicyStoreStatus removeGrantsFromApplicationRole(String appRoleName, Collection<BIPrincipalGrant> principalGrant) throws BIPolicyStoreException;
    
    public BISecuritySearchResults<BIUserEntry> searchUsersForAppRole(BISearchDescriptor searchDescriptor, PolicyStoreExecutionOptions termsOfService, BISearchOptions searchOptions) throws BIPolicyStoreException;
    
    /**
     * The caller chooses the result entry type T, and the types set names the member kinds
     * requested.
     */
    public <T extends BIEntry> BISecuritySearchResults<T> getAppRolesMembers(Set<BIPolicyStore.MemberType> types, Collection<String> appRoleName, BISearchDescriptor searchDescriptor, PolicyStoreExecutionOptions termsOfService, BISearchOptions searchOptions) throws BIPolicyStoreException;
    
    public BIApplicationRoleEntry getAppRoleByName(String appRoleName, PolicyStoreExecutionOptions termsOfService)  throws BIPolicyStoreException;
    
    /**
     * Unlike the other abstract methods, it declares no checked exception, so an implementation
     * can report a failure only through an unchecked exception.
     */
    public BISecuritySearchResults<BIPermissionSetEntry> searchPermissionSets(final BISearchOptions searchOptions);
    
    /**
     * Each default from here on throws RuntimeException rather than the declared
     * BIPolicyStoreException. A store must override a method to support that operation.
     */
    public default BIPolicyStoreStatus  createResourceTypes(Collection<BIResourceType> resourceTypes) throws BIPolicyStoreException {
        throw new RuntimeException("Create Resource types not supported by the underlying store!!!");
    }
    
    public default BIPolicyStoreStatus createResources(Collection<BIResource> resources) throws BIPolicyStoreException {
        throw new RuntimeException("Create Resources not supported by the underlying store!!!");
    }
    
    
    public default BIPolicyStoreStatus createPermissions(Collection<BIPermissionEntry> permissions) throws BIPolicyStoreException {
        throw new RuntimeException("Create Permissions not supported by the underlying store!!!");
    }
    
    public default BIPolicyStoreStatus createPermissionSets(Collection<BIPermissionSetEntry> permissionSets)
            throws BIPolicyStoreException {
        throw new RuntimeException("Create Permission sets not supported by the underlying store!!!");
    }
    
    public default BIPolicyStoreStatus addPermissionsToPermissionSet(String permissionSet, Collection<BIPermissionEntry> permissions) throws BIPolicyStoreException {
        throw new RuntimeException("Add permissions to permission set not supported by the underlying store!!!");
    }
   
    public default BIPolicyStoreStatus addGrantsToApplicationRole(String appRoleName, Collection<BIPrincipalGrant> grants) throws BIPolicyStoreException {
        throw new RuntimeException("Add grants to application role not supported by the underlying store!!!");
    }
    
    /**
     * A store that supports sessions needs to override all three session methods, since any one
     * left as a default still throws.
     */
    public default String startSession() throws BIPolicyStoreException {
        throw new RuntimeException("Starting a session not supported by the underlying store!!!");
    }
    
    public default void  endSession() throws BIPolicyStoreException {
        throw new RuntimeException("Ending a session not supported by the underlying store!!!");
    }
    
    public default void  abortSession() throws BIPolicyStoreException {
        throw new RuntimeException("Aborting a session not supported by the underlying store!!!");
    }
}
