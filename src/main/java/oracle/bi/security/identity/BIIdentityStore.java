package oracle.bi.security.identity;

import java.security.Principal;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.security.auth.Subject;

import oracle.bi.security.BIMemberType;
import oracle.bi.security.centaurus.BISecurityCapabilityMatrix;
import oracle.bi.security.model.BIEntry;
import oracle.bi.security.model.BIGroupEntry;
import oracle.bi.security.model.BISearchDescriptor;
import oracle.bi.security.model.BISearchOptions;
import oracle.bi.security.model.BISecuritySearchResults;
import oracle.bi.security.model.BIUserEntry;

/**
 * Specification of an Oracle BI Identity Store

 * 
 * All implementations of this service will be required to 
 * correctly set a BIIdentityStoreStatus object on a Multistatus exception object to be thrown.
 * 
 * Unless explicitly defined, the behaviour of the interface
 * calls on the succcessful provision of a valid BISecurityContext
 * from the BIPrincipal defined in the BISecurityContext in a call 
 * containing a BISecurityContext.
 * 
 *  For the implementations that support separation of tenancy.
 *  Unless otherwise defined as in the case of creation, 
 *  the default tenancy (if defined) will be used for all 
 *  called methods.For the implementations without separation of
 *  tenancy any value specified for a tenancy name will have no effect.
 *  
 *  For read calls, the service will honour any searchOptions parameter
 *  provided where a value is defined
 *  
 *  Exceptions in any call will contain a message ID representing the situation
 *  
 */
public interface BIIdentityStore {

  /** the name of the default tenant */
  public static final String DEFAULT_TENANT_NAME = "default";

  /**
   * Add a new Oracle BI User to the given Identity Store,
   * using the Name value of the given User as the 
   * remote principal name if a remote principal name hasn't been
   * explicitly set, and using the biContextTenantName parameter
   * to control tenancy on creation if supported.
   * The User password is set to a default value.
   * 
   * @param users - the Collection of BIUserEntry's to create, which cannot be empty or null.
   * 
   * @return BIIdentityStoreStatus 
   * 
   * @throws BIIdentityStoreException 
   * 	     
   */
 public BIIdentityStoreStatus createUsers(Collection<? extends BIUserEntry> users) throws BIIdentityStoreException;

 
  /**
   * Add a new Oracle BI Group to the given Identity Store
   * of the given security context, and using the biContextTenantName
   * parameter to control tenancy on creation if supported
   * 
   * @param groups - the Collection of BIGroupEntry's to be created, which cannot be empty or null.
   * 
   * @return BIIdentityStoreStatus 
   * 
   * @throws BIIdentityStoreException 
   * 
   */
  BIIdentityStoreStatus createGroups(Collection<? extends BIGroupEntry> groups) throws BIIdentityStoreException;

 
  /**
   * Check the existence of a given User, using the value of
   * the The Name value of the given User as the 
   * remote principal name if a remote principal name hasn't been
   * explicitly set, honouring the biContextTenantName use parameter
   * if supported
   * 
   * @param userName cannot be null
   * 
   * @return boolean - indicating if the user exists.
   *         
   * @throws BIIdentityStoreException 
   *        
   */
 public boolean userExists(String userName) throws BIIdentityStoreException;

  /**
   * Check the existence of a given Group, honouring the biContextTenantName
   * use parameter if present in the given user in the context supplying
   * the namespace value if it is supported
   * 
   * @param groupName cannot be null
   * 
   * @return boolean - indicating if the group exists.
   * 
   * @throws BIIdentityStoreException 
   */
  boolean groupExists(String groupName) throws BIIdentityStoreException;

  /**
   * Delete a group of Oracle BI Users from the store of the given context
   * according to the use transactions, using the value of
   * the The Name value of the given User as the 
   * remote principal name if a remote principal name hasn't been
   * explicitly set, honouring the biContextTenantName use parameter
   * if supported
   * Users cannot delete themselves as a user.
   * 
   * @param userNames cannot be null, and should contain the remote user names to delete
   * 
   * @return BIIdentityStoreStatus full multistatus failure - indicating if all or some of the provided users were deleted
   * 
   * @throws BIIdentityStoreException 
   *          
   */
 public BIIdentityStoreStatus deleteUsers(Collection<String> userNames) throws BIIdentityStoreException;

  /**
   * Delete a batch of Oracle BI Groups from the given Identity Store
   * according to the use transactions input parameter, honouring the
   * biContextTenantName use parameter if supported.
   * 
   * @param groupNames cannot be null
   * 
   * @return BIIdentityStoreStatus full multistatus failure - indicating if all or some of the provided groups were deleted
   * 
   * @throws BIIdentityStoreException 
   */
  BIIdentityStoreStatus deleteGroups(Collection<String> groupNames) throws BIIdentityStoreException;

  
  
  /**
   * Update a group of BI User entries according to the Entry 
   * reference type and executing the calls, using the value of
   * the The Name value of the given User as the 
   * remote principal name if a remote principal name hasn't been
   * explicitly set, honouring the biContextTenantName use parameter
   * if supported
   * 
   * If the implementation is using e-mail as the remote principal name,
   * and explicitly sets / or overrides the remoteuser name value
   * as a result of the update operation, then it should honour this
   * by actually changing the remote user principal value and update the 
   * BIUserEntry object so that the object contains an explicit matching
   * remote principal name value
   * 
   * @param users cannot be null, contains remote users to update
   * 
   * @return BIIdentityStoreStatus full multistatus for users not found or failures
   * 
   * @throws BIIdentityStoreException 
   *          
   */
 public BIIdentityStoreStatus updateUsers(Collection<? extends BIUserEntry> users) throws BIIdentityStoreException;

  /**
   * Update a group of BI Group entries according to the Entry 
   * reference type and executing the calls, in the given Identity Store
   * honouring the biContextTenantName use parameter if supported
   * 
   * @param groups cannot be null
   * 
   * @return BIIdentityStoreStatus partial failure - indicating those
   * 			groups that have not been updated
   * 
   * @throws BIIdentityStoreException 
   *
   */
  BIIdentityStoreStatus updateGroups(Collection<? extends BIGroupEntry> groups) throws BIIdentityStoreException;

  
  /**
   * Reset the Oracle BI system User Password to something else
   * using the value of
   * the The Name value of the given User as the 
   * remote principal name if a remote principal name hasn't been
   * explicitly set, honouring the biContextTenantName use parameter
   * if supported
   * 
   * @param userName cannot be null
   * @param password cannot be null
   * 
   * @return BIIdentityStoreStatus partial failure - indicating those
   * 			users that have had their password updated
   *  
   * @throws BIIdentityStoreException 
   *  	 
   */
 public BIIdentityStoreStatus resetUserPassword(String userName, char[] password) throws BIIdentityStoreException;

  /**
   * Adds the provided member Users and Groups into the supplied rolememberUserorGroup
   * call options to retrieve as much data as possible honouring the
   * biContextTenantName use parameter if supported
   * 
   * @param members cannot be null, requires a valid group reference type to be supplied
   * @param group cannot be null, requires a fully populated groupReference and display name
   * 
   * @return BIIdentityStoreStatus partial failure - to be used with call options. An empty or null source
   * maps to all Users (or Users and Groups)
   * @throws BIIdentityStoreException 
   *          
   */
 public BIIdentityStoreStatus addGroupMembers(Collection<? extends BIEntry> members, BIGroupEntry group) throws BIIdentityStoreException;

   /**
   * Removes the provided member Users and Groups into the supplied rolememberUserorGroup
   * call options to retrieve as much data as possible honouring the
   * biContextTenantName use parameter if supported
   * 
   * @param members cannot be null, requires a valid group reference type to be supplied
   * @param group cannot be null, requires a fully populated groupReference and display name
   * 
   * @return BIIdentityStoreStatus partial failure - to be used with call options. An empty or null source
   * maps to all Users (or Users and Groups)
   * @throws BIIdentityStoreException 
   *          
   */
 public BIIdentityStoreStatus removeGroupMembers(Collection<? extends BIEntry> members, BIGroupEntry group) throws BIIdentityStoreException;


  /**
   * Retrieve a populated list of Users and Groups of the given role according 
   * to options to retrieve as much data as possible honouring the
   * biContextTenantName use parameter if supported 
   * 
   * @param group cannot be null
   * @param options Entries to return according to type reference
   * 
   * @return List<BIEntry> - to be used with call options. An empty or null source
   * maps to all Users.
   * @throws BIIdentityStoreException 
   *          
   */
  public List<BIEntry> getGroupMembers(BIGroupEntry group, BISearchOptions options) throws BIIdentityStoreException;

  
  /**
   * Retrieve a populated list of Users and Groups of the given role according 
   * to options to retrieve as much data as possible honouring the
   * biContextTenantName use parameter if supported 
   * 
   * @param group cannot be null
   * @param options Entries to return according to type reference
   * @param executionOptions that can specify timeouts and other constraints for long running execution
   * 
   * @return BISecuritySearchResults<BIEntry> - to be used with call options. An empty or null source
   * maps to all Users.
   * @throws BIIdentityStoreException 
   *          
   */
  public BISecuritySearchResults<BIEntry> getGroupMembers(BIGroupEntry group, BISearchOptions options, IdentityStoreExecutionOptions executionOptions) throws BIIdentityStoreException;

  /**
   * Retrieve a populated list of Users and Groups for a collection of 
   * Groups
   * 
   * @param groupNames - a Collection of group names, that cannot contain null values.
   * @param filter - a filter against which to act, that can be null (implying all)
   * @param options - an options specification, that can be null
   * 
   * @return BISecuritySearchResults<BIEntry> - to be used with call options. Returns 
   * an empty set if there are no members, or no groups are present in the input.
   * Any failures are reflected in the results.
   * @throws BIIdentityStoreException 
   *          
   */
  public BISecuritySearchResults<BIEntry> getGroupsMembers(Collection<String> groupNames, BISearchDescriptor filter, BISearchOptions options,
      IdentityStoreExecutionOptions executionOptions) throws BIIdentityStoreException;

  /**
   * Retrieve the list of users who belong to the given group, according to the search filter, using the value of
   * the The Name value of the given User as the 
   * remote principal name if a remote principal name hasn't been
   * explicitly set, honouring the biContextTenantName use parameter
   * if supported
   * 
   * @param group cannot be null
   * @param options SearchOptions options to use to query the users - can be null, in which case
   * all items are returned.
   * 
   * @return List<BIUserEntry> of users in the given group
   * @throws BIIdentityStoreException 
   *          
   */
 public List<BIUserEntry> getUsersInGroup(BIGroupEntry group, BISearchOptions options) throws BIIdentityStoreException;

  /**
   * Retrieve the list of users who belong to the given group, according to the search filter, using the value of
   * the The Name value of the given User as the 
   * remote principal name if a remote principal name hasn't been
   * explicitly set, honouring the biContextTenantName use parameter
   * if supported
   * 
   * @param group cannot be null
   * @param options SearchOptions options to use to query the users - can be null, in which case
   * all items are returned.
   * @param executionOptions that can specify timeouts and other constraints for long running execution
   * 
   * @return BISecuritySearchResults of users in the given group
   * @throws BIIdentityStoreException 
   *          
   */
 public BISecuritySearchResults<BIUserEntry> getUsersInGroup(BIGroupEntry group, BISearchOptions options, IdentityStoreExecutionOptions executionOptions)
      throws BIIdentityStoreException;
  
  /**
	 * Retrieve the list of users who belong to the given group, according to the
	 * search filter, using the value of the The Name value of the given User as
	 * the remote principal name if a remote principal name hasn't been explicitly
	 * set, honouring the biContextTenantName use parameter if supported
	 * 
	 * @param groupName cannot be null
	 * @param options   SearchOptions options to use to query the users - can be
	 *                  null, in which case all items are returned.
	 * 
	 * @return List<BIUserEntry> of users in the given group
	 * @throws BIIdentityStoreException
	 */
	public List<BIUserEntry> getUsersInGroup(String groupName, BISearchOptions options)
			throws BIIdentityStoreException;

	/**
	 * Retrieve the list of users who belong to the given group, according to the
	 * search filter, using the value of the The Name value of the given User as
	 * the remote principal name if a remote principal name hasn't been explicitly
	 * set, honouring the biContextTenantName use parameter if supported
	 * 
	 * @param groupName        cannot be null
	 * @param options          SearchOptions options to use to query the users - can
	 *                         be null, in which case all items are returned.
	 * @param executionOptions that can specify timeouts and other constraints for
	 *                         long running execution
	 * 
	 * @return BISecuritySearchResults of users in the given group
	 * @throws BIIdentityStoreException
	 */
 	public BISecuritySearchResults<BIUserEntry> getUsersInGroup(String groupName, BISearchOptions options,
      IdentityStoreExecutionOptions executionOptions)
      throws BIIdentityStoreException;

  

  
  /**
   * Retrieve the list of groups which a given group belongs to, as parent groups, according to the search options, honouring the
   * biContextTenantName use parameter if supported
   * 
   * @param group cannot be null
   * @param options SearchOptions options to use to query the groups - can be null, in which case
   * all items are returned.
   * 
   * @return List<BIGroupEntry> of groups in the given group based on the parent-child hierarchy
   * @throws BIIdentityStoreException 
   *          
   */
  public List<BIGroupEntry> getGroupsInGroup(BIGroupEntry group, BISearchOptions options) throws BIIdentityStoreException;

  
  /**
   * Retrieve the list of groups which a given group belongs to, as parent groups, according to the search options, honouring the
   * biContextTenantName use parameter if supported
   * 
   * @param group cannot be null
   * @param options SearchOptions options to use to query the groups - can be null, in which case
   * all items are returned.
   * @param executionOptions optionally defining execution attribute options like a timeout
   * 
   * @return BISecuritySearchResults of groups in the given group based on the parent-child hierarchy
   * @throws BIIdentityStoreException 
   *          
   */
  public BISecuritySearchResults<BIGroupEntry> getGroupsInGroup(BIGroupEntry group, BISearchOptions options,
      IdentityStoreExecutionOptions executionOptions) throws BIIdentityStoreException;

  /**
   * Retrieve the full direct list of groups belonging to the given User according to the filter, using the value of
   * the The Name value of the given User as the 
   * remote principal name if a remote principal name hasn't been
   * explicitly set, honouring the biContextTenantName use parameter
   * if supported
   * 
   * @param userName cannot be null 
   * @param options SearchOptions options to use to query the groups - can be null, in which case
   * all items are returned.
   * 
   * @return List of BIGroupEntry entries of groups in the given Identity Store belonging to the given user
   * @throws BIIdentityStoreException 
   *          
   */
  List<BIGroupEntry> getGroupsForUser(String userName, BISearchOptions options) throws BIIdentityStoreException;
  
  /**
   * Retrieve the full direct list of groups belonging to the given 
   * User according to the filter
   * 
   * @param user cannot be null
   * @param options SearchOptions options to use to query the groups - can be null, in which case
   * all items are returned.
   * 
   * @return List of BIGroupEntry entries of groups in the given Identity Store belonging to the given user
   * @throws BIIdentityStoreException 
   *          
   */
  List<BIGroupEntry> getGroupsForUser(BIUserEntry user, BISearchOptions options) throws BIIdentityStoreException;

  
  /**
   * Retrieve the list of groups for each of a collection of user names, 
   * according to the invariant search options. Any groups in common to
   * any user should not be repeated in the results' set
   * 
   * @param userNames - Collection of usernames for which to obtain group names, that cannot be null
   * @param filter - a predicate clause used to filter over.
   * @param options - a description of the options which control the returned
   * data set.
   * 
   * @return BISecuritySearchResults of groups in the given Identity Store belonging to the collection of users
   * @throws BIIdentityStoreException 
   * @deprecated
   */
  @Deprecated
  BISecuritySearchResults<BIGroupEntry> getGroupsForUsers(Collection<String> userNames, BISearchOptions options, BISearchDescriptor filter, 
      IdentityStoreExecutionOptions executionOptions) throws BIIdentityStoreException;
  
  
  /**
   * Retrieve the Group membership for a collection of Users and Groups 
   * 
   * @param userNames Collection of users for which to obtain group names, that cannot be null
   * @param options SearchOptions options to use to query the groups - can be null, in which case
   * all items are returned.
   * @param executionOptions optionally defining execution attribute options like a timeout
   * 
   * @return BISecuritySearchResults of groups in the given Identity Store belonging to the collection of users
   * @throws BIIdentityStoreException 
   *          
   */
  public BISecuritySearchResults<BIGroupEntry> getPrincipalMemberShip(Collection<String> userNames, BIMemberType type, BISearchDescriptor filter, 
      IdentityStoreExecutionOptions executionOptions, BISearchOptions options) throws BIIdentityStoreException;

  /**
   * Call to identity store for a text based query of value of the property name in the 
   * BISearchDescriptor on all groups to satisfy the value of the query,
   * using the direction flag of the filter to denote 'starts with, ends with' or 'contains'
   *  search types
   *  
   * if not supported
   * 
   * The search descriptor. May filter down on: UniqueName, DisplayName and Description
   * 
   * @param searchDescriptor search filter cannot be null and must specify group name
   * 
   * @return List<BIGroupEntry> of groups of given search filter, if there are any.
   * @throws BIIdentityStoreException 
   *          
   * @deprecated
   * 
   */
  
  @Deprecated
  List<BIGroupEntry> searchGroups(BISearchDescriptor searchDescriptor) throws BIIdentityStoreException;
  
  
  /**
   * Free form Call to identity store for a text based query of groups based on the filter's name and name value, using the direction flag of the filter to
   * denote 'starts with, ends with' or 'contains' search types, honouring the biContextTenantName
   * use parameter if supported
   * 
   * The search descriptor. May filter down on: UniqueName, DisplayName and Description
   * 
   * @param searchDescriptor search filter cannot be null and must specify group name
   * 
   * @return List<BIGroupEntry> of groups of given search filter, if there are any.
   * @throws BIIdentityStoreException 
   *          
   */
  List<BIGroupEntry> searchGroups(BISearchDescriptor searchDescriptor, BISearchOptions options) throws BIIdentityStoreException;

  /**
   * Free form Call to identity store for a text based query of groups based on the filter's name and name value, using the direction flag of the filter to
   * denote 'starts with, ends with' or 'contains' search types, honouring the biContextTenantName
   * use parameter if supported, true search results
   * 
   * The search descriptor. May filter down on: UniqueName, DisplayName and Description
   * 
   * @param searchDescriptor search filter cannot be null and must specify group name
   * 
   * @return BISecuritySearchResults<BIGroupEntry> of groups of given search filter, if there are any.
   * @throws BIIdentityStoreException 
   *          
   */
  BISecuritySearchResults<BIGroupEntry> searchGroups(BISearchDescriptor searchDescriptor, BISearchOptions options,
      IdentityStoreExecutionOptions executionOptions) throws BIIdentityStoreException;

  
  
  
  /**
   * Free form Call to identity store for a text based query of value of the property name in the 
   * BISearchDescriptor, using the direction flag of the filter to denote 'starts with, ends with' or 'contains'
   *  search types, honouring the biContextTenantName
   * use parameter if supported
   * 
   * The search descriptor. May filter down on: UniqueName, DisplayName, Email, FirstName and LastName
   * 
   * @param searchDescriptor search filter cannot be null and must specify a user name
   * 
   * @return List<BIUserEntry> of users of given search filter, if there are any.
   * @throws BIIdentityStoreException 
   *          
   * @deprecated
   */
  @Deprecated
  List<BIUserEntry> searchUsers(BISearchDescriptor searchDescriptor) throws BIIdentityStoreException;
  
  /**
   * Free form Call to identity store for a text based query of users using the name in the filter criteria,
   * using the direction flag of the filter to denote 'starts with, ends with' or 'contains'
   *  search types, honouring the biContextTenantName
   * use parameter if supported
   * 
   * The search descriptor. May filter down on: UniqueName, DisplayName, Email, FirstName and LastName
   * 
   * @param searchDescriptor search filter cannot be null and must specify a user name
   * 
   * @return List<BIUserEntry> of users of given search filter, if there are any.
   * @throws BIIdentityStoreException 
   *          
   */
  List<BIUserEntry> searchUsers(BISearchDescriptor searchDescriptor, BISearchOptions options) throws BIIdentityStoreException;

  /**
   * Free form Call to identity store for a text based query of users using the name
   * and value in the filter criteria, using the direction flag of the filter to 
   * denote 'starts with, ends with' or 'contains' search types, honouring the biContextTenantName
   * use parameter if supported, true search results 
   * 
   * The search descriptor. May filter down on: UniqueName, DisplayName, Email, FirstName and LastName
   * 
   * @param searchDescriptor search filter cannot be null and must specify a user name
   * 
   * @return BISecuritySearchResults<BIUserEntry> of users of given search filter, if there are any.
   * @throws BIIdentityStoreException 
   *          
   */
   BISecuritySearchResults<BIUserEntry> searchUsers(BISearchDescriptor searchDescriptor, BISearchOptions options,
      IdentityStoreExecutionOptions executionOptions) throws BIIdentityStoreException;
   
  
  /**
   * Returns a valid Oracle BI user for a valid supplied user/secret tuple, according to the
   * use paramter
   * 
   *  If the identity store is using e-mail addresses for the 
   *  unique remote user name, then the remote user name will
   *  remember this and explicitly set the name remote username
   *  to be e-mail address, so that all authentication, User attribute
   *  and subsequent ACL checks will not only correctly work
   *  but will impersonate as well via the SecurtyManager 
   *  if necessary
   *  
   * @param user identifier which cannot be null.
   * @param secrets that cannot be null, and has to be valid.
   * 
   * @return The Subject representing a valid user
   * @throws BIIdentityStoreException 
   *          
   */
  Subject getAuthenticatedUserProfile(final String user, final char[] secrets) throws BIIdentityStoreException;

  /**
   * Obtains a Subject for an asserted user -
   * i.e. a user named asserted for an action via the resolving service, after
   * all other authentication and service checks have been made.
   * The Subject will need to be decorated with BIPrincipals as necessary
   * 
   * @param user identifier which cannot be null.
   * 
   * @return The Subject representing a valid user
   * @throws BIIdentityStoreException 
   *          
   */
  Subject getAssertedUser(final String user) throws BIIdentityStoreException;

  
  /**
   * Get the profile of a user
   * If the identity store is using e-mail addresses for the 
   * unique user name, then the BI Group should set this
   * explicit value on the name.
   *   
   * @param user the name of the user
   * 
   * @return the result of the call. If calling user does not have permission null is returned
   * @throws BIIdentityStoreException 
   *          
   */
  public BIUserProfile getUserProfile(String user) throws BIIdentityStoreException ;

  /**
   * Retrieve the contents of a BIUserProfile of the given 
   * principal, optionally setting the list of attribute names 
   * that need to be retrieved using Identity Store naming rules, honouring the biContextTenantName
   * use parameter if supported
   *   
   * @param username to interrogate
   * 
   * @return BIUserProfile for the given user, with the attributes set to the
   * first value found, if more than one value for an attribute is defined.
   * @throws BIIdentityStoreException 
   *          
   */
  public BIUserProfile getUserProfile(String username, Collection<String> attributeNames) throws BIIdentityStoreException;

  /**
   * Retrieve the contents of a BISearchDescriptor of the given 
   * principal, optionally setting the list of attribute names 
   * that need to be retrieved using Identity Store naming rules, honouring the biContextTenantName
   * use parameter if supported
   * 
   * @param filter containing
   * the value to filter on and what name property to filter on (username for example)
   * 
   * @return Profile of the given user
   * @throws BIIdentityStoreException 
   *          
   */
  BIUserEntry getUserProfile(BISearchDescriptor filter) throws BIIdentityStoreException;

  
  /**
   * Get the Group profile as a BIGroupProfile object 
   *   
   * @param group the name of the group
   * 
   * @return the result of the call. If calling user does not have permission null is returned
   * @throws BIIdentityStoreException 
   *          
   */
  public BIGroupProfile getGroupProfile(String group) throws BIIdentityStoreException ;


  
  /**
   * Return, for each capability, whether the underlying store supports it for users
   *          
   */
  public Map<BISecurityCapabilityMatrix.Capabilities, Boolean> getUsersCapabilitiesMatrix();
  
  /**
   * Return, for each capability, whether the underlying store supports it for groups
   *          
   */
  public Map<BISecurityCapabilityMatrix.Capabilities, Boolean> getGroupsCapabilitiesMatrix();

  
  /**
   * Obtain the BI Security Principal class used for a BI User, as a class
   * implementing javax.security.auth.Pricipal
   * 
   * Implementations should return an class derived from the BI Security
   * BIPrincipal class, for implementations that require both users and
   * groups to be distinguished in a Subject object.
   * 
   * @return Class<? extends Principal> for the implementation, can be null
   * for Identity Store implementations that don't require a Principal.
   * 
   */
  public Class<? extends Principal> getUserPrincipalClass();
  
  /**
   * Obtain the BI Security Principal class used for a BI Group, as a class
   * implementing javax.security.auth.Pricipal
   * 
   * Implementations should return an class derived from the BI Security
   * BIPrincipal class, for implementations that require both users and
   * groups to be distinguished in a Subject object.
   * 
   * @return Class<? extends Principal> for the implementation, can be null
   * for Identity Store implementations that don't require a Principal.
   * 
   */
  public Class<? extends Principal> getGroupPrincipalClass();

 
}
