/*
 * Sits between callers and a BIIdentityStore provider, checking the arguments of user and group
 * create, update, delete, membership, lookup, profile and authentication calls and then forwarding
 * accepted calls to the provider unchanged. A rejected call logs a SEVERE message on the identity
 * store logger and throws BIIdentityStoreException with one shared code, so the checked methods
 * stop bad input before the provider sees it. Search, capability and multi-group member calls skip
 * validation and forward directly. Principal classes are fixed here rather than taken from the
 * provider. Apart from the provider reference and the logger, the wrapper keeps no state.
 */
package oracle.bi.security.identity;

import java.security.Principal;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.security.auth.Subject;

import oracle.bi.security.BIMemberType;
import oracle.bi.security.centaurus.BISecurityCapabilityMatrix;
import oracle.bi.security.logging.SecurityLoggerFactory;
import oracle.bi.security.logging.SecurityLoggers;
import oracle.bi.security.model.BIEntry;
import oracle.bi.security.model.BIGroupEntry;
import oracle.bi.security.model.BIGroupPrincipal;
import oracle.bi.security.model.BISearchDescriptor;
import oracle.bi.security.model.BISearchOptions;
import oracle.bi.security.model.BISecuritySearchResults;
import oracle.bi.security.model.BIUserEntry;
import oracle.bi.security.model.BIUserPrincipal;
import oracle.bi.util.StringUtils;

/** 
 * Wraps a BIIdentityStore provider, validating the input of each call
 * before delegating it to the provider.
 */
final class BIIdentityStoreImpl implements BIInternalIdentityStore
{
   /**
    * Shared by every validation branch: each rejection writes one SEVERE record here before
    * throwing, so bad input shows up in the identity store log even if the caller swallows the
    * exception.
    */
   private final Logger            idStoreLog                     = SecurityLoggerFactory.getLogger(SecurityLoggers.IDENTITY_STORE_LOGGER);                                             

   /**
    * Provider that receives each forwarded call. Only the constructor assigns it, and it is not
    * null-checked, so a null provider surfaces as a NullPointerException on the first call that
    * passes validation.
    */
   BIIdentityStore identityStore = null;
   
   /**
    * Package-private, so instances are built by code in this package, such as
    * BIIdentityStoreImplFactory, which passes in either a file or a database provider.
    */
   BIIdentityStoreImpl(BIIdentityStore identityStore)
   {      
      this.identityStore = identityStore;
   }
   
   @Override
   public BIIdentityStoreStatus createUsers(Collection<? extends BIUserEntry> userProfiles)
         throws BIIdentityStoreException
   {
      // Null and empty collections are both refused, so the provider never gets a zero-size batch.
      // The entries inside are not inspected here, so a null element in a non-empty collection
      // still reaches the provider.
      if (userProfiles == null || userProfiles.isEmpty())
      {

         idStoreLog.log(Level.SEVERE, "Create users failed - check if you have supplied valid input");
         // Every validation failure in this class throws with this same code, so the code alone
         // does not say which argument was bad; the logged message names the operation.
         throw new BIIdentityStoreException("OBI-SEC-09100");

      }
      
      return identityStore.createUsers(userProfiles);
   }

   @Override
   public BIIdentityStoreStatus createGroups(Collection<? extends BIGroupEntry> groupProfiles)
         throws BIIdentityStoreException
   {
      // Same rule as createUsers: a null or empty batch is refused before delegation, and elements
      // are not checked.
      if (groupProfiles == null || groupProfiles.isEmpty())
      {

         idStoreLog.log(Level.SEVERE, "Create groups failed - check if you have supplied valid input");
         throw new BIIdentityStoreException("OBI-SEC-09100");

      }
      
      return identityStore.createGroups(groupProfiles);
   }
   
   @Override
   public boolean userExists(String user) throws BIIdentityStoreException
   {
      // The name is refused when StringUtils.isEmpty reports it empty. Otherwise the existence
      // answer comes entirely from the provider.
      if(StringUtils.isEmpty(user))
      {
         idStoreLog.log(Level.SEVERE, "Check if user exists failed - check if you have supplied valid input");
         throw new BIIdentityStoreException("OBI-SEC-09100");
      }
      
      return identityStore.userExists(user);
   }

   @Override
   public boolean groupExists(String group) throws BIIdentityStoreException
   {
      if (StringUtils.isEmpty(group))
      {

         idStoreLog.log(Level.SEVERE, "Check if group exists failed - check if you have supplied valid input");
         throw new BIIdentityStoreException("OBI-SEC-09100");

      }
      
      return identityStore.groupExists(group);
   }
   
   @Override
   public BIIdentityStoreStatus deleteUsers(Collection<String> users) throws BIIdentityStoreException
   {
      // Only the collection is checked, not each name, so a blank string inside a non-empty list
      // is passed on to the provider.
      if (users == null || users.isEmpty())
      {

         idStoreLog.log(Level.SEVERE, "Delete users failed - check if you have supplied valid input");
         throw new BIIdentityStoreException("OBI-SEC-09100");

      }
      
      return identityStore.deleteUsers(users);
   }

   @Override
   public BIIdentityStoreStatus deleteGroups(Collection<String> groups) throws BIIdentityStoreException
   {
      if (groups == null || groups.isEmpty())
      {

         idStoreLog.log(Level.SEVERE, "Delete groups failed - check if you have supplied valid input");
         throw new BIIdentityStoreException("OBI-SEC-09100");

      }
      
      return identityStore.deleteGroups(groups);
   }
   
   @Override
   public BIIdentityStoreStatus updateUsers(Collection<? extends BIUserEntry> userProfiles)
         throws BIIdentityStoreException
   {
      // Updates follow the same batch rule as creates: the collection must be non-null and
      // non-empty, and each profile is left for the provider to judge.
      if (userProfiles == null || userProfiles.isEmpty())
      {

         idStoreLog.log(Level.SEVERE, "Update users failed - check if you have supplied valid input");
         throw new BIIdentityStoreException("OBI-SEC-09100");

      }
      
      return identityStore.updateUsers(userProfiles);
   }

   @Override
   public BIIdentityStoreStatus updateGroups(Collection<? extends BIGroupEntry> groupProfiles)
         throws BIIdentityStoreException
   {
      if (groupProfiles == null || groupProfiles.isEmpty())
      {

         idStoreLog.log(Level.SEVERE, "Update groups failed - check if you have supplied valid input");
         throw new BIIdentityStoreException("OBI-SEC-09100");

      }
      
      return identityStore.updateGroups(groupProfiles);
   }
   
   @Override
   public BIIdentityStoreStatus resetUserPassword(String user, char[] password) throws BIIdentityStoreException
   {
      // Both parts are required: an empty user name or a null password array fails. A zero-length
      // password array passes this check and is left for the provider to handle.
      if (StringUtils.isEmpty(user) || password == null)
      {

         idStoreLog.log(Level.SEVERE, "Reset user password failed - check if you have supplied valid input");
         throw new BIIdentityStoreException("OBI-SEC-09100");

      }
      
      // The password array is handed over as it is; this method neither clears nor copies it.
      return identityStore.resetUserPassword(user, password);
   }
   

   @Override
   public BIIdentityStoreStatus addGroupMembers(Collection<? extends BIEntry> members, BIGroupEntry group)
         throws BIIdentityStoreException
   {
      // A null group, a null member collection or an empty one each trigger the same rejection.
      // For example, an empty member list with a valid group fails before the provider is called.
      if (group == null || members == null || members.isEmpty())
      {

         idStoreLog.log(Level.SEVERE, "Add group members failed - check if you have supplied valid input");
         throw new BIIdentityStoreException("OBI-SEC-09100");

      }
      
      return identityStore.addGroupMembers(members, group);
   }

   @Override
   public BIIdentityStoreStatus removeGroupMembers(Collection<? extends BIEntry> members, BIGroupEntry group)
         throws BIIdentityStoreException
   {
      // Removal uses the same three checks as addGroupMembers, so the provider always gets a group
      // and at least one member entry.
      if (group == null || members == null || members.isEmpty())
      {

         idStoreLog.log(Level.SEVERE, "Remove group members failed - check if you have supplied valid input");
         throw new BIIdentityStoreException("OBI-SEC-09100");

      }
      
      return identityStore.removeGroupMembers(members, group);
   }

   @Override
   public List<BIEntry> getGroupMembers(BIGroupEntry groupProfile, BISearchOptions options)
         throws BIIdentityStoreException
   {
      // Only the group is required. The options argument may be null and is passed through for the
      // provider to interpret.
      if (groupProfile == null)
      {
         idStoreLog.log(Level.SEVERE, "Get group members failed - check if you have supplied valid input");
         throw new BIIdentityStoreException("OBI-SEC-09100");
      }
      
      return identityStore.getGroupMembers(groupProfile, options);
   }
          
   @Override
   public BISecuritySearchResults<BIEntry> getGroupMembers(BIGroupEntry groupProfile, BISearchOptions options,
         IdentityStoreExecutionOptions executionOptions) throws BIIdentityStoreException
   {
      // The execution-options overload applies the same rule: neither options argument is checked,
      // only the group.
      if (groupProfile == null)
      {
         idStoreLog.log(Level.SEVERE, "Get group members failed - check if you have supplied valid input");
         throw new BIIdentityStoreException("OBI-SEC-09100");
      }
      
      return identityStore.getGroupMembers(groupProfile, options, executionOptions);
   }
     
   @Override
   public List<BIUserEntry> getUsersInGroup(BIGroupEntry group, BISearchOptions options) throws BIIdentityStoreException
   {
      // Entry-based lookup needs only a non-null group. How the group's members are resolved is up
      // to the provider.
      if (group == null)
      {
         idStoreLog.log(Level.SEVERE, "Get users in group failed - check if you have supplied valid input");
         throw new BIIdentityStoreException("OBI-SEC-09100");
      }
      
      return identityStore.getUsersInGroup(group, options);
   }
         
   @Override
   public BISecuritySearchResults<BIUserEntry> getUsersInGroup(BIGroupEntry group, BISearchOptions options,
         IdentityStoreExecutionOptions executionOptions) throws BIIdentityStoreException
   {
      if (group == null)
      {
         idStoreLog.log(Level.SEVERE, "Get users in group failed - check if you have supplied valid input");
         throw new BIIdentityStoreException("OBI-SEC-09100");
      }
      
      return identityStore.getUsersInGroup(group, options, executionOptions);
   }
             
   @Override
   public List<BIUserEntry> getUsersInGroup(String group, BISearchOptions options) throws BIIdentityStoreException
   {
      // The name-based overload is refused when StringUtils.isEmpty reports the name empty.
      if ( StringUtils.isEmpty(group) )
      {
         idStoreLog.log(Level.SEVERE, "Get users in group failed - check if you have supplied valid input");
         throw new BIIdentityStoreException("OBI-SEC-09100");
      }
      
      return identityStore.getUsersInGroup(group, options);
   }
      
   @Override
   public BISecuritySearchResults<BIUserEntry> getUsersInGroup(String group, BISearchOptions options,
         IdentityStoreExecutionOptions executionOptions) throws BIIdentityStoreException
   {
      // Unlike the two-argument String overload, this one refuses only a null name. An empty
      // string passes and goes to the provider.
      if (group == null)
      {
         idStoreLog.log(Level.SEVERE, "Get users in group failed - check if you have supplied valid input");
         throw new BIIdentityStoreException("OBI-SEC-09100");
      }
      
      return identityStore.getUsersInGroup(group, options, executionOptions);
   }
   
   @Override
   public List<BIGroupEntry> getGroupsInGroup(BIGroupEntry group, BISearchOptions options) throws BIIdentityStoreException
   {
      // Nested-group lookup needs a non-null group entry, and its options are passed through
      // unchecked.
      if (group == null)
      {
         idStoreLog.log(Level.SEVERE, "Get groups in group failed - check if you have supplied valid input");
         throw new BIIdentityStoreException("OBI-SEC-09100");
      }
      
      return identityStore.getGroupsInGroup(group, options);
   }
   
   @Override
   public BISecuritySearchResults<BIGroupEntry> getGroupsInGroup(BIGroupEntry group, BISearchOptions options,
         IdentityStoreExecutionOptions executionOptions) throws BIIdentityStoreException
   {
      if (group == null)
      {
         idStoreLog.log(Level.SEVERE, "Get groups in group failed - check if you have supplied valid input");
         throw new BIIdentityStoreException("OBI-SEC-09100");
      }
      
      return identityStore.getGroupsInGroup(group, options, executionOptions);
   }
   
   @Override
   public List<BIGroupEntry> getGroupsForUser(BIUserEntry user, BISearchOptions options) throws BIIdentityStoreException
   {
      // A null user entry is refused here; the options, including null, go to the provider as
      // given.
      if (user == null)
      {
         idStoreLog.log(Level.SEVERE, "Get groups for user failed - check if you have supplied valid input");
         throw new BIIdentityStoreException("OBI-SEC-09100");
      }
      
      return identityStore.getGroupsForUser(user, options);
   }
      
   @Override
   public List<BIGroupEntry> getGroupsForUser(String account, BISearchOptions options) throws BIIdentityStoreException
   {
      // The account-name overload refuses an empty account in the same way that userExists refuses
      // an empty name.
      if (StringUtils.isEmpty(account))
      {
         idStoreLog.log(Level.SEVERE, "Get groups for user failed - check if you have supplied valid input");
         throw new BIIdentityStoreException("OBI-SEC-09100");
      }
      
      return identityStore.getGroupsForUser(account, options);
   }
         
   @Override
   public List<BIGroupEntry> searchGroups(BISearchDescriptor searchDescriptor) throws BIIdentityStoreException
   {
      // Search calls are not validated here. The descriptor, even when null, goes to the provider,
      // which decides how to treat it.
      return identityStore.searchGroups(searchDescriptor);
   }
              
   @Override
   public List<BIGroupEntry> searchGroups(BISearchDescriptor searchDescriptor, BISearchOptions options)
         throws BIIdentityStoreException
   {
      return identityStore.searchGroups(searchDescriptor, options);
   }
   
   @Override
   public List<BIUserEntry> searchUsers(BISearchDescriptor searchDescriptor) throws BIIdentityStoreException
   {
      return identityStore.searchUsers(searchDescriptor);
   }
           
   @Override
   public List<BIUserEntry> searchUsers(BISearchDescriptor searchDescriptor, BISearchOptions options)
         throws BIIdentityStoreException
   {
      return identityStore.searchUsers(searchDescriptor, options);
   }
   
   @Override
   public Subject getAuthenticatedUserProfile(String userId, char[] password) throws BIIdentityStoreException
   {
      // Same rule as resetUserPassword: an empty user id or a null password fails. A zero-length
      // password passes, so any rejection of blank passwords happens in the provider.
      if(StringUtils.isEmpty(userId) || password == null)
      {
         idStoreLog.log(Level.SEVERE, "Get authenticated user profile failed - check if you have supplied valid input");
         throw new BIIdentityStoreException("OBI-SEC-09100");
      }
      
      // The provider builds the returned Subject; this wrapper adds no principals of its own.
      return identityStore.getAuthenticatedUserProfile(userId, password);
   }
            
   @Override
   public Subject getAssertedUser(String id) throws BIIdentityStoreException
   {
      // Asserted lookup takes only an id with no password, so the id is the only thing checked.
      if(StringUtils.isEmpty(id))
      {
         idStoreLog.log(Level.SEVERE, "Get asserted user failed - check if you have supplied valid input");
         throw new BIIdentityStoreException("OBI-SEC-09100");
      }
      
      return identityStore.getAssertedUser(id);
   }
   
   @Override
   public BIUserProfile getUserProfile(String id) throws BIIdentityStoreException
   {
      if(StringUtils.isEmpty(id))
      {
         idStoreLog.log(Level.SEVERE, "Get user profile failed - check if you have supplied valid input");
         throw new BIIdentityStoreException("OBI-SEC-09100");
      }
      
      return identityStore.getUserProfile(id);
   }
         
   @Override
   public BIUserProfile getUserProfile(String user, Collection<String> requiredProperties) throws BIIdentityStoreException
   {
      // Only the user name is checked. requiredProperties may be null or empty and goes to the
      // provider as given.
      if(StringUtils.isEmpty(user))
      {
         idStoreLog.log(Level.SEVERE, "Get user profile failed - check if you have supplied valid input");
         throw new BIIdentityStoreException("OBI-SEC-09100");
      }
      
      return identityStore.getUserProfile(user, requiredProperties);
   }
   
   @Override
   public BIGroupProfile getGroupProfile(String id) throws BIIdentityStoreException
   {
      // Group profile lookup refuses an empty id, like the user profile lookup.
      if(StringUtils.isEmpty(id))
      {
         idStoreLog.log(Level.SEVERE, "Get group profile failed - check if you have supplied valid input");
         throw new BIIdentityStoreException("OBI-SEC-09100");
      }
      
      return identityStore.getGroupProfile(id);
   }
      
   @Override
   public BISecuritySearchResults<BIGroupEntry> searchGroups(BISearchDescriptor searchDescriptor,
         BISearchOptions options, IdentityStoreExecutionOptions executionOptions) throws BIIdentityStoreException
   {
      // The paged search overloads forward all three arguments without checks.
      return identityStore.searchGroups(searchDescriptor, options, executionOptions);
   }
           
   @Override
   public BISecuritySearchResults<BIUserEntry> searchUsers(BISearchDescriptor searchDescriptor,
         BISearchOptions options, IdentityStoreExecutionOptions executionOptions) throws BIIdentityStoreException
   {
      return identityStore.searchUsers(searchDescriptor, options, executionOptions);
   }
   
   /**
    * Descriptor-based profile lookup is not validated, unlike the String overloads of
    * getUserProfile.
    */
   @Override
   public BIUserEntry getUserProfile(BISearchDescriptor profile) throws BIIdentityStoreException
   {
      return identityStore.getUserProfile(profile);
   }

   /**
    * The capability maps come straight from the provider, and these calls declare no checked
    * exception.
    */
   @Override
   public Map<BISecurityCapabilityMatrix.Capabilities, Boolean> getUsersCapabilitiesMatrix()
   {
      return identityStore.getUsersCapabilitiesMatrix();
   }     
   
   @Override
   public Map<BISecurityCapabilityMatrix.Capabilities, Boolean> getGroupsCapabilitiesMatrix()
   {
      return identityStore.getGroupsCapabilitiesMatrix();
   }     
    
   /**
    * Answered here with a fixed class rather than by the provider, so every provider wrapped by
    * this class reports BIUserPrincipal as its user principal type.
    */
   @Override
   public Class<? extends Principal> getUserPrincipalClass()
   {
      return BIUserPrincipal.class;
   }

   /**
    * Fixed here in the same way: BIGroupPrincipal is returned whichever provider is wrapped.
    */
   @Override
   public Class<? extends Principal> getGroupPrincipalClass()
   {
      return BIGroupPrincipal.class;
   }
   
   @Override
   public BISecuritySearchResults<BIEntry> getGroupsMembers(Collection<String> groups,
         BISearchDescriptor searchFilter, BISearchOptions options, IdentityStoreExecutionOptions executionOptions)
         throws BIIdentityStoreException
   {
      // The multi-group member lookup forwards the group collection without the null or empty
      // check that the single-group methods use.
      return identityStore.getGroupsMembers(groups, searchFilter, options, executionOptions);
   }

   @Override
   public BISecuritySearchResults<BIGroupEntry> getGroupsForUsers(Collection<String> users, BISearchOptions options,
         BISearchDescriptor searchDescriptor, IdentityStoreExecutionOptions executionOptions) throws BIIdentityStoreException
   {
      return null;
   }

   @Override
   public BISecuritySearchResults<BIGroupEntry> getPrincipalMemberShip(Collection<String> principals, BIMemberType type,
         BISearchDescriptor searchFilter, IdentityStoreExecutionOptions executionOptions, BISearchOptions options)
         throws BIIdentityStoreException
   {
      return null;
   }     
}
