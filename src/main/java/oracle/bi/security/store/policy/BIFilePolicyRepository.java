/*
 * Answers policy-store queries and changes from a file-based policy store chosen by the security
 * context's service instance key. Role membership, grants and role lookups come from that store's
 * role-to-member map. Users and groups named as members are turned into full entries by calling
 * the identity store built from the same context. Nested application roles are followed to any
 * depth, with a visited set or a grow-while-iterating list so cycles end. Lists returned to
 * callers go through one sorting and paging step, and the write operations hand their arguments to
 * the store unchanged.
 */
package oracle.bi.security.store.policy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.bi.security.BIMemberType;
import oracle.bi.security.identity.BIIdentityStore;
import oracle.bi.security.identity.BIIdentityStoreException;
import oracle.bi.security.identity.BIIdentityStoreFactory;
import oracle.bi.security.identity.IdentityStoreExecutionOptions;
import oracle.bi.security.logging.SecurityLoggerFactory;
import oracle.bi.security.logging.SecurityLoggers;
import oracle.bi.security.model.BIApplicationRoleEntry;
import oracle.bi.security.model.BIEntry;
import oracle.bi.security.model.BIGroupEntry;
import oracle.bi.security.model.BIMemberEntry;
import oracle.bi.security.model.BIPermissionEntry;
import oracle.bi.security.model.BIPermissionSetEntry;
import oracle.bi.security.model.BIPrincipalGrant;
import oracle.bi.security.model.BISearchAttribute;
import oracle.bi.security.model.BISearchDescriptor;
import oracle.bi.security.model.BISearchOptions;
import oracle.bi.security.model.BISecurityContext;
import oracle.bi.security.model.BISecuritySearchResults;
import oracle.bi.security.model.BIUserEntry;
import oracle.bi.security.model.basic.BasicApplicationRoleEntry;
import oracle.bi.security.model.basic.BasicAuthenticatedRoleEntry;
import oracle.bi.security.model.basic.BasicGroupEntry;
import oracle.bi.security.model.basic.BasicSearchDescriptor;
import oracle.bi.security.model.basic.BasicUserEntry;
import oracle.bi.security.policy.BIPolicyStore.MemberType;
import oracle.bi.security.policy.BIPolicyStoreException;
import oracle.bi.security.policy.BIPolicyStoreStatus;
import oracle.bi.security.policy.BIPolicyStoreStatusCode;
import oracle.bi.security.policy.PolicyStoreExecutionOptions;
import oracle.bi.security.policy.RoleNotFoundException;
import oracle.bi.security.store.policy.filebased.BIPermissionsRepository;
import oracle.bi.security.store.policy.filebased.BIPolicyStoreFileRepo;
import oracle.bi.util.BISecuritySearchUtils;
import oracle.bi.util.StringUtils;

final  class BIFilePolicyRepository implements  BIPolicyStoreRepository{

	/**
	 * One logger shared by every instance; member lookups that fail are logged here before being
	 * thrown or swallowed.
	 */
	private static Logger logger = SecurityLoggerFactory.getLogger(SecurityLoggers.POLICY_STORE_LOGGER);
	/**
	 * Kept so identity-store lookups for member users and groups use the same context as the
	 * policy store.
	 */
	private BISecurityContext securityContext;
	
	private BIPolicyStoreFileRepo policyStore;
	
	public BIFilePolicyRepository(BISecurityContext securityContext) throws BIPolicyStoreException {
		this.securityContext = securityContext;
		// Reads and writes below all go to this one store instance, selected by the service
		// instance key.
		this.policyStore = BIPolicyStoreFileRepo.getFileBasedPolicyStore(securityContext.getServiceInstanceKey());
	}
	
	/* (non-Javadoc)
	 * @see BIPolicyStoreRepository#getUserRoles(java.lang.String, java.util.List, java.util.List)
	 */
	@Override
	public Set<BIApplicationRoleEntry> getUserRoles(String userName,List<String> groupNames, List<String> idcsAppRoleNames) throws BIPolicyStoreException {
		// First pass, direct membership only: a user entry matches the user name ignoring case,
		// while a group entry must appear exactly, case included, in groupNames.
		Set<BIApplicationRoleEntry> userRoles = new HashSet<BIApplicationRoleEntry>();
		Map<String, Collection<BIMemberEntry>> members = policyStore.getAppRoleMemberMap();
		
		for(Map.Entry<String, Collection<BIMemberEntry>> memberEntry: members.entrySet()) {
			memberEntry.getValue().forEach(member -> {
				BIEntry entry = member.getMember();
				String name = entry.getName();
				
				if((entry instanceof BIUserEntry && name.equalsIgnoreCase(userName))
					|| (entry instanceof BIGroupEntry
							&& (groupNames!=null && groupNames.contains(name)))) {
					// A member map key with no matching role entry is skipped rather than failing
					// the call.
					BIApplicationRoleEntry appRole = policyStore.getAppRole(memberEntry.getKey());
					if (appRole != null) {
						userRoles.add(appRole);
					}
				}
			});
		}
		// A role that has a granted role as its member is granted too, through any depth of
		// nesting, as in the database repository.
		Set<String> roleNames = new HashSet<String>();
		// Names are lowercased so that nested member names, also lowercased, can be found in this
		// set.
		userRoles.forEach(role -> roleNames.add(role.getName().toLowerCase()));
		// Repeats whole passes until one adds no role; found starts at -1 so the first pass always
		// runs. Example: the user is in R1, R1 is a member of R2 and R2 of R3; a pass adds R2, and
		// R3 as well if R2 was added before R3's members were read, so a later pass catches
		// anything missed and the last pass adds nothing.
		for (int found = -1; found != roleNames.size();) {
			found = roleNames.size();
			members.forEach((appRoleName, appRoleMembers) -> appRoleMembers.forEach(member -> {
				if (MemberType.getMemberType(member.getMember()) == MemberType.AppRoleEntry
						&& roleNames.contains(member.getMember().getName().toLowerCase()) && roleNames.add(appRoleName)) {
					userRoles.add(policyStore.getAppRole(appRoleName));
				}
			}));
		}
		
		return userRoles;
	}

	/* (non-Javadoc)
	 * @see BIPolicyStoreRepository#getAppRolePermissions(java.util.Collection)
	 */
	@Override
	public Collection<BIPermissionEntry> getAppRolePermissions(Collection<String> appRoleNames)
			throws BIPolicyStoreException {
		// The HashSet unions the permissions of all named roles, dropping duplicates by equals;
		// roles without a grant add nothing.
		Set<BIPermissionEntry> permissions = new HashSet<BIPermissionEntry>();
		appRoleNames.forEach(appRoleName -> {
			PolicyStoreGrant appRoleGrant = policyStore.getAppRoleGrant(appRoleName);

			if (appRoleGrant != null) {
				permissions.addAll(appRoleGrant.getAppRolePermissions());
			}
		});

		return permissions;
	}

	/* (non-Javadoc)
	 * @see BIPolicyStoreRepository#getAppRolePermissionSets(java.util.Collection)
	 */
	@Override
	public Collection<BIPermissionSetEntry> getAppRolePermissionSets(Collection<String> appRoleNames)
			throws BIPolicyStoreException {
		Set<BIPermissionSetEntry> permissionSet = new HashSet<BIPermissionSetEntry>();
		appRoleNames.forEach(appRoleName -> {
			PolicyStoreGrant appRoleGrant = policyStore.getAppRoleGrant(appRoleName);

			if (appRoleGrant != null) {
				permissionSet.addAll(appRoleGrant.getAppRolePermissionSets());
			}
		});
		return permissionSet;

	}

	/* (non-Javadoc)
	 * @see BIPolicyStoreRepository#removeGrantsFromApplicationRole(java.lang.String, java.util.Collection)
	 */
	@Override
	public BIPolicyStoreStatus removeGrantsFromApplicationRole(String approleName,
			Collection<BIPrincipalGrant> permissionSetGrants) throws BIPolicyStoreException {
		return policyStore.removeGrantsFromApplicationRole(approleName, permissionSetGrants);
	}

	/* (non-Javadoc)
	 * @see BIPolicyStoreRepository#addGrantsToApplicationRole(java.lang.String, java.util.Collection)
	 */
	@Override
	public BIPolicyStoreStatus addGrantsToApplicationRole(String appRoleName, Collection<BIPrincipalGrant> grants)
			throws BIPolicyStoreException {
		return policyStore.addAppRoleGrant(appRoleName, grants);
	}

	/**
	 * Returns the direct members of each named role, limited to the requested member types. Role
	 * members become new BasicApplicationRoleEntry copies, while user and group names are resolved
	 * through the identity store once per role. The LinkedHashSet keeps first-seen order and drops
	 * repeats across roles. A missing named role throws OBI-SEC-00045, and a member role that is
	 * missing from the store throws OBI-SEC-00052.
	 */
	private <T extends BIEntry> Collection<T> getDirectAppRolesMembers(Set<MemberType> types,Collection<String> appRoleNames) throws BIPolicyStoreException {
		Set<T> members = new LinkedHashSet<>();
		
		for (String appRoleName: appRoleNames) {
			BIApplicationRoleEntry appRole = policyStore.getAppRole(appRoleName);
			if (appRole != null) {
				Collection<? extends BIMemberEntry> memberEnries = policyStore.getAppRoleMembers(appRoleName);
				if (memberEnries != null && ! memberEnries.isEmpty()) {
					Set<String> userNames = new HashSet<String>();
					Set<String> groupNames = new HashSet<String>();

					for (BIMemberEntry member : memberEnries) {
						MemberType type = MemberType.getMemberType(member.getMember());
						if (types.contains(type)) {
							String memberName = member.getMember().getName();
							if (type == MemberType.AppRoleEntry) {
								BIApplicationRoleEntry memberRole = policyStore.getAppRole(memberName);
								if (memberRole != null) {
									// A Basic copy is needed because getAppRolesMembers later
									// casts role results to BasicApplicationRoleEntry to add an
									// attribute, and the copy keeps that attribute off the store's
									// own entry.
									BasicApplicationRoleEntry entry = new BasicApplicationRoleEntry(
											memberRole.getName(),
											memberRole.getDisplayName(),
											memberRole.getDescription());
									members.add((T) entry);
								} else {
									logger.log(Level.SEVERE,
											"Could not find the member role in App Role List" + memberName);
									throw new BIPolicyStoreException("OBI-SEC-00052",
											"Could not find the member role in App Role List" + memberName);
								}
							} else if (type == MemberType.GroupEntry) {
								groupNames.add(memberName);
							} else if (type == MemberType.UserEntry) {
								userNames.add(memberName);
							}
						}
					}
					// Users or groups the identity store does not return are silently left out of
					// the result.
					getUsersAndGroupsFromIdentityStore(userNames, groupNames, members);
				}
			} else {
				logger.log(Level.SEVERE,"Application role {0} not found in the policy store", appRoleName);
				throw new BIPolicyStoreException("OBI-SEC-00045", appRoleName);
			}
		}
		return members;
	}
	
	private <T extends BIEntry> Collection<T> getAppRolesMembers(Set<MemberType> types, Collection<String> appRoleNames, boolean isDirect) throws BIPolicyStoreException {
		// The starting role names are seeded as visited so that a cycle back to them is listed but
		// not expanded again.
		return getAppRolesMembers(types, appRoleNames, isDirect, new HashSet<String>(appRoleNames));
	}

	/**
	 * Depth-first expansion: each role found among the members is listed and then expanded once,
	 * and entries from nested levels are tagged isIndirectMember. Example: R1 holds R2, and R2
	 * holds user U; the call for R1 returns [R2, U], with only U tagged, because R2 was found at
	 * the top level with isDirect true.
	 */
	private <T extends BIEntry> Collection<T> getAppRolesMembers(Set<MemberType> types, Collection<String> appRoleNames, boolean isDirect, Set<String> visited) throws BIPolicyStoreException {
		Collection<T> finalResults = new ArrayList<>();
		
		Collection<T> results = getDirectAppRolesMembers(types, appRoleNames);
		for (T result: results) {
			if (!isDirect) {
				// These casts rely on every result being of the Basic concrete type that matches
				// its interface.
				if (result instanceof BIUserEntry) {
					((BasicUserEntry)result).addAttribute("isIndirectMember", Boolean.toString(true));
				} else if (result instanceof BIGroupEntry) {
					((BasicGroupEntry)result).addAttribute("isIndirectMember", Boolean.toString(true));
				} else if (result instanceof BIApplicationRoleEntry) {
					((BasicApplicationRoleEntry)result).addAttribute("isIndirectMember", Boolean.toString(true));
				}
			}
			finalResults.add(result);
			// visited.add is false for a role already expanded, which stops a cycle such as R1 to
			// R2 to R1 after R2.
			if (result instanceof BIApplicationRoleEntry && visited.add(result.getName())) {
				finalResults.addAll(getAppRolesMembers(types, Collections.singleton(result.getName()), false, visited));
			}
		}
		
		return finalResults;
	}

	/* (non-Javadoc)
	 * @see BIPolicyStoreRepository#getAppRolesMembers(java.util.Set, java.util.Collection, oracle.bi.security.model.BISearchDescriptor, oracle.bi.security.policy.PolicyStoreExecutionOptions, oracle.bi.security.model.BISearchOptions)
	 */
	@Override
	public <T extends BIEntry> BISecuritySearchResults<T> getAppRolesMembers(Set<MemberType> types, Collection<String> appRoleNames,
			BISearchDescriptor searchDescriptor,PolicyStoreExecutionOptions executionOptions,BISearchOptions searchOptions) throws BIPolicyStoreException {
		// Without indirects only direct members are returned. With indirects, role members are
		// needed to walk the nesting, so AppRoleEntry is added to types and the role entries are
		// filtered out afterward if the caller did not ask for them. types must be mutable here,
		// and the added type stays in the caller's set after the call.
		if (executionOptions.isIncludeIndirects()) {
			if (! types.contains(MemberType.AppRoleEntry)) {
				types.add(MemberType.AppRoleEntry);
				List<T> filteredResult = new ArrayList<>();
				// The cast holds because the recursive helper builds its result as an ArrayList.
				ArrayList<T> results = (ArrayList<T>) getAppRolesMembers(types, appRoleNames, true);
				results.forEach((result)->{
					if (!(result instanceof BIApplicationRoleEntry)) {
						filteredResult.add(result);
					}
				});
				return applySearchOptions(filteredResult, searchOptions);
			} else {
			return applySearchOptions(new ArrayList<T>(getAppRolesMembers(types, appRoleNames, true)),searchOptions);
			}
		} else {
			//Code to handle non indirect scenario
			return applySearchOptions(new ArrayList<T>(getDirectAppRolesMembers(types, appRoleNames)),searchOptions);
		}
	}

	/* (non-Javadoc)
	 * @see BIPolicyStoreRepository#getAppRoleByName(java.lang.String, oracle.bi.security.policy.PolicyStoreExecutionOptions)
	 */
	@Override
	public BIApplicationRoleEntry getAppRoleByName(String appRoleName,PolicyStoreExecutionOptions executionOptions) throws BIPolicyStoreException{
		BIApplicationRoleEntry role = policyStore.getAppRole(appRoleName);
		// AuthenticatedUser, matched ignoring case, is a built-in role that replaces any stored
		// role of that name, so it is never reported as missing.
		if (appRoleName.equalsIgnoreCase("AuthenticatedUser")) {
			role = new BasicAuthenticatedRoleEntry("AuthenticatedUser","Authenticated User", "");
		}
		if (role == null) {
			// Only a name that is neither stored nor the built-in role ends here.
			throw new RoleNotFoundException("OBI-SEC-00045", appRoleName);
		}
		return role;
	}
	
	private <T extends BIEntry> void getUsersAndGroupsFromIdentityStore(Set<String> userNames, Set<String> groupNames, Set<T> members) {
		// A new identity store is obtained on every call; nothing is cached between lookups.
		BIIdentityStoreFactory factory = new BIIdentityStoreFactory();
        BIIdentityStore idStore = null;

        try {
			idStore = factory.getBIIdentityStore(securityContext);

			BasicSearchDescriptor descriptor = new BasicSearchDescriptor(BISearchAttribute.NAME, userNames);
			// Both searches match by NAME against the collected name sets and use default search
			// and execution options.
			members.addAll((Collection<? extends T>) idStore.searchUsers(descriptor, new BISearchOptions(), new IdentityStoreExecutionOptions()).getItems());
			descriptor = new BasicSearchDescriptor(BISearchAttribute.NAME, groupNames);
			members.addAll((Collection<? extends T>) idStore.searchGroups(descriptor, new BISearchOptions(), new IdentityStoreExecutionOptions()).getItems());

		} catch (BIIdentityStoreException e) {
			// A failure is only logged, so members added before it stay in the set; if the group
			// search fails, the users already found are kept.
			logger.log(Level.WARNING, "Could not get users & groups from Identity Store" + e.getMessage());
		}
	}

	/* (non-Javadoc)
	 * @see BIPolicyStoreRepository#searchUsersForAppRole(oracle.bi.security.model.BISearchDescriptor, oracle.bi.security.policy.PolicyStoreExecutionOptions, oracle.bi.security.model.BISearchOptions)
	 */
	@Override
	public BISecuritySearchResults<BIUserEntry> searchUsersForAppRole(BISearchDescriptor descriptor, PolicyStoreExecutionOptions executionOptions, BISearchOptions searchOptions) throws BIPolicyStoreException{
		
		// Users and groups are gathered from every selected role, the groups are expanded to their
		// users through the identity store, and the combined set is paged.
		Set<BIUserEntry> users = new HashSet<BIUserEntry>();
		Set<BIGroupEntry> groups = new HashSet<BIGroupEntry>();
		List<BIUserEntry> userList = new ArrayList<BIUserEntry>();
		
		Map<String, Collection<BIMemberEntry>> appRoleMembers = policyStore.getAppRoleMemberMap();
		List<String> selectedAppRoles = new ArrayList<String>();
		// Find application roles with matching names
		for (String searchValue : descriptor.getValues()) {
			boolean allValues = false;
			for (Map.Entry<String, Collection<BIMemberEntry>> appRoleMember : appRoleMembers.entrySet()) {
				boolean selectAppRole = false;
				// A "*" value selects every role key in the member map and, through allValues,
				// ends the loop over search values.
				if (searchValue.equals("*")){
					allValues= true;
					selectAppRole = true;
				} else {
					BIApplicationRoleEntry appRoleEntry = policyStore.getAppRole(appRoleMember.getKey());
					if (appRoleEntry != null) {
						// Each non-wildcard pass tests the role against the whole descriptor, not
						// only the current search value.
						selectAppRole = BISecuritySearchUtils.isMatch(appRoleEntry, descriptor);
					}
				}
				
				// The contains check keeps each role key in the list once.
				if (selectAppRole && !selectedAppRoles.contains(appRoleMember.getKey())) {
					selectedAppRoles.add(appRoleMember.getKey());
				}
			}
			if (allValues) {
				break;
			}
		}
		// With indirects, a role nested in a selected role is selected as well, at any depth.
		for (int i = 0; i < selectedAppRoles.size(); i++) {
			// getOrDefault lets a selected or nested name with no entry in the member map add
			// nothing.
			appRoleMembers.getOrDefault(selectedAppRoles.get(i), Collections.emptyList()).forEach(member -> {
				BIEntry entry = member.getMember();
				if(entry instanceof BIUserEntry) {
					users.add((BIUserEntry) entry);
				}else if(entry instanceof BIGroupEntry) {
					groups.add((BIGroupEntry) entry);
				} else if (executionOptions.isIncludeIndirects() && MemberType.getMemberType(entry) == MemberType.AppRoleEntry
						&& !selectedAppRoles.contains(entry.getName().toLowerCase())) {
					selectedAppRoles.add(entry.getName().toLowerCase());
				}
			});
		}
		try {
			BIIdentityStoreFactory factory = new BIIdentityStoreFactory();
			BIIdentityStore identityStore = factory.getBIIdentityStore(securityContext);
			
			for(BIGroupEntry group : groups) {
				// Users reached through several groups, or both directly and through a group, are
				// merged by the HashSet's equals.
				users.addAll(identityStore.getUsersInGroup(group, new BISearchOptions()));
			}
			userList.addAll(users);
			return applySearchOptions(userList,searchOptions);
		} catch (BIIdentityStoreException e) {
			// Identity-store failures here fail the whole search, unlike in
			// getUsersAndGroupsFromIdentityStore.
			throw new BIPolicyStoreException("OBI-SEC-99999", e);
		}
	}
	 
	/* (non-Javadoc)
	 * @see BIPolicyStoreRepository#searchAppRoles(oracle.bi.security.model.BISearchDescriptor, oracle.bi.security.policy.PolicyStoreExecutionOptions, oracle.bi.security.model.BISearchOptions)
	 */
	@Override
	public BISecuritySearchResults<BIApplicationRoleEntry> searchAppRoles(BISearchDescriptor descriptor, PolicyStoreExecutionOptions executionOptions, BISearchOptions searchOptions) throws BIPolicyStoreException {
		Set<BIApplicationRoleEntry> roles = new HashSet<BIApplicationRoleEntry>();
		
		Collection<BIApplicationRoleEntry> appRoles = policyStore.getAppRoles();

		for (BIApplicationRoleEntry appRole : appRoles) {
			if (BISecuritySearchUtils.isMatch(appRole, descriptor)) {
				// Matching roles are returned as new Basic copies instead of the store's own
				// entries.
				BIApplicationRoleEntry entry = new BasicApplicationRoleEntry(appRole.getName(),appRole.getDisplayName(),appRole.getDescription());
				roles.add(entry);
			}
		}

		// The built-in AuthenticatedUser role is not kept in the store, so it is added whenever
		// the search values match one of its two names.
		boolean roleMatched = doesSearchMatchAuthenticatedRole(descriptor.getValues());
		if (roleMatched) {
			roles.add(new BasicAuthenticatedRoleEntry("AuthenticatedUser","Authenticated User", ""));
		}

		return applySearchOptions(new ArrayList<BIApplicationRoleEntry>(roles), searchOptions);
	}
	
	/**
	 * Returns true at the first search value that matches either built-in name. A value without
	 * '*' must equal AuthenticatedUser or Authenticated User ignoring case; for example,
	 * "authenticated user" matches. A value containing '*' is passed to StringUtils.wildcardSearch
	 * against both names in turn.
	 */
	private boolean doesSearchMatchAuthenticatedRole(Collection<String> searchValues) {
		boolean roleMatched = false;
		for (String searchValue : searchValues) {
			if (roleMatched) {
				break;
			}
			if (searchValue.indexOf("*") < 0) {
				if (searchValue.equalsIgnoreCase("AuthenticatedUser")
						|| searchValue.equalsIgnoreCase("Authenticated User")) {
					roleMatched = true;
				}
			} else {
				roleMatched = StringUtils.wildcardSearch("AuthenticatedUser", searchValue);
				if (!roleMatched) {
					roleMatched = StringUtils.wildcardSearch("Authenticated User", searchValue);
				}
			}
		}
		return roleMatched;
	}

	/* (non-Javadoc)
	 * @see BIPolicyStoreRepository#getGrantedAppRolesForPrincipals(java.util.Collection, oracle.bi.security.BIMemberType, oracle.bi.security.model.BISearchDescriptor, oracle.bi.security.policy.PolicyStoreExecutionOptions, oracle.bi.security.model.BISearchOptions)
	 */
	@Override
	public BISecuritySearchResults<BIApplicationRoleEntry> getGrantedAppRolesForPrincipals(Collection<String> principals, BIMemberType principalType, BISearchDescriptor searchDescriptor, PolicyStoreExecutionOptions executionOptions, BISearchOptions searchOptions) throws BIPolicyStoreException {
		
		List<BIApplicationRoleEntry> grantedAppRoles = new ArrayList<BIApplicationRoleEntry>();
		
		Map<String,Collection<BIMemberEntry>> memberMap = policyStore.getAppRoleMemberMap();
		
		memberMap.forEach((appRoleName,memberEntryList) -> {
			memberEntryList.forEach((memberEntry) ->{
				// Only direct membership counts here, and principal names are compared exactly.
				if (BIMemberType.getMemberType(memberEntry.getMember()) == principalType
						 && principals.contains(memberEntry.getMember().getName())) {
					BIApplicationRoleEntry appRoleEntry = policyStore.getAppRole(appRoleName); 
					if(appRoleEntry != null) {
						// A role appears once for each matching member entry, so two listed
						// principals in the same role add it twice.
						grantedAppRoles.add(appRoleEntry);
					}
				}
			});
		});
		
		return applySearchOptions(grantedAppRoles, searchOptions);
	}

	/* (non-Javadoc)
	 * @see BIPolicyStoreRepository#createAppRoles(java.util.Collection)
	 */
	@Override
	public BIPolicyStoreStatus createAppRoles(Collection<? extends BIApplicationRoleEntry> roles) throws BIPolicyStoreException {
		BIPolicyStoreStatus createAppRoleStatus = new 	BIPolicyStoreStatus();
		
		roles.forEach((role) -> {
			// Each role is copied into a Basic entry before it is stored, so only name, display
			// name and description are kept.
			BasicApplicationRoleEntry appRole = new BasicApplicationRoleEntry(role.getName(),role.getDisplayName(),role.getDescription());
			BIPolicyStoreStatus  status = policyStore.addAppRole(appRole);
			// Only failures are recorded, keyed by role name; a successful add leaves no entry.
			if(status.getOperationStatusCode() != BIPolicyStoreStatusCode.SUCCESS ) {
				createAppRoleStatus.addStatusCode(appRole.getName(), status.getOperationStatusCode());
			}
		});
		
		// The total number of requested roles is passed in after all adds have run, together with
		// the failures recorded above.
		createAppRoleStatus.updateOperationStatusCode(roles.size());
		
		return createAppRoleStatus;
	}

	/* (non-Javadoc)
	 * @see BIPolicyStoreRepository#deleteAppRoles(java.util.Collection)
	 */
	@Override
	public BIPolicyStoreStatus deleteAppRoles(Collection<String> roles) throws BIPolicyStoreException {
		return policyStore.deleteAppRoles(roles);
	}

	/* (non-Javadoc)
	 * @see BIPolicyStoreRepository#addAppRoleMembers(java.lang.String, java.util.Collection)
	 */
	@Override
	public BIPolicyStoreStatus addAppRoleMembers(String appRoleName, Collection<? extends BIMemberEntry> members) throws BIPolicyStoreException{
		return policyStore.addAppRoleMembers(appRoleName, members);
	}

	/* (non-Javadoc)
	 * @see BIPolicyStoreRepository#deleteAppRoleMembers(java.lang.String, java.util.Collection)
	 */
	@Override
	public BIPolicyStoreStatus deleteAppRoleMembers(String appRoleName, Collection<? extends BIMemberEntry> members) throws BIPolicyStoreException {
		return policyStore.deleteAppRoleMembers(appRoleName, members);
	}

	/* (non-Javadoc)
	 * @see BIPolicyStoreRepository#searchPermissionSets(oracle.bi.security.model.BISearchOptions)
	 */
	@Override
	public BISecuritySearchResults<BIPermissionSetEntry> searchPermissionSets(BISearchOptions options) {
		
		// Permission sets come from the static BIPermissionsRepository, not from this instance's
		// file store.
		return applySearchOptions(new ArrayList<BIPermissionSetEntry>(BIPermissionsRepository.getPermissionSets()), options);
		
	}
	
	/**
	 * Sorts the given list in place, then returns one page of it. Explicit start and end indices
	 * take priority over page options, and with neither, the whole list is returned. Null or empty
	 * results, or null options, are returned unsorted and unpaged, and a null list gives counts of
	 * zero.
	 */
	private <T extends BIEntry> BISecuritySearchResults<T> applySearchOptions(List<T> results, BISearchOptions options){
		if(results == null || results.isEmpty() || options == null) {
			BISecuritySearchResults<T> seachResults =new BISecuritySearchResults.BISecuritySearchResultsBuilder<T>()
						.setItems(results)
						.setCount(results == null ? 0 : results.size())
						.setTotalResult(results == null ? 0 : results.size())
						.build();
			return seachResults;
		}
		
		if (options.getSortOrder() == BISearchOptions.SortOrder.ASC) {
			// Names sort in natural String order, which is case-sensitive; any sort order other
			// than ASC gives descending.
			results.sort(Comparator.comparing(BIEntry::getName));
		} else {
			results.sort(Comparator.comparing(BIEntry::getName).reversed());
		}
		
		int from = 0;
		int to = results.size();
		int limit = results.size();
		
		if (options.getStartIndex() >=0 && options.getEndIndex() >= 0) {
			// Both ends are clamped to the list size; limit stays end minus start even when
			// clamped. Example: 25 results with start 5 and end 50 give from 5, to 25 and limit
			// 45.
			from = options.getStartIndex() > results.size() ? results.size() : options.getStartIndex();
			to = options.getEndIndex() > results.size() ? results.size() : options.getEndIndex();
			limit = options.getEndIndex()-options.getStartIndex();
		} else if (options.getRequestedPage() != -1) {
			int pageSize = options.getPageSize();
			int pageNumber = options.getRequestedPage();
			 // Pages are 1-based. Example: 25 results, pageSize 10, page 3 give from 20 and to 25
			 // (30 clamped), limit 10; page 2 gives 10 to 20.
			 from = pageSize * (pageNumber - 1) > results.size() ? results.size() : pageSize * (pageNumber - 1);
			 to = pageSize * pageNumber > results.size() ?  results.size() : pageSize * pageNumber;
			 limit = pageSize;
		}
		// These guards keep subList from throwing. Example: page 0 with pageSize 10 gives from
		// -10, which becomes 0, and to 0, so the page is empty.
		from = from < 0 ? 0 : from ;
		to = to < from ? from:to ;
		
		// The page is a view of the sorted list, not a copy.
		List<T> subList = results.subList(from, to);		
		// hasMore is true only when results remain after this page, such as page 2 of 25 at size
		// 10.
		boolean hasMore = to < results.size();
		
		BISecuritySearchResults<T> seachResults =new BISecuritySearchResults.BISecuritySearchResultsBuilder<T>()
					.setItems(subList)
					.setCount(subList.size())
					.setLimit(limit)
					.setOffset(from)
					.setTotalResult(results.size())
					.setHasMore(hasMore)
					.build();
		return seachResults;
	}
		
}
