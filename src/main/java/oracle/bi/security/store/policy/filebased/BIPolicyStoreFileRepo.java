/*
 * Holds the application roles, role members and grants of one service instance in memory, read
 * from a JSON policy store file. getFileBasedPolicyStore keeps one cached repository per SI key
 * and reads the file path from the security configuration, while loadPolicyStoreFromFile builds a
 * fresh, uncached repository from a given path. Both constructors end in loadFromFile, which
 * parses the file and passes the root object to populateObjectFromJson to fill three maps keyed by
 * lower-cased role name. Every lookup and mutator lower-cases its role name the same way, so role
 * names match without regard to case. The mutators change only these maps and never write back to
 * the file.
 */
package oracle.bi.security.store.policy.filebased;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Logger;

import javax.json.Json;
import javax.json.JsonArray;
import javax.json.JsonObject;
import javax.json.JsonReader;

import oracle.bi.security.config.SecurityConfiguration;
import oracle.bi.security.config.SecurityConfigurationFactory;
import oracle.bi.security.logging.SecurityLoggerFactory;
import oracle.bi.security.logging.SecurityLoggers;
import oracle.bi.security.model.BIApplicationRoleEntry;
import oracle.bi.security.model.BIMemberEntry;
import oracle.bi.security.model.BIPrincipalGrant;
import oracle.bi.security.model.basic.BasicApplicationRoleEntry;
import oracle.bi.security.model.basic.BasicMemberEntry;
import oracle.bi.security.model.json.InvalidJSONException;
import oracle.bi.security.policy.BIPolicyStoreException;
import oracle.bi.security.policy.BIPolicyStoreStatus;
import oracle.bi.security.policy.BIPolicyStoreStatusCode;
import oracle.bi.security.store.policy.PolicyStoreGrant;
import oracle.bi.util.StringUtils;

@SuppressWarnings({ "PMD.AvoidMultipleUnaryOperators" })
public class BIPolicyStoreFileRepo
{
   private final static Logger policyStoreLog = SecurityLoggerFactory.getLogger(SecurityLoggers.POLICY_STORE_LOGGER);
   // SI keys whose repository has already been put into the application map; it is checked both
   // outside and inside the class lock, so each key's file is loaded once.
   private static volatile Set<String> isInstanceCreated = ConcurrentHashMap.newKeySet();
   // Cache from SI key to repository; only getFileBasedPolicyStore writes to it.
   private static Map<String,BIPolicyStoreFileRepo> application = new ConcurrentHashMap<>();
   // The three maps below share one key form, the role name lower-cased, and the lookups depend on
   // it.
   private Map<String, BIApplicationRoleEntry> appRoleMap ;
   // A role has an entry here only if the file or addAppRoleMembers gave it at least one member.
   // Members loaded from the file are held in a HashSet, while members first added later are held
   // in an ArrayList.
   private Map<String, Collection<BIMemberEntry>> appRoleMemberMap;
   private Map<String, PolicyStoreGrant> appRoleGrantMap ;
   // Set to the SI key once a matching application is found in the file; serviceApp is that
   // application's JSON object.
   String name;
   JsonObject serviceApp;
   // Used only by addAppRoleMembers, which also holds the object monitor.
   private Lock lock = new ReentrantLock();

   // Loads from the path given by the security configuration.
   private BIPolicyStoreFileRepo(String siKey) throws BIPolicyStoreException
   {
      appRoleMap = new HashMap<>();
      appRoleMemberMap = new HashMap<>();
      appRoleGrantMap = new HashMap<>();
      name = null;
      serviceApp = null;
      createPolicyStoreFromFile(siKey);
   }

   // Loads from an explicit path instead of the configured one.
   private BIPolicyStoreFileRepo(String siKey, String fileName) throws BIPolicyStoreException
   {
      appRoleMap = new HashMap<>();
      appRoleMemberMap = new HashMap<>();
      appRoleGrantMap = new HashMap<>();
      name = null;
      serviceApp = null;
      loadFromFile(siKey,fileName);
   }
   public BIApplicationRoleEntry getAppRole(String appRoleName)
   {
      // Returns null for an unknown role; a null name fails on toLowerCase.
      return appRoleMap.get(appRoleName.toLowerCase());
   }

   public Collection<BIApplicationRoleEntry> getAppRoles()
   {
      // A read-only view, so it reflects later addAppRole and deleteAppRoles calls.
      return Collections.unmodifiableCollection(appRoleMap.values());
   }

   public Collection<BIMemberEntry> getAppRoleMembers(String appRoleName)
   {
      Collection<BIMemberEntry> members = appRoleMemberMap.get(appRoleName.toLowerCase());
      // Returns null rather than an empty collection when the role has no member entry.
      return members == null ? null : Collections.unmodifiableCollection(members);
   }

   public Map<String, Collection<BIMemberEntry>> getAppRoleMemberMap()
   {
      return Collections.unmodifiableMap(appRoleMemberMap);
   }

   public PolicyStoreGrant getAppRoleGrant(String appRoleName)
   {
      return appRoleGrantMap.get(appRoleName.toLowerCase());
   }

   public Collection<PolicyStoreGrant> getGrants()
   {
      return Collections.unmodifiableCollection(appRoleGrantMap.values());
   }

   // Always reports SUCCESS. If the role already has a grant, the new permissions are added to it;
   // otherwise a new grant is made with the constructor argument "default", while grants loaded
   // from the file use the SI key.
   public BIPolicyStoreStatus addAppRoleGrant(String appRoleName, Collection<BIPrincipalGrant> grants) throws BIPolicyStoreException
   {
      BIPolicyStoreStatus status = new BIPolicyStoreStatus();
      PolicyStoreGrant grant;
      if (appRoleGrantMap.containsKey(appRoleName.toLowerCase()))
      {
         grant = appRoleGrantMap.get(appRoleName.toLowerCase());
         grant.addGrant(appRoleName, grants);
      }
      else
      {
         grant = new PolicyStoreGrant("default");
         grant.addGrant(appRoleName, grants);
      }
      // Stored under the lower-cased name, so a later getAppRoleGrant("Sales") finds a grant added
      // as "SALES".
      appRoleGrantMap.put(appRoleName.toLowerCase(), grant);
      status.setOperationStatusCode(BIPolicyStoreStatusCode.SUCCESS);
      return status;
   }

   // Reports FAILED only when the role has no grant entry at all. The entry stays in the map even
   // if removeGrants leaves it with no permissions.
   public BIPolicyStoreStatus removeGrantsFromApplicationRole(String appRoleName, Collection<BIPrincipalGrant> permissionSetGrants) throws BIPolicyStoreException
   {
      BIPolicyStoreStatus status = new BIPolicyStoreStatus();
      if (appRoleGrantMap.containsKey(appRoleName.toLowerCase()))
      {
         PolicyStoreGrant grant = appRoleGrantMap.get(appRoleName.toLowerCase());
         grant.removeGrants(permissionSetGrants);
         appRoleGrantMap.put(appRoleName.toLowerCase(), grant);
         status.setOperationStatusCode(BIPolicyStoreStatusCode.SUCCESS);
      }
      else
      {
         status.setOperationStatusCode(BIPolicyStoreStatusCode.FAILED);
      }
      return status;
   }

   public synchronized BIPolicyStoreStatus addAppRole(BasicApplicationRoleEntry appRole)
   {
      BIPolicyStoreStatus status = new BIPolicyStoreStatus();
      // A null role or an empty name gives FAILED. The duplicate check ignores case, so adding
      // "Sales" when "sales" exists gives APP_ROLE_EXISTS and keeps the first entry.
      if (appRole != null && !StringUtils.isEmpty(appRole.getName()))
      {
         if (appRoleMap.containsKey(appRole.getName().toLowerCase()))
         {
            status.setOperationStatusCode(BIPolicyStoreStatusCode.APP_ROLE_EXISTS);
         }
         else
         {
            appRoleMap.put(appRole.getName().toLowerCase(), appRole);
            status.setOperationStatusCode(BIPolicyStoreStatusCode.SUCCESS);
         }
      }
      else
      {
         status.setOperationStatusCode(BIPolicyStoreStatusCode.FAILED);
      }
      return status;
   }

   // Names that are not present are ignored and the result is always SUCCESS. Any grant stored
   // under a removed role in appRoleGrantMap is left in place.
   public synchronized BIPolicyStoreStatus deleteAppRoles(Collection<String> roles)
   {
      BIPolicyStoreStatus status = new BIPolicyStoreStatus();
      roles.forEach((role) ->
      {
         appRoleMap.remove(role.toLowerCase());
         appRoleMemberMap.remove(role.toLowerCase());
      });

      status.setOperationStatusCode(BIPolicyStoreStatusCode.SUCCESS);
      return status;
   }

   public synchronized BIPolicyStoreStatus addAppRoleMembers(String appRoleName, Collection<? extends BIMemberEntry> members)
   {
      // acquired before the try so the finally block always releases a held lock
      lock.lock();
      try
      {
         BIPolicyStoreStatus status = new BIPolicyStoreStatus();
         // If the role is unknown, nothing is added and APP_ROLE_NOT_FOUND is set for the whole
         // operation.
         if (appRoleMap.containsKey(appRoleName.toLowerCase()))
         {
            members.forEach((member) ->
            {
               // The first member creates the list. Later members are compared with contains, so
               // the same entry given twice in one call is added once and the second copy is
               // reported as MEMBER_ALREADY_EXISTS.
               if (appRoleMemberMap.containsKey(appRoleName.toLowerCase()) == false)
               {
                  Collection<BIMemberEntry> memberCollection = new ArrayList<>();
                  memberCollection.add(member);
                  appRoleMemberMap.put(appRoleName.toLowerCase(), memberCollection);
               }
               else if (appRoleMemberMap.get(appRoleName.toLowerCase()).contains(member) == false)
               {
                  appRoleMemberMap.get(appRoleName.toLowerCase()).add(member);
               }
               else
               {
                  // A duplicate is reported per member by name, and the remaining members are
                  // still added.
                  status.addStatusCode(member.getMember().getName(), BIPolicyStoreStatusCode.MEMBER_ALREADY_EXISTS);
               }
            });
         }
         else
         {
            status.setOperationStatusCode(BIPolicyStoreStatusCode.APP_ROLE_NOT_FOUND);
         }
         return status;
      }
      finally
      {

         lock.unlock();

      }
   }

   // Returns a status with no operation code set on the normal path; members not in the role are
   // skipped silently by removeAll.
   public synchronized BIPolicyStoreStatus deleteAppRoleMembers(String appRoleName, Collection<? extends BIMemberEntry> members)
   {
      BIPolicyStoreStatus status = new BIPolicyStoreStatus();
      if (appRoleMap.containsKey(appRoleName.toLowerCase()))
      {
         if (appRoleMemberMap.containsKey(appRoleName.toLowerCase()))
         {
            appRoleMemberMap.get(appRoleName.toLowerCase()).removeAll(members);
         }
         else
         {
            // Only the first given member's name is reported, even when several members were
            // passed.
            status.addStatusCode(members.iterator().next().getMember().getName(), BIPolicyStoreStatusCode.MEMBER_NOT_FOUND);
         }
      }
      else
      {
         status.addStatusCode(appRoleName, BIPolicyStoreStatusCode.APP_ROLE_NOT_FOUND);
      }
      return status;
   }

   @Override
   public String toString()
   {
      StringBuilder printStr = new StringBuilder("Application:\n");
      printStr.append("SI Key = " + this.name);
      printStr.append("App Roles: \n");
      for (BIApplicationRoleEntry appRole : appRoleMap.values())
      {
         printStr.append(appRole);
         printStr.append("\n");
      }
      printStr.append("\nGrants: \n");
      for (PolicyStoreGrant grant : appRoleGrantMap.values())
      {
         printStr.append(grant);
         printStr.append("\n");
      }
      return printStr.toString();
   }

   // The unlocked check is the fast path for keys already loaded. The second check under the class
   // lock stops two threads that both missed from each loading the file.
   public static BIPolicyStoreFileRepo getFileBasedPolicyStore(String siKey) throws BIPolicyStoreException
   {
      if(!(isInstanceCreated.contains(siKey))){
         synchronized (BIPolicyStoreFileRepo.class)
         {
            if(!(isInstanceCreated.contains(siKey))){
               // The map is filled before the key is marked, so a thread that sees the key in the
               // set finds the repository in the map. If the constructor throws, neither is
               // updated and the next call tries again.
               application.put(siKey,new BIPolicyStoreFileRepo(siKey));
               isInstanceCreated.add(siKey);
            }
         }
      }
      return application.get(siKey);
   }

   // Not cached: each call reads and parses the file again and returns a new instance.
   public static BIPolicyStoreFileRepo loadPolicyStoreFromFile(String siKey,String fileName) throws BIPolicyStoreException
   {
      return new BIPolicyStoreFileRepo(siKey,fileName);
   }
   private void createPolicyStoreFromFile(String siKey) throws BIPolicyStoreException
   {
      SecurityConfiguration config = SecurityConfigurationFactory.getSecurityConfigurationInstance();
      String jsonFile = config.getBIPolicyStoreFilePath();
      loadFromFile(siKey,jsonFile);
   }

   // A missing file becomes OBI-SEC-00051 carrying the path, content rejected by
   // populateObjectFromJson becomes OBI-SEC-00052 with its message, and any other I/O error
   // becomes OBI-SEC-99999.
   private void loadFromFile(String siKey,String jsonFile) throws BIPolicyStoreException
   {
      try (InputStream fis = new FileInputStream(jsonFile);)
      {
         try (JsonReader jsonReader = Json.createReader(fis))
         {
            JsonObject policyStoreObj = jsonReader.readObject();
            populateObjectFromJson(policyStoreObj,siKey);
         }
         catch (InvalidJSONException ijs)
         {
            throw new BIPolicyStoreException("OBI-SEC-00052", ijs.getMessage());
         }
      }
      catch (FileNotFoundException fnfe)
      {
         throw new BIPolicyStoreException("OBI-SEC-00051", jsonFile);
      }
      catch (IOException ioe)
      {
         throw new BIPolicyStoreException("OBI-SEC-99999", ioe);
      }
   }

   private void populateObjectFromJson(JsonObject policyStoreObj,String siKey) throws BIPolicyStoreException, InvalidJSONException
   {
      // The applicationVersion field selects the file layout, and the value is compared without
      // regard to case.
      String applicationVersion = policyStoreObj.getJsonObject("policyStore").getString("applicationVersion");
      if(applicationVersion != null && applicationVersion.equalsIgnoreCase("1.0")){
         // Version 1.0 holds a single "application" object under "applications", and its name must
         // equal the SI key exactly, including case.
         JsonObject app = policyStoreObj.getJsonObject("policyStore").getJsonObject("applications").getJsonObject("application");
         if (app != null && app.getString("name")!=null)
         {
            if(!(app.getString("name").equals(siKey))){
               throw new InvalidJSONException("OBI-SEC-00052", "SI Key not present in PolicyStore File");
            }
            else{
               this.name = app.getString("name");
               this.serviceApp = app;
            }
         }
      }
      else if(applicationVersion != null && applicationVersion.equalsIgnoreCase("2.0")){
         // Version 2.0 holds an array of applications. The null check on name keeps the first
         // match, so with names "a", "b", "a" and SI key "a" the first entry is used.
         JsonArray appArray = policyStoreObj.getJsonObject("policyStore").getJsonArray("applications");
         if (appArray != null && appArray.size() > 0 ){
            appArray.getValuesAs(JsonObject.class).forEach(member -> {
               String serviceName =  member.getString("name");
               if(serviceName.equals(siKey) && this.name == null){
                  this.name = serviceName;
                  this.serviceApp = member;
               }
            });
            if(this.serviceApp == null){
               throw new InvalidJSONException("OBI-SEC-01600", "SI Key not present in PolicyStore File");
            }
         }
         else{
            throw new InvalidJSONException("OBI-SEC-00052", "No Service Key(s) present in PolicyStore File");
         }
      }
      else{
         throw new InvalidJSONException("OBI-SEC-00052", "Unsupported application version in PolicyStore File");
      }
      // Each role must have a "name". Roles whose lower-cased names collide overwrite earlier
      // ones, so the last one in the file wins.
      JsonArray appRolesArray = this.serviceApp.getJsonArray("biRoles");
      if (appRolesArray != null && appRolesArray.size() != 0)
      {
         for (JsonObject appRoleObj : appRolesArray.getValuesAs(JsonObject.class))
         {
            if(!appRoleObj.containsKey("name")){
               throw new InvalidJSONException("OBI-SEC-00052", "Application role name is mandatory field, can't be empty");
            }
            BasicApplicationRoleEntry appRole = new BasicApplicationRoleEntry(appRoleObj);
            appRoleMap.put(appRole.getName().toLowerCase(), appRole);
            JsonArray memberArray = appRoleObj.getJsonArray("members");
            // A role with no members gets no entry in appRoleMemberMap, and getAppRoleMembers then
            // returns null for it.
            if (memberArray != null && !memberArray.isEmpty())
            {
               // The set merges members that are equal to each other, so a member listed twice
               // under a role is stored once.
               Set<BIMemberEntry> members = new HashSet<>();
               memberArray.getValuesAs(JsonObject.class).forEach(member -> {
                  members.add(new BasicMemberEntry(member));
               });
               appRoleMemberMap.put(appRole.getName().toLowerCase(), members);
            }
         }
      }
      else
      {
         throw new InvalidJSONException("OBI-SEC-00052", "No App Roles found in the Policy Store File ..");
      }

      // The grants array must not be empty. Each grant is keyed by its own lower-cased role name,
      // so a later grant for the same role replaces an earlier one, and the version is passed on
      // so the grant can read either layout.
      JsonArray policyGrantsArray = this.serviceApp.getJsonArray("grants");
      if (policyGrantsArray != null && policyGrantsArray.size() != 0)
      {
         for (JsonObject grantObj : policyGrantsArray.getValuesAs(JsonObject.class))
         {
            PolicyStoreGrant grant = new PolicyStoreGrant(siKey);
            grant.fromJSONObject(grantObj, applicationVersion);
            appRoleGrantMap.put(grant.getRoleName().toLowerCase(), grant);
         }
      }
      else
      {
         throw new InvalidJSONException("OBI-SEC-00052", "No grants found in the Policy Store File ..");
      }
   }
}
