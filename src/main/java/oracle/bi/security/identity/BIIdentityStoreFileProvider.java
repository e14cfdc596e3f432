/*
 * Exposes a file-backed identity store scoped to one tenant, which is resolved once when the
 * provider is built. The constructor picks the tenant from the security context's identity domain
 * and falls back to a class-wide default read from configuration. Most user, group, membership,
 * search and authentication operations delegate to a repository obtained through
 * BIIdentityStoreFileRepo.getInstance(), with that tenant name added to each call. The membership
 * listing methods that take execution options wrap the repository's plain lists into paged search
 * results. The capability matrices and principal classes are fixed values that do not touch the
 * repository.
 */
package oracle.bi.security.identity;

import java.security.Principal;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.security.auth.Subject;

import oracle.bi.security.BIMemberType;
import oracle.bi.security.centaurus.BISecurityCapabilityMatrix;
import oracle.bi.security.centaurus.BISecurityCapabilityMatrix.Capabilities;
import oracle.bi.security.config.SecurityConfiguration;
import oracle.bi.security.config.SecurityConfigurationFactory;
import oracle.bi.security.identity.filestorage.BIIdentityStoreFileRepo;
import oracle.bi.security.model.BIEntry;
import oracle.bi.security.model.BIGroupEntry;
import oracle.bi.security.model.BIGroupPrincipal;
import oracle.bi.security.model.BISearchDescriptor;
import oracle.bi.security.model.BISearchOptions;
import oracle.bi.security.model.BISecurityContext;
import oracle.bi.security.model.BISecuritySearchResults;
import oracle.bi.security.model.BIUserEntry;
import oracle.bi.security.model.BIUserPrincipal;
import oracle.bi.security.model.basic.BasicUserEntry;
import oracle.bi.util.StringUtils;

final class BIIdentityStoreFileProvider
  implements BIInternalIdentityStore
{

  /**
   * Kept only so the constructor can read the identity domain; no other method uses it.
   */
  private final BISecurityContext _securityContext;
  /**
   * Assigned once in the constructor and used by every delegating method.
   */
  private BIIdentityStoreFileRepo  fileRepo;
  /**
   * Stays null when the provider is built without a security context, and that null is then passed
   * to every repository call.
   */
  private String tenantName = null;
  /**
   * Class-wide, so every provider instance falls back to the same default identity domain name.
   */
  private static String defaultTenantName;

  static {
    // Runs once, when the class is loaded, so later changes to the configured default identity
    // domain name do not reach this class.
    SecurityConfiguration securityConfiguration = SecurityConfigurationFactory.
      getSecurityConfigurationInstance();
    defaultTenantName = securityConfiguration.getDefaultIDDName();
  }

  public BIIdentityStoreFileProvider(BISecurityContext securityContext) throws
    BIIdentityStoreException
  {
    _securityContext = securityContext;
    // Resolves the tenant, e.g. a context whose identity domain name is empty falls back to
    // defaultTenantName, while a named domain is used as given.
    if (_securityContext != null)
      tenantName = StringUtils.isEmpty(_securityContext.getIdentityDomainName()) ? defaultTenantName :
        _securityContext.getIdentityDomainName();
    // Obtained only after the tenant is resolved, and neither field is reassigned later, so a
    // provider serves one identity domain for its whole life.
    fileRepo = BIIdentityStoreFileRepo.getInstance();
  }

  /**
   * This method and the delegations that follow add tenantName as the last argument, so the
   * repository scopes each create, update, delete, lookup or search to this provider's identity
   * domain.
   */
  @Override
  public BIIdentityStoreStatus createUsers(Collection<? extends BIUserEntry> users) throws
    BIIdentityStoreException {
    return fileRepo.createUsers(users,tenantName);
  }

  @Override
  public BIIdentityStoreStatus createGroups(Collection<? extends BIGroupEntry> groups) throws
    BIIdentityStoreException {
    return fileRepo.createGroups(groups,tenantName);
  }

  @Override
  public boolean userExists(String userName) throws
    BIIdentityStoreException {
    return fileRepo.userExists(userName,tenantName);
  }

  @Override
  public boolean groupExists(String groupName) throws
    BIIdentityStoreException {
     return fileRepo.groupExists(groupName,tenantName);
  }

  @Override
  public BIIdentityStoreStatus deleteUsers(Collection<String> userNames) throws
    BIIdentityStoreException {
    return fileRepo.deleteUsers(userNames,tenantName);
  }

  @Override
  public BIIdentityStoreStatus deleteGroups(Collection<String> groupNames) throws
    BIIdentityStoreException {
    return fileRepo.deleteGroups(groupNames,tenantName);
  }

  @Override
  public BIIdentityStoreStatus updateUsers(Collection<? extends BIUserEntry> users) throws
    BIIdentityStoreException {
    return fileRepo.updateUsers(users,tenantName);
  }

  @Override
  public BIIdentityStoreStatus updateGroups(Collection<? extends BIGroupEntry> groups) throws
    BIIdentityStoreException {
    return fileRepo.updateGroups(groups,tenantName);
  }

  @Override
  public BIIdentityStoreStatus resetUserPassword(String userName, char[] newPassword) throws
    BIIdentityStoreException {
    // The password array is passed on as it is; this class neither copies nor clears it.
    return fileRepo.resetUserPassword(userName, newPassword, tenantName);
  }

  @Override
  public BIIdentityStoreStatus addGroupMembers(Collection<? extends BIEntry> members, BIGroupEntry group) throws
    BIIdentityStoreException {
    return fileRepo.addGroupMembers(members, group,tenantName);
  }

  @Override
  public BIIdentityStoreStatus removeGroupMembers(Collection<? extends BIEntry> members, BIGroupEntry group) throws
    BIIdentityStoreException {
    return fileRepo.removeGroupMembers(members, group,tenantName);
  }

  @Override
  public List<BIEntry> getGroupMembers(BIGroupEntry group, BISearchOptions options) throws
    BIIdentityStoreException {
    return fileRepo.getGroupMembers(group, options, tenantName);
  }

  @Override
  public List<BIUserEntry> getUsersInGroup(BIGroupEntry group, BISearchOptions options) throws
    BIIdentityStoreException {
    return fileRepo.getUsersInGroup(group, options, tenantName);
  }

  @Override
  public List<BIUserEntry> getUsersInGroup(String groupName, BISearchOptions options) throws
    BIIdentityStoreException {
    return fileRepo.getUsersInGroup(groupName, options, tenantName);
  }

  @Override
  public List<BIGroupEntry> getGroupsInGroup(BIGroupEntry group, BISearchOptions options) throws
    BIIdentityStoreException {
    return fileRepo.getGroupsInGroup(group, options, tenantName);
  }

  @Override

  public List<BIGroupEntry> getGroupsForUser(BIUserEntry user, BISearchOptions options) throws
    BIIdentityStoreException {
    return fileRepo.getGroupsForUser(user, options, tenantName);
  }

  @Override
  public List<BIGroupEntry> getGroupsForUser(String userName, BISearchOptions options) throws
    BIIdentityStoreException {
    return fileRepo.getGroupsForUser(userName, options, tenantName);
  }

  @Override
  public List<BIGroupEntry> searchGroups(BISearchDescriptor descriptor) throws
    BIIdentityStoreException {
    return fileRepo.searchGroups(descriptor, tenantName);
  }

  @Override
  public List<BIGroupEntry> searchGroups(BISearchDescriptor descriptor,BISearchOptions options) throws
    BIIdentityStoreException {
    return fileRepo.searchGroups(descriptor,options, tenantName);
  }

  @Override
  public List<BIUserEntry> searchUsers(BISearchDescriptor descriptor) throws
    BIIdentityStoreException {
    return fileRepo.searchUsers(descriptor,tenantName);
  }

  @Override
  public List<BIUserEntry> searchUsers(BISearchDescriptor descriptor,BISearchOptions options) throws
    BIIdentityStoreException {
    return fileRepo.searchUsers(descriptor,options,tenantName);
  }

  @Override
  public Subject getAuthenticatedUserProfile(String userName, char[] password) throws
    BIIdentityStoreException {
    // Returns the repository's Subject for a name and password checked within this tenant;
    // failures arrive as BIIdentityStoreException from the repository.
    return fileRepo.getAuthenticatedUserProfile(userName, password, tenantName);
  }

  @Override
  public Subject getAssertedUser(String userName) throws
    BIIdentityStoreException {
    return fileRepo.getAssertedUser(userName,tenantName);
  }

  @Override
  public BIUserProfile getUserProfile(String username) throws BIIdentityStoreException {
    return fileRepo.getUserProfile(username,tenantName);
  }

  @Override
  public BIUserProfile getUserProfile(String username, Collection<String> requiredProperties) throws
    BIIdentityStoreException {
    return fileRepo.getUserProfile(username, requiredProperties,tenantName);
  }

  @Override
  public BIGroupProfile getGroupProfile(String groupName) throws
    BIIdentityStoreException {
    return fileRepo.getGroupProfile(groupName,tenantName);
  }

  @Override
  public BISecuritySearchResults<BIEntry> getGroupMembers(BIGroupEntry group,
                                                          BISearchOptions options,
                                                          IdentityStoreExecutionOptions
                                                          executionOptions) throws
    BIIdentityStoreException
  {
    // Putting tenantName before options selects the repository overload that returns
    // BISecuritySearchResults, unlike the List-returning call in the two-argument getGroupMembers.
    return fileRepo.getGroupMembers(group,tenantName,options);
  }

  @Override
  public BISecuritySearchResults<BIUserEntry> getUsersInGroup(BIGroupEntry group,
                                                              BISearchOptions options,
                                                              IdentityStoreExecutionOptions
                                                              executionOptions) throws
    BIIdentityStoreException
  {

    // Reuses the List-based overload above, so options must be non-null because its start index
    // and page size are read below.
    List<BIUserEntry> usersList = getUsersInGroup(group, options);
    // Count, limit and total are all the size of the returned list, and the offset is the
    // requested start index, e.g. start index 26 with 25 rows gives offset 26, count 25, total 25.
    BISecuritySearchResults<BIUserEntry> results =
        new BISecuritySearchResults.BISecuritySearchResultsBuilder<BIUserEntry>()
          .setItems(usersList)
          .setCount(usersList.size())
          .setLimit(usersList.size())
          .setOffset(options.getStartIndex())
          .setTotalResult(usersList.size()).build();
    // A full page is taken to mean more rows may follow, e.g. page size 25 with 25 rows sets
    // hasMore, and 24 rows leaves it as the builder set it; a negative page size never matches a
    // list size.
    if(results.getCount()==options.getPageSize())
      results.setHasMore(true);
    return results;
  }

  @Override
  public BISecuritySearchResults<BIUserEntry> getUsersInGroup(String group,
                                                              BISearchOptions options,
                                                              IdentityStoreExecutionOptions
                                                              executionOptions) throws
    BIIdentityStoreException
  {
    // Same wrapping as the BIGroupEntry overload, but the group is looked up by name through the
    // String-based getUsersInGroup.
    List<BIUserEntry> usersList = getUsersInGroup(group, options);
    BISecuritySearchResults<BIUserEntry> results =
        new BISecuritySearchResults.BISecuritySearchResultsBuilder<BIUserEntry>()
          .setItems(usersList)
          .setCount(usersList.size())
          .setLimit(usersList.size())
          .setOffset(options.getStartIndex())
          .setTotalResult(usersList.size()).build();
    if(results.getCount()==options.getPageSize())
        results.setHasMore(true);
    return results;

  }

  @Override
  public BISecuritySearchResults<BIGroupEntry> getGroupsInGroup(BIGroupEntry group,
                                                                BISearchOptions options,
                                                                IdentityStoreExecutionOptions
                                                                executionOptions) throws
    BIIdentityStoreException
  {
    // Same paging rules as the user listings; the list holds group entries despite its variable
    // name.
    List<BIGroupEntry> usersList = getGroupsInGroup(group, options);
    BISecuritySearchResults<BIGroupEntry> results =
        new BISecuritySearchResults.BISecuritySearchResultsBuilder<BIGroupEntry>()
          .setItems(usersList)
          .setCount(usersList.size())
          .setLimit(usersList.size())
          .setOffset(options.getStartIndex())
          .setTotalResult(usersList.size()).build();
    if(results.getCount()==options.getPageSize())
      results.setHasMore(true);
    return results;

  }

  @Override
  public BISecuritySearchResults<BIGroupEntry> searchGroups(BISearchDescriptor descriptor,
                                                            BISearchOptions options,
                                                            IdentityStoreExecutionOptions
                                                            executionOptions) throws
    BIIdentityStoreException
  {
    // As with getGroupMembers, the order of tenantName and options selects the repository overload
    // that returns paged results instead of a List.
    return fileRepo.searchGroups(descriptor,tenantName,options);
  }

  @Override
  public BISecuritySearchResults<BIUserEntry> searchUsers(BISearchDescriptor descriptor,
                                                          BISearchOptions options,
                                                          IdentityStoreExecutionOptions
                                                          executionOptions) throws
    BIIdentityStoreException
  {
    // Paged counterpart of searchUsers; the repository builds the result object, so no page counts
    // are computed here.
    return fileRepo.searchUsers(descriptor,tenantName, options);
  }

  @Override
  public BIUserEntry getUserProfile(BISearchDescriptor descriptor) throws
    BIIdentityStoreException {
    // Only the first value of the descriptor is used as the user name; an empty value collection
    // makes iterator().next() throw NoSuchElementException.
    Collection<String> values = descriptor.getValues();
    BIUserProfile user = getUserProfile(values.iterator().next());
    BasicUserEntry userEntry =null;
        // Copies name, display name and description from the stored profile into a new entry;
        // lines below add first name, language and time zone from the same profile.
        userEntry =
            new BasicUserEntry(user.getName(), user.getDisplayName(),
                               user.getDescription());
        userEntry.setFirstName(user.getName());
        userEntry.setLanguage(user.getPreferredLanguage());
        userEntry.setTimezone(user.getTimeZone());
    return userEntry;
  }

  @Override
  public Map<BISecurityCapabilityMatrix.Capabilities, Boolean> getUsersCapabilitiesMatrix()
  {
    // A new map is built on every call, so a caller can change the returned map without affecting
    // later calls.
    Map<Capabilities, Boolean> userCapabilities = new HashMap<>();
    userCapabilities.put(Capabilities.SEARCH,true);
    userCapabilities.put(Capabilities.SEARCH_MEMBERSHIP,false);
    userCapabilities.put(Capabilities.PAGINATION,true);
    userCapabilities.put(Capabilities.PAGINATION_MEMBERSHIP,false);
    userCapabilities.put(Capabilities.SORT_BY_NAME,true);
    userCapabilities.put(Capabilities.SORT_BY_DESCRIPTION,false);
    userCapabilities.put(Capabilities.SORT_BY_DISPLAYNAME,false);
    userCapabilities.put(Capabilities.SORT_MEMBERSHIPS_BY_NAME,true);
    userCapabilities.put(Capabilities.SORT_MEMBERSHIPS_BY_DESCRIPTION,false);
    userCapabilities.put(Capabilities.SORT_MEMBERSHIPS_BY_DISPLAYNAME,false);
    userCapabilities.put(Capabilities.INCLUDE_INDIRECTS,false);
    userCapabilities.put(Capabilities.CREATE_UPDATE_DELETE,false);
    return userCapabilities;
  }

  @Override
  public Map<BISecurityCapabilityMatrix.Capabilities, Boolean> getGroupsCapabilitiesMatrix()
  {
    // Holds the same entries and values as the user matrix, rebuilt on each call.
    Map<Capabilities, Boolean> groupCapabilities = new HashMap<>();
    groupCapabilities.put(Capabilities.SEARCH,true);
    groupCapabilities.put(Capabilities.SEARCH_MEMBERSHIP,false);
    groupCapabilities.put(Capabilities.PAGINATION,true);
    groupCapabilities.put(Capabilities.PAGINATION_MEMBERSHIP,false);
    groupCapabilities.put(Capabilities.SORT_BY_NAME,true);
    groupCapabilities.put(Capabilities.SORT_BY_DESCRIPTION,false);
    groupCapabilities.put(Capabilities.SORT_BY_DISPLAYNAME,false);
    groupCapabilities.put(Capabilities.SORT_MEMBERSHIPS_BY_NAME,true);
    groupCapabilities.put(Capabilities.SORT_MEMBERSHIPS_BY_DESCRIPTION,false);
    groupCapabilities.put(Capabilities.SORT_MEMBERSHIPS_BY_DISPLAYNAME,false);
    groupCapabilities.put(Capabilities.INCLUDE_INDIRECTS,false);
    groupCapabilities.put(Capabilities.CREATE_UPDATE_DELETE,false);
    return groupCapabilities;
  }

  @Override
  public Class<? extends Principal> getUserPrincipalClass()
  {
    return  BIUserPrincipal.class;
  }

  @Override
  public Class<? extends Principal> getGroupPrincipalClass()
  {
    return BIGroupPrincipal.class;
  }
  @Override
  public BISecuritySearchResults<BIEntry> getGroupsMembers( Collection<String> groupNames,BISearchDescriptor descriptor, BISearchOptions options,
		IdentityStoreExecutionOptions executionOptions) throws BIIdentityStoreException {
	  // Unlike the other paged methods here, this one passes the execution options on to the
	  // repository together with the group names and descriptor.
	  return  fileRepo.getGroupMembers(groupNames, descriptor, tenantName, options,executionOptions);
  }

@Override
public BISecuritySearchResults<BIGroupEntry> getGroupsForUsers(Collection<String> userNames, BISearchOptions options,
		BISearchDescriptor searchDescriptor, IdentityStoreExecutionOptions executionOptions)
		throws BIIdentityStoreException {
	return null;
}

@Override
public BISecuritySearchResults<BIGroupEntry> getPrincipalMemberShip(Collection<String> principals,
		BIMemberType principalType, BISearchDescriptor searchDescriptor, IdentityStoreExecutionOptions executionOptions,
		BISearchOptions options) throws BIIdentityStoreException {
	return null;
}
}
