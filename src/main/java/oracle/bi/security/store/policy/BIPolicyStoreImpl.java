/*
 * Validates arguments for application-role, permission and permission-set operations and forwards
 * them to one BIPolicyStoreRepository, which is either file-based or database-backed depending on
 * the security configuration at construction. Most methods reject null or empty input by logging
 * at SEVERE and throwing BIPolicyStoreException with code "OBI-SEC-09100" before the repository is
 * touched. The role name "AuthenticatedUser" is matched ignoring case and short-circuited: adding
 * members to it returns a status code instead, and listing its members returns an empty page. Some
 * calls prepare data first: they wrap loose member objects as BIMemberEntry, give UUID-based names
 * to unnamed permissions and create those permissions before granting them, or build execution
 * options that fix whether indirect memberships count. The repository field is the only state the
 * methods share.
 */
package oracle.bi.security.store.policy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.bi.security.BIMemberType;
import oracle.bi.security.centaurus.BISecurityCapabilityMatrix.Capabilities;
import oracle.bi.security.config.SecurityConfiguration;
import oracle.bi.security.config.SecurityConfigurationFactory;
import oracle.bi.security.logging.SecurityLoggerFactory;
import oracle.bi.security.logging.SecurityLoggers;
import oracle.bi.security.model.BIApplicationRoleEntry;
import oracle.bi.security.model.BIEntry;
import oracle.bi.security.model.BIMemberEntry;
import oracle.bi.security.model.BIPermissionEntry;
import oracle.bi.security.model.BIPermissionSetEntry;
import oracle.bi.security.model.BIPrincipalGrant;
import oracle.bi.security.model.BIResource;
import oracle.bi.security.model.BIResourceType;
import oracle.bi.security.model.BIRoleCategory;
import oracle.bi.security.model.BISearchDescriptor;
import oracle.bi.security.model.BISearchOptions;
import oracle.bi.security.model.BISecurityContext;
import oracle.bi.security.model.BISecuritySearchResults;
import oracle.bi.security.model.BIUserEntry;
import oracle.bi.security.model.basic.AnonymousPermissionGrant;
import oracle.bi.security.model.basic.BasicMemberEntry;
import oracle.bi.security.model.basic.BasicPermissionEntry;
import oracle.bi.security.model.basic.BasicPrincipalGrant;
import oracle.bi.security.model.basic.BasicSearchDescriptor;
import oracle.bi.security.policy.BIInternalPolicyStore;
import oracle.bi.security.policy.BIPolicyStore;
import oracle.bi.security.policy.BIPolicyStore.MemberType;
import oracle.bi.security.policy.BIPolicyStoreException;
import oracle.bi.security.policy.BIPolicyStoreStatus;
import oracle.bi.security.policy.BIPolicyStoreStatusCode;
import oracle.bi.security.policy.PolicyStoreExecutionOptions;
import oracle.bi.util.StringUtils;

public final class BIPolicyStoreImpl implements BIInternalPolicyStore
{

    /**
     * One logger shared by all instances, so every failure in any instance is logged to the
     * policy-store logger.
     */
    private static Logger log = SecurityLoggerFactory.getLogger(SecurityLoggers.POLICY_STORE_LOGGER);
    
    /**
     * Set once in the constructor and not reassigned anywhere in this class, so every delegating
     * method talks to the same repository instance and session.
     */
    private BIPolicyStoreRepository policyStore;

    /**
     * Reads the configuration on each call and builds a new repository each time, so calling this
     * outside the constructor would replace the repository and any session it holds.
     */
    private BIPolicyStoreRepository getBIPolicyStoreRepository(final BISecurityContext securityContext) throws BIPolicyStoreException
    {
        SecurityConfiguration config = SecurityConfigurationFactory.getSecurityConfigurationInstance();
        if (config.isBIPolicyStoreFileBased())
        {
            return new BIFilePolicyRepository(securityContext);
        }
        return new BIDBPolicyRepository(securityContext);
    }

    /**
     * Any BIPolicyStoreException raised while the repository is built propagates, and no instance
     * is created.
     */
    public BIPolicyStoreImpl(final BISecurityContext securityContext) throws BIPolicyStoreException
    {
        policyStore = getBIPolicyStoreRepository(securityContext);
    }

    /**
     * The session calls forward directly and keep no state here; the capability matrix reports
     * session support only for the database repository.
     */
    @Override
    public String startSession() throws BIPolicyStoreException
    {
        return policyStore.startSession();
    }

    @Override
    public void endSession() throws BIPolicyStoreException
    {
        policyStore.endSession();

    }

    @Override
    public void abortSession() throws BIPolicyStoreException
    {
        policyStore.abortSession();
    }

    /**
     * The status code is set by updateOperationStatusCode with the number of members the caller
     * passed in, not the size of the converted set. If the set merges duplicate members, the two
     * numbers can differ.
     */
    @Override
    public BIPolicyStoreStatus addApplicationRoleMembers(String appRoleName, Collection members) throws BIPolicyStoreException
    {
        log.log(Level.FINE, "Adding direct role members for application role " + appRoleName);
        BIPolicyStoreStatus status;
        if (StringUtils.isEmpty(appRoleName) || members == null || members.isEmpty())
        {
            log.log(Level.SEVERE, "Add direct members to role failed - check if you have supplied valid input");
            throw new BIPolicyStoreException("OBI-SEC-09100");
        }
        // The name is compared ignoring case, so "authenticateduser" is refused in the same way.
        // The refusal is reported through the status code rather than an exception, and the
        // repository is not called.
        if (!StringUtils.isEmpty(appRoleName) && appRoleName.equalsIgnoreCase("AuthenticatedUser"))
        {
            status = new BIPolicyStoreStatus();
            status.setOperationStatusCode(BIPolicyStoreStatusCode.CANNOT_ADD_MEMBERS_TO_AUTH_ROLE);
            return status;
        }
        // Conversion throws if any member is neither a BIEntry nor a BIMemberEntry, so a mixed
        // collection adds no members at all.
        Set<BIMemberEntry> memberEntries = getMemberEntries(members);
        status = policyStore.addAppRoleMembers(appRoleName, memberEntries);
        status.updateOperationStatusCode(members.size());
        return status;
    }

    /**
     * Only the name is checked; executionOptions is passed through as given, including null.
     */
    @Override
    public BIApplicationRoleEntry getAppRoleByName(String appRoleName, PolicyStoreExecutionOptions executionOptions) throws BIPolicyStoreException
    {
        if (StringUtils.isEmpty(appRoleName))
        {
            throw new BIPolicyStoreException("OBI-SEC-09100");
        }
        return policyStore.getAppRoleByName(appRoleName, executionOptions);
    }

    /**
     * Looks up roles through the principal-based search with a single user principal and an empty
     * BasicSearchDescriptor. Whether indirectly granted roles are included depends on the caller's
     * executionOptions.
     */
    @Override
    public BISecuritySearchResults<BIApplicationRoleEntry> getApplicationRolesForUser(String userName, PolicyStoreExecutionOptions executionOptions, BISearchOptions searchOptions) throws BIPolicyStoreException
    {
        if (StringUtils.isEmpty(userName))
        {
            log.log(Level.SEVERE, "Get application roles for user failed - check if you have supplied valid input");
            throw new BIPolicyStoreException("OBI-SEC-09100");
        }
        BISecuritySearchResults<BIApplicationRoleEntry> results = policyStore.getGrantedAppRolesForPrincipals(Collections.singleton(userName), BIMemberType.UserEntry, new BasicSearchDescriptor(), executionOptions, searchOptions);
        return results;
    }

    /**
     * The caller supplies the user's group names and app role names already resolved, and the
     * repository combines them with the user name. Only the user name is validated; the lists go
     * through unchanged.
     */
    public Collection<BIApplicationRoleEntry> getApplicationRolesForUser(String userName, List<String> userGroups, List<String> userIDCSAppRoles) throws BIPolicyStoreException
    {
        if (StringUtils.isEmpty(userName))
        {
            log.log(Level.SEVERE, "Get application roles for user failed - check if you have supplied valid input");
            throw new BIPolicyStoreException("OBI-SEC-09100");
        }
        Set<BIApplicationRoleEntry> roles = policyStore.getUserRoles(userName, userGroups, userIDCSAppRoles);
        return roles;
    }

    /**
     * includeIndirects is forced to true, so the result also holds roles reached through
     * intermediate roles, and the caller cannot ask for direct grants only.
     */
    @Override
    public BISecuritySearchResults<BIApplicationRoleEntry> getGrantedRolesForAppRole(String appRole, BISearchOptions searchOptions) throws BIPolicyStoreException
    {
        if (StringUtils.isEmpty(appRole))
        {
            log.log(Level.SEVERE, "Get application roles for role failed - check if you have supplied valid input");
            throw new BIPolicyStoreException("OBI-SEC-09100");
        }
        PolicyStoreExecutionOptions executionOptions = new PolicyStoreExecutionOptions.PolicyStoreExecutionOptionsBuilder().setIncludeIndirects(true).build();
        BISecuritySearchResults<BIApplicationRoleEntry> results = policyStore.getGrantedAppRolesForPrincipals(Collections.singleton(appRole), BIMemberType.AppRoleEntry, new BasicSearchDescriptor(), executionOptions, searchOptions);
        return results;
    }

    @Override
    public Collection<BIPermissionEntry> getPermissionsForAppRoles(final Collection<String> appRoleNames) throws BIPolicyStoreException
    {
        if (appRoleNames == null || appRoleNames.isEmpty())
        {
            log.log(Level.SEVERE, "Get permissions for application roles failed - check if you have supplied valid input");
            throw new BIPolicyStoreException("OBI-SEC-09100");
        }
        return policyStore.getAppRolePermissions(appRoleNames);
    }

    /**
     * Only appRoleNames is validated and forwarded. The descriptor, execution options and search
     * options have no effect on the repository call.
     */
    @Override
    public Collection<BIPermissionSetEntry> getPermissionSetsForAppRoles(final Collection<String> appRoleNames, BISearchDescriptor descriptor, PolicyStoreExecutionOptions executionOptions, BISearchOptions options) throws BIPolicyStoreException
    {
        if (appRoleNames == null || appRoleNames.isEmpty())
        {
            log.log(Level.SEVERE, "Get permissions for application roles failed - check if you have supplied valid input");
            throw new BIPolicyStoreException("OBI-SEC-09100");
        }
        return policyStore.getAppRolePermissionSets(appRoleNames);
    }

    /**
     * Grants are forwarded unchanged. Unlike addPermissionsToAppRole, anonymous grants are not
     * turned into named permissions here.
     */
    @Override
    public BIPolicyStoreStatus addPermissionSetsToAppRole(String appRoleName, final Collection<BIPrincipalGrant> permissionSetGrants) throws BIPolicyStoreException
    {
        if (StringUtils.isEmpty(appRoleName) || permissionSetGrants == null || permissionSetGrants.isEmpty())
        {
            log.log(Level.SEVERE, "Add permission sets to application role failed - check if you have supplied valid input");
            throw new BIPolicyStoreException("OBI-SEC-09100");
        }
        BIPolicyStoreStatus status = policyStore.addGrantsToApplicationRole(appRoleName, permissionSetGrants);
        return status;
    }

    /**
     * Mirror of addPermissionSetsToAppRole; the same emptiness rules apply and the grants are
     * forwarded unchanged.
     */
    @Override
    public BIPolicyStoreStatus deletePermissionSetsFromAppRole(String approleName, Collection<BIPrincipalGrant> permissionSetGrants) throws BIPolicyStoreException
    {
        if (StringUtils.isEmpty(approleName) || permissionSetGrants == null || permissionSetGrants.isEmpty())
        {
            log.log(Level.SEVERE, "Add permission sets to application role failed - check if you have supplied valid input");
            throw new BIPolicyStoreException("OBI-SEC-09100");
        }
        BIPolicyStoreStatus status = policyStore.removeGrantsFromApplicationRole(approleName, permissionSetGrants);
        return status;
    }

    /**
     * Forces indirect membership on and default search options. The items are copied into a new
     * ArrayList, so the caller gets a mutable list separate from the search results.
     */
    @Override
    public List<BIUserEntry> getUsersWithAppRole(BISearchDescriptor descriptor) throws BIPolicyStoreException
    {
        PolicyStoreExecutionOptions executionOptions = new PolicyStoreExecutionOptions.PolicyStoreExecutionOptionsBuilder().setIncludeIndirects(true).build();
        return new ArrayList<BIUserEntry>(getUsersWithAppRoles(descriptor, executionOptions, new BISearchOptions()).getItems());
    }

    /**
     * Pass-through with no validation; null checks, if any, are left to the repository.
     */
    @Override
    public BISecuritySearchResults<BIUserEntry> getUsersWithAppRoles(BISearchDescriptor descriptor, PolicyStoreExecutionOptions executionOptions, BISearchOptions searchOptions) throws BIPolicyStoreException
    {
        BISecuritySearchResults<BIUserEntry> users = policyStore.searchUsersForAppRole(descriptor, executionOptions, searchOptions);
        return users;
    }

    /**
     * Routes through getApplicationRolesForUser with includeIndirects false, so the empty-name
     * check and the principal search are shared with the indirect variant.
     */
    @Override
    public Collection<BIApplicationRoleEntry> getDirectAppRolesForUser(String userName) throws BIPolicyStoreException
    {
        PolicyStoreExecutionOptions executionOptions = new PolicyStoreExecutionOptions.PolicyStoreExecutionOptionsBuilder().setIncludeIndirects(false).build();
        return getApplicationRolesForUser(userName, executionOptions, new BISearchOptions()).getItems();
    }

    /**
     * Restricts member types to application roles only. The unchecked generic result is copied
     * into a list of BIApplicationRoleEntry.
     */
    @Override
    public List<BIApplicationRoleEntry> getDirectAppRoleMembersForAppRole(String appRoleName) throws BIPolicyStoreException
    {
        return new ArrayList<BIApplicationRoleEntry>(getDirectAppRoleMembers(Collections.singleton(BIPolicyStore.MemberType.AppRoleEntry), appRoleName, new BISearchOptions()));
    }

    /**
     * Builds direct-only execution options and returns only the items, dropping count and paging
     * information from the results.
     */
    @Override
    public <T extends BIEntry> Collection<T> getDirectAppRoleMembers(Set<BIPolicyStore.MemberType> types, String appRoleName, BISearchOptions options) throws BIPolicyStoreException
    {
        PolicyStoreExecutionOptions executionOptions = new PolicyStoreExecutionOptions.PolicyStoreExecutionOptionsBuilder().setIncludeIndirects(false).build();
        BISecuritySearchResults<T> appRoleMembers = getAppRoleMembers(types, appRoleName, executionOptions, options);
        return appRoleMembers.getItems();

    }

    /**
     * Requires a non-empty role name and at least one member type. The "AuthenticatedUser" branch
     * reads options.getStartIndex(), so a null options argument raises NullPointerException there.
     */
    @Override
    public <T extends BIEntry> BISecuritySearchResults<T> getAppRoleMembers(Set<BIPolicyStore.MemberType> types, String appRoleName, PolicyStoreExecutionOptions executionOptions, BISearchOptions options) throws BIPolicyStoreException
    {
        if (StringUtils.isEmpty(appRoleName) || types == null || types.isEmpty())
        {
            log.log(Level.SEVERE, "Get application role members failed - check if you have supplied valid input");
            throw new BIPolicyStoreException("OBI-SEC-09100");
        }
        // The repository is never queried for this role. The caller gets an empty page with count
        // 0, total 0 and limit -1, and the offset echoes the requested start index.
        if (appRoleName.equalsIgnoreCase("AuthenticatedUser"))
        {
            BISecuritySearchResults<T> results = new BISecuritySearchResults.BISecuritySearchResultsBuilder<T>()
                    .setItems(Collections.EMPTY_LIST)
                    .setCount(0)
                    .setLimit(-1)
                    .setOffset(options.getStartIndex())
                    .setTotalResult(0)
                    .build();
            return results;
        }
        // Wraps the single role name in a set and searches with an empty BasicSearchDescriptor, so
        // only the role name and the options filter the members.
        BISecuritySearchResults<T> members = policyStore.getAppRolesMembers(types, Collections.singleton(appRoleName), new BasicSearchDescriptor(), executionOptions, options);
        return members;
    }

    /**
     * Passes null for both execution options and search options, so the repository must accept
     * nulls for them.
     */
    @Override
    public List<BIApplicationRoleEntry> searchAppRoles(final BISearchDescriptor descriptor) throws BIPolicyStoreException
    {
        return new ArrayList<BIApplicationRoleEntry>(searchAppRoles(descriptor, null, null).getItems());
    }

    /**
     * Passes null execution options and copies the items into a fresh list.
     */
    @Override
    public List<BIApplicationRoleEntry> searchAppRoles(final BISearchDescriptor descriptor, BISearchOptions options) throws BIPolicyStoreException
    {
        return new ArrayList<BIApplicationRoleEntry>(searchAppRoles(descriptor, null, options).getItems());
    }

    /**
     * No validation; the descriptor and options, including nulls, go straight to the repository.
     */
    @Override
    public BISecuritySearchResults<BIApplicationRoleEntry> searchAppRoles(final BISearchDescriptor descriptor, PolicyStoreExecutionOptions executionOptions, BISearchOptions options) throws BIPolicyStoreException
    {
        BISecuritySearchResults<BIApplicationRoleEntry> roles = policyStore.searchAppRoles(descriptor, executionOptions, options);
        return roles;
    }

    @Override
    public BIPolicyStoreStatus createApplicationRoles(final Collection<? extends BIApplicationRoleEntry> roles) throws BIPolicyStoreException
    {
        if (roles == null || roles.isEmpty())
        {
            log.log(Level.SEVERE, "Create roles failed - check if you have supplied valid input");
            throw new BIPolicyStoreException("OBI-SEC-09100");
        }
        BIPolicyStoreStatus status = policyStore.createAppRoles(roles);
        return status;
    }

    @Override
    public BIPolicyStoreStatus updateApplicationRoles(final Collection<? extends BIApplicationRoleEntry> roles) throws BIPolicyStoreException
    {
        return null;
    }

    /**
     * Roles are deleted by name. The collection is only checked for null and emptiness, not for
     * empty strings inside it.
     */
    @Override
    public BIPolicyStoreStatus deleteApplicationRoles(final Collection<String> roles) throws BIPolicyStoreException
    {
        if (roles == null || roles.isEmpty())
        {
            log.log(Level.SEVERE, "Delete roles failed - check if you have supplied valid input");
            throw new BIPolicyStoreException("OBI-SEC-09100");
        }
        BIPolicyStoreStatus status = policyStore.deleteAppRoles(roles);
        return status;
    }

    /**
     * Same conversion and status-count rule as addApplicationRoleMembers, but there is no
     * "AuthenticatedUser" check, so that name is passed to the repository.
     */
    @Override
    public BIPolicyStoreStatus deleteApplicationRoleMembers(String appRoleName, Collection members) throws BIPolicyStoreException
    {
        BIPolicyStoreStatus status;
        log.log(Level.FINE, "Deleting direct role members for application role " + appRoleName);
        if (StringUtils.isEmpty(appRoleName) || members == null || members.isEmpty())
        {
            log.log(Level.SEVERE, "Delete direct members to role failed - check if you have supplied valid input");
            throw new BIPolicyStoreException("OBI-SEC-09100");
        }
        Set<BIMemberEntry> memberEntries = getMemberEntries(members);
        status = policyStore.deleteAppRoleMembers(appRoleName, memberEntries);
        status.updateOperationStatusCode(members.size());
        return status;
    }

    /**
     * Only the search options reach the repository; the descriptor and execution options do not
     * filter the result.
     */
    @Override
    public BISecuritySearchResults<BIPermissionSetEntry> searchPermissionSets(BISearchDescriptor descriptor, PolicyStoreExecutionOptions executionOptions, BISearchOptions options) throws BIPolicyStoreException
    {
        return policyStore.searchPermissionSets(options);
    }

    /**
     * Like the other create methods below, this only rejects a null or empty collection before the
     * repository call; the individual entries are not inspected.
     */
    @Override
    public BIPolicyStoreStatus createResourceTypes(Collection<BIResourceType> resourceTypes) throws BIPolicyStoreException
    {
        if (resourceTypes == null || resourceTypes.isEmpty())
        {
            log.log(Level.SEVERE, "Create resource types failed - check if you have supplied valid input");
            throw new BIPolicyStoreException("OBI-SEC-09100");
        }
        BIPolicyStoreStatus status = policyStore.createResourceTypes(resourceTypes);
        return status;
    }

    @Override
    public BIPolicyStoreStatus createResources(final Collection<BIResource> resources) throws BIPolicyStoreException
    {
        if (resources == null || resources.isEmpty())
        {
            log.log(Level.SEVERE, "Create resources failed - check if you have supplied valid input");
            throw new BIPolicyStoreException("OBI-SEC-09100");
        }
        BIPolicyStoreStatus status = policyStore.createResources(resources);
        return status;
    }

    @Override
    public BIPolicyStoreStatus createPermissions(final Collection<BIPermissionEntry> permissions) throws BIPolicyStoreException
    {
        if (permissions == null || permissions.isEmpty())
        {
            log.log(Level.SEVERE, "Create permissions failed - check if you have supplied valid input");
            throw new BIPolicyStoreException("OBI-SEC-09100");
        }
        BIPolicyStoreStatus status = policyStore.createPermissions(permissions);
        return status;
    }

    @Override
    public BIPolicyStoreStatus createPermissionSets(final Collection<BIPermissionSetEntry> permissionSets) throws BIPolicyStoreException
    {
        if (permissionSets == null || permissionSets.isEmpty())
        {
            log.log(Level.SEVERE, "Create permission sets failed - check if you have supplied valid input");
            throw new BIPolicyStoreException("OBI-SEC-09100");
        }
        BIPolicyStoreStatus status = policyStore.createPermissionSets(permissionSets);
        return status;
    }
    
    /**
     * Permissions without a name but with both a resource and actions are named here and created
     * before the whole collection is added to the set. The name is written into the caller's own
     * objects, so callers see the generated names afterwards.
     */
    @Override
    public BIPolicyStoreStatus addPermissionsToPermissionSet(final String permissionSet, final Collection<BIPermissionEntry> permissions) throws BIPolicyStoreException
    {
        if (StringUtils.isEmpty(permissionSet) || permissions == null || permissions.isEmpty())
        {
            log.log(Level.SEVERE, "Add permissions to permission set failed - check if you have supplied valid input");
            throw new BIPolicyStoreException("OBI-SEC-09100");
        }
        Iterator<BIPermissionEntry> itr = permissions.iterator();
        Set<BIPermissionEntry> permissionsToBeCreated = new HashSet();
        while (itr.hasNext())
        {
            BIPermissionEntry permission = itr.next();
            // Example: name "" with resource "r" and actions "read" is named and created. Name ""
            // with an empty resource is left unnamed and is passed on as given. The cast requires
            // such entries to be BasicPermissionEntry; any other implementation raises
            // ClassCastException.
            if (StringUtils.isEmpty(permission.getName()) && (!StringUtils.isEmpty(permission.getResourceName()) && !StringUtils.isEmpty(permission.getActions())) )
            {
                String name = generateUniquePermissionName();
                ((BasicPermissionEntry)permission).setName(name);
                permissionsToBeCreated.add(permission);
            }
        }
        // Creation runs first so the set refers to permissions that already exist. If creation
        // throws, addPermissionsToPermissionSet is never reached.
        if (!permissionsToBeCreated.isEmpty())
            policyStore.createPermissions(permissionsToBeCreated);
        BIPolicyStoreStatus status = policyStore.addPermissionsToPermissionSet(permissionSet, permissions);
        return status;
    }

    /**
     * Each AnonymousPermissionGrant, which carries a resource and actions but no permission, gets
     * a newly named BasicPermissionEntry. Its grant name is set to that name through a cast to
     * BasicPrincipalGrant, so the caller's grant objects are changed and then refer to the new
     * permission.
     */
    @Override
    public BIPolicyStoreStatus addPermissionsToAppRole(final String appRoleName, final Collection<BIPrincipalGrant> permissionGrants) throws BIPolicyStoreException
    {
        if (StringUtils.isEmpty(appRoleName) || permissionGrants == null || permissionGrants.isEmpty())
        {
            log.log(Level.SEVERE, "Add permissions to application role failed - check if you have supplied valid input");
            throw new BIPolicyStoreException("OBI-SEC-09100");
        }
        Iterator<BIPrincipalGrant> itr = permissionGrants.iterator();
        Set<BIPermissionEntry> permissions = new HashSet();
        while (itr.hasNext())
        {
            BIPrincipalGrant grant = itr.next();
            if (grant instanceof AnonymousPermissionGrant)
            {
                String name = generateUniquePermissionName();
                BasicPermissionEntry entry = new BasicPermissionEntry();
                entry.setName(name);
                entry.setResourceName(((AnonymousPermissionGrant) grant).getResource());
                entry.setActions(((AnonymousPermissionGrant) grant).getActions());
                permissions.add(entry);
                ((BasicPrincipalGrant) grant).setGrantName(name);
            }
        }
        // The new permissions are created before the grants are added so that each grant name
        // refers to an existing permission. Other grant types are passed through untouched.
        if (!permissions.isEmpty())
            policyStore.createPermissions(permissions);
        BIPolicyStoreStatus status = policyStore.addGrantsToApplicationRole(appRoleName, permissionGrants);
        return status;
    }

    private String generateUniquePermissionName() throws BIPolicyStoreException
    { 
        UUID uuid = UUID.randomUUID();
        String name = "AutoGeneratedPermissionName:" + uuid.toString();
        return name;
    }
    
    /**
     * A BIEntry is wrapped in a BasicMemberEntry, and a BIMemberEntry is used as is. The BIEntry
     * test comes first, so an object implementing both is wrapped. A null element or any other
     * type stops the loop and causes a throw, so no partial set is returned.
     */
    private Set<BIMemberEntry> getMemberEntries(Collection members) throws BIPolicyStoreException
    {
        Set<BIMemberEntry> memberEntries = new HashSet<BIMemberEntry>(members.size());
        boolean containsUnknown = false;
        for (Object member : members)
        {
            if (member instanceof BIEntry)
            {
                memberEntries.add(new BasicMemberEntry((BIEntry) member));
                continue;
            }
            if (member instanceof BIMemberEntry)
            {
                memberEntries.add((BIMemberEntry) member);
                continue;
            }
            containsUnknown = true;
            break;
        }
        if (containsUnknown)
        {
            log.log(Level.SEVERE, "Delete direct members to role failed - check if you have supplied valid input");
            throw new BIPolicyStoreException("OBI-SEC-09100");
        }
        return memberEntries;
    }

    @Override
    public void setPolicyStoreContextAppId()
    {
    }

    @Override
    public void clearCache()
    {
    }

    /**
     * A new map is built on each call with every listed capability set to true.
     * POLICY_STORE_SESSION is added only for the database repository, so for file-based storage
     * the key is absent rather than false.
     */
    @Override
    public Map<Capabilities, Boolean> getAppRolesCapabilitiesMatrix()
    {
        Map<Capabilities, Boolean> appRoleCapabilities = new HashMap<Capabilities, Boolean>();
        appRoleCapabilities.put(Capabilities.SEARCH, true);
        appRoleCapabilities.put(Capabilities.SEARCH_MEMBERSHIP, true);
        appRoleCapabilities.put(Capabilities.PAGINATION, true);
        appRoleCapabilities.put(Capabilities.PAGINATION_MEMBERSHIP, true);
        appRoleCapabilities.put(Capabilities.SORT_BY_NAME, true);
        appRoleCapabilities.put(Capabilities.SORT_BY_DESCRIPTION, true);
        appRoleCapabilities.put(Capabilities.SORT_BY_DISPLAYNAME, true);
        appRoleCapabilities.put(Capabilities.SORT_MEMBERSHIPS_BY_NAME, true);
        appRoleCapabilities.put(Capabilities.SORT_MEMBERSHIPS_BY_DESCRIPTION, true);
        appRoleCapabilities.put(Capabilities.SORT_MEMBERSHIPS_BY_DISPLAYNAME, true);
        appRoleCapabilities.put(Capabilities.INCLUDE_INDIRECTS, true);
        appRoleCapabilities.put(Capabilities.CREATE_UPDATE_DELETE, true);
        if (policyStore instanceof BIDBPolicyRepository)
            appRoleCapabilities.put(Capabilities.POLICY_STORE_SESSION, true);
        return appRoleCapabilities;
    }

    @Override
    public BIPolicyStoreStatus createRoleCategories(Collection<BIRoleCategory> roleCategories) throws BIPolicyStoreException
    {
        return null;
    }

    @Override
    public Set<BIRoleCategory> getRolesCategories()
    {
        return null;
    }

    @Override
    public BIRoleCategory getRoleCategory(BISearchDescriptor descriptor)
    {
        return null;
    }

    @Override
    public BIPolicyStoreStatus deleteRoleCategory(BISearchDescriptor descriptor) throws BIPolicyStoreException
    {
        return null;
    }

    /**
     * Needs at least one principal name and a principal type. The search descriptor and both
     * option objects are forwarded unchanged.
     */
    @Override
    public BISecuritySearchResults<BIApplicationRoleEntry> getGrantedAppRolesForPrincipals(Collection<String> principals, BIMemberType principalType, BISearchDescriptor searchDescriptor, PolicyStoreExecutionOptions executionOptions, BISearchOptions searchOptions) throws BIPolicyStoreException
    {
        if (principals == null || principals.isEmpty() || principalType == null)
        {
            log.log(Level.SEVERE, "Get granted application roles for principals failed - check if you have supplied valid input");
            throw new BIPolicyStoreException("OBI-SEC-09100");
        }
        BISecuritySearchResults<BIApplicationRoleEntry> results = policyStore.getGrantedAppRolesForPrincipals(principals, principalType, searchDescriptor, executionOptions, searchOptions);
        return results;
    }

    /**
     * executionOptions must be non-null, because its principal types decide which member types are
     * searched.
     */
    @Override
    public <T extends BIEntry> BISecuritySearchResults<T> getAppRolesMembers(Collection<String> appRoleNames, BISearchDescriptor searchDescriptor, BISearchOptions options, PolicyStoreExecutionOptions executionOptions) throws BIPolicyStoreException
    {
        if (appRoleNames == null || appRoleNames.isEmpty())
        {
            log.log(Level.SEVERE, "Get application roles members failed - check if you have supplied valid input");
            throw new BIPolicyStoreException("OBI-SEC-09100");
        }
        // The short-circuit applies only when "AuthenticatedUser" is the sole name. For
        // ["AuthenticatedUser", "BIAuthor"], both names go to the repository.
        if (appRoleNames.size() == 1 && appRoleNames.stream().findFirst().get().equalsIgnoreCase("AuthenticatedUser"))
        {
            BISecuritySearchResults<T> results = new BISecuritySearchResults.BISecuritySearchResultsBuilder<T>()
                    .setItems(Collections.EMPTY_LIST)
                    .setCount(0)
                    .setLimit(-1)
                    .setOffset(options.getStartIndex())
                    .setTotalResult(0)
                    .build();
            return results;
        }
        // Each BIMemberType is mapped to the MemberType constant with the same name. A type whose
        // name has no MemberType counterpart makes valueOf throw IllegalArgumentException, and an
        // empty principal-type list yields an empty member-type set.
        Set<MemberType> memberTypes = new HashSet<MemberType>();
        for (BIMemberType type : executionOptions.getPrincipalTypes())
        {
            memberTypes.add(MemberType.valueOf(type.name()));
        }
        BISecuritySearchResults<T> members = policyStore.getAppRolesMembers(memberTypes, appRoleNames, searchDescriptor, executionOptions, options);
        return members;
    }
}
