/*
 * Keeps a multi-tenant identity store of users, groups and group memberships in memory. The store
 * is loaded once, when getInstance first builds the singleton, from a JSON file whose path comes
 * from the security configuration. Three tenant-keyed maps share one layout: a tenant maps
 * lowercase user or group names to entries, and lowercase group names to member entries that are
 * resolved against the user and group maps at read time. Public methods check the tenant, then
 * delegate to private overloads that work on that tenant's inner map; mutators serialize on one
 * shared lock. Paged searches pass their lists through applySearchOptions, and nothing here writes
 * changes back to the file.
 */
package oracle.bi.security.identity.filestorage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.json.Json;
import javax.json.JsonArray;
import javax.json.JsonObject;
import javax.json.JsonReader;
import javax.security.auth.Subject;

import oracle.bi.security.config.SecurityConfiguration;
import oracle.bi.security.config.SecurityConfigurationFactory;
import oracle.bi.security.entity.BasicGroupEntryImpl;
import oracle.bi.security.entity.BasicUserEntryImpl;
import oracle.bi.security.identity.BIGroupProfile;
import oracle.bi.security.identity.BIIdentityStoreException;
import oracle.bi.security.identity.BIIdentityStoreStatus;
import oracle.bi.security.identity.BIIdentityStoreStatusCode;
import oracle.bi.security.identity.BISecurityGroupProfile;
import oracle.bi.security.identity.BISecurityUserProfile;
import oracle.bi.security.identity.BIUserProfile;
import oracle.bi.security.identity.IdentityStoreExecutionOptions;
import oracle.bi.security.logging.SecurityLoggerFactory;
import oracle.bi.security.logging.SecurityLoggers;
import oracle.bi.security.model.BIEntry;
import oracle.bi.security.model.BIGroupEntry;
import oracle.bi.security.model.BIGroupPrincipal;
import oracle.bi.security.model.BIMemberEntry;
import oracle.bi.security.model.BISearchAttribute;
import oracle.bi.security.model.BISearchDescriptor;
import oracle.bi.security.model.BISearchOptions;
import oracle.bi.security.model.BISecuritySearchResults;
import oracle.bi.security.model.BIUserEntry;
import oracle.bi.security.model.basic.BasicGroupEntry;
import oracle.bi.security.model.basic.BasicGroupPrincipal;
import oracle.bi.security.model.basic.BasicMemberEntry;
import oracle.bi.security.model.basic.BasicSearchDescriptor;
import oracle.bi.security.model.basic.BasicUserEntry;
import oracle.bi.security.model.basic.BasicUserPrincipal;
import oracle.bi.security.model.json.InvalidJSONException;
import oracle.bi.security.policy.BIPolicyStore;
import oracle.bi.util.StringUtils;

/**
 * Only one instance per class loader is built, by getInstance; the private constructor does the
 * whole file load, so a load failure reaches callers as a BIIdentityStoreException from
 * getInstance.
 */
public class BIIdentityStoreFileRepo {

    private static final Logger idStoreLog = SecurityLoggerFactory.getLogger(SecurityLoggers.IDENTITY_STORE_LOGGER);

    /**
     * Guard for double-checked locking in getInstance. It is set only after the constructor
     * returns, so a load that throws leaves it false and the next getInstance call reads the file
     * again. Its volatile write also publishes fileStorageRepo to threads that skip the
     * synchronized block.
     */
    private static volatile boolean isInstanceCreated = false;

    /**
     * Written once inside the synchronized block before the flag is raised, and read without
     * locking after that.
     */
    private static BIIdentityStoreFileRepo fileStorageRepo = null;
    
    /**
     * Single lock for every tenant. The create, update, delete, password and membership mutators
     * take it, while lookups and searches read the concurrent maps without it, so a reader can see
     * a batch half applied.
     */
    private Lock lock = new ReentrantLock();

    /**
     * Maps the tenant name, matched exactly, to a map from lowercase user name to entry, so user
     * names match case-insensitively. Users read from the file are BasicUserEntryImpl, which
     * resetUserPassword and getAuthenticatedUserProfile cast to, whereas createUsers stores the
     * caller's objects as given.
     */
    private Map<String, Map<String, BIUserEntry>> idStoreUsersMap;

    /**
     * Maps the tenant name to a map from lowercase group name to group entry; groups from the file
     * and from createGroups are BasicGroupEntryImpl instances.
     */
    private Map<String, Map<String, BIGroupEntry>> idStoreGroupsMap;

    /**
     * Maps the tenant name to a map from lowercase group name to that group's member entries, each
     * a name tagged as user or group. Member names are not checked against the other maps, so each
     * reader looks them up again and skips absent ones; a group with no key here has no members.
     */
    private Map<String, Map<String, Collection<BIMemberEntry>>> idStoreGroupMembersMap;

    /**
     * Parses the whole file inside one try block; a tenant reaches the shared maps only after all
     * its users and groups parse, and any failure aborts construction.
     */
    private BIIdentityStoreFileRepo() throws BIIdentityStoreException {
        idStoreUsersMap = new ConcurrentHashMap();
        idStoreGroupsMap = new ConcurrentHashMap();
        idStoreGroupMembersMap = new ConcurrentHashMap();

        SecurityConfiguration config = SecurityConfigurationFactory.getSecurityConfigurationInstance();
        String filePath = config.getBIIdentityStoreFilePath();
        File jsonInputFile = new File(filePath);
        // Try-with-resources closes the reader and the stream even when parsing fails;
        // FileInputStream throws FileNotFoundException for a missing, directory or unopenable
        // path, which the first handler reports under OBI-SEC-00506 with the path.
        try (InputStream is = new FileInputStream(jsonInputFile);
                JsonReader reader = Json.createReader(is)) {
            JsonObject mainObj = reader.readObject();
            // getJsonArray returns null when the top-level object has no idStore key, and throws
            // ClassCastException when that key holds something other than an array.
            JsonArray idStoreArr = mainObj.getJsonArray("idStore");
            if (idStoreArr == null) {
                idStoreLog.log(Level.SEVERE, "Identity store data not found in the file");
                // Thrown inside the try, so the generic catch below takes it and rethrows it
                // wrapped under OBI-SEC-99999; callers see that code, not OBI-SEC-00507.
                throw new BIIdentityStoreException("OBI-SEC-00507", "Identity store data not found in the file");
            }
            for (JsonObject idStoreObj : idStoreArr.getValuesAs(JsonObject.class)) {
                // getString throws NullPointerException for a missing tenantName and
                // ClassCastException for a non-string one, both ending in the generic handler, so
                // this check only sees a present string value.
                String tenantName = idStoreObj.getString("tenantName");
                if (StringUtils.isEmpty(tenantName)) {
                    idStoreLog.log(Level.SEVERE, "Tenant information not found in the file");
                    throw new BIIdentityStoreException("OBI-SEC-00507", "Tenant information not found in the file");
                }
                // Fresh concurrent maps for this tenant, published into the shared maps only after
                // its users and groups have all parsed.
                Map<String, BIUserEntry> usersMap = new ConcurrentHashMap();
                Map<String, BIGroupEntry> groupsMap = new ConcurrentHashMap();
                Map<String, Collection<BIMemberEntry>> groupMemberMap = new ConcurrentHashMap();

                JsonArray usersArr = idStoreObj.getJsonArray("users");
                if (usersArr != null) {
                    for (JsonObject userObj : usersArr.getValuesAs(JsonObject.class)) {
                        BIUserEntry user = getUserEntryObject(userObj, tenantName);
                        // Keyed by lowercase name, so two file users whose names differ only in
                        // case collapse into one, the later replacing the earlier.
                        usersMap.put(user.getName().toLowerCase(), user);
                    }
                }

                JsonArray groupsArr = idStoreObj.getJsonArray("groups");
                if (groupsArr != null) {
                    for (JsonObject groupObj : groupsArr.getValuesAs(JsonObject.class)) {
                        BIGroupEntry group = this.getGroupEntryObject(groupObj);
                        groupsMap.put(group.getName().toLowerCase(), group);

                        // getGroupMembers always returns a set, possibly empty, so every group
                        // read from the file gets a membership key; addGroupMembers then takes its
                        // existing-set branch for it.
                        Set<BIMemberEntry> groupMembers = getGroupMembers(groupObj);
                        if (groupMembers != null) {
                            groupMemberMap.put(group.getName().toLowerCase(), groupMembers);
                        }
                    }
                }
                // A tenant name repeated in the file replaces the earlier tenant's data in all
                // three maps.
                idStoreUsersMap.put(tenantName, usersMap);
                idStoreGroupsMap.put(tenantName, groupsMap);
                idStoreGroupMembersMap.put(tenantName, groupMemberMap);
            }
        } catch (FileNotFoundException fe) {
            idStoreLog.log(Level.SEVERE, "ID store file not available in the path " + filePath, fe);
            throw new BIIdentityStoreException("OBI-SEC-00506", filePath);
        } catch (Exception e) {
            idStoreLog.log(Level.SEVERE, "Exception thrown while reading ID store JSON file", e);
            throw new BIIdentityStoreException("OBI-SEC-99999", e);
        }

    }

    /**
     * Double-checked lazy initialization: the unsynchronized check keeps later calls lock-free,
     * and the second check inside the class monitor stops two threads that both saw false from
     * each loading the file.
     */
    public static BIIdentityStoreFileRepo getInstance() throws BIIdentityStoreException {
        if (!isInstanceCreated) {
            synchronized (BIIdentityStoreFileRepo.class) {
                if (!isInstanceCreated) {
                    fileStorageRepo = new BIIdentityStoreFileRepo();
                    // Raised only after the constructor returns normally; if it throws, the
                    // exception propagates to this caller and the flag stays false.
                    isInstanceCreated = true;
                }
            }
        }
        return fileStorageRepo;
    }

    /**
     * An unknown tenant throws OBI-SEC-02100 here, while the delete, update and password methods
     * report an unknown tenant through a FAILED status instead.
     */
    public BIIdentityStoreStatus createUsers(Collection<? extends BIUserEntry> users, String tenantName) throws BIIdentityStoreException {
        if (idStoreUsersMap.containsKey(tenantName)) {
            BIIdentityStoreStatus status = createUsers(users, idStoreUsersMap.get(tenantName));
            return status;
        } else {
            idStoreLog.log(Level.SEVERE, "Tenant " + tenantName + " doesn't exist for create user.");
            throw new BIIdentityStoreException("OBI-SEC-02100");
        }
    }

    public BIIdentityStoreStatus createGroups(Collection<? extends BIGroupEntry> groups, String tenantName) throws BIIdentityStoreException {
        if (idStoreGroupsMap.containsKey(tenantName)) {
            BIIdentityStoreStatus status = createGroups(groups, idStoreGroupsMap.get(tenantName));
            return status;
        } else {
            idStoreLog.log(Level.SEVERE, "Tenant " + tenantName + " doesn't exist.");
            throw new BIIdentityStoreException("OBI-SEC-02102");
        }
    }

    /**
     * The tenant name must match exactly while userName is lowercased; an unknown tenant is logged
     * and answered with false rather than an exception.
     */
    public boolean userExists(String userName, String tenantName) throws BIIdentityStoreException {
        if (idStoreUsersMap.containsKey(tenantName)) {
            return idStoreUsersMap.get(tenantName).containsKey(userName.toLowerCase());
        }
        idStoreLog.log(Level.SEVERE, "Tenant " + tenantName + " doesn't exist.");
        return false;
    }

    /**
     * Same tenant and case rules as userExists, applied to group names.
     */
    public boolean groupExists(String groupName, String tenantName) throws BIIdentityStoreException {
        if (idStoreGroupsMap.containsKey(tenantName)) {
            return idStoreGroupsMap.get(tenantName).containsKey(groupName.toLowerCase());
        }
        idStoreLog.log(Level.SEVERE, "Tenant " + tenantName + " doesn't exist.");
        return false;
    }

    /**
     * The status built here is returned only on the unknown-tenant path; a known tenant returns
     * the private overload's own status.
     */
    public BIIdentityStoreStatus deleteUsers(Collection<String> userNames, String tenantName) throws BIIdentityStoreException {
        BIIdentityStoreStatus status = new BIIdentityStoreStatus();
        if (idStoreUsersMap.containsKey(tenantName)) {
            return deleteUsers(userNames, idStoreUsersMap.get(tenantName));
        }
        idStoreLog.log(Level.SEVERE, "Tenant " + tenantName + " doesn't exist for deletion of requested users.");
        status.setOperationStatusCode(BIIdentityStoreStatusCode.FAILED);
        return status;
    }

    public BIIdentityStoreStatus deleteGroups(Collection<String> groupNames, String tenantName) throws BIIdentityStoreException {
        BIIdentityStoreStatus status = new BIIdentityStoreStatus();
        if (idStoreGroupsMap.containsKey(tenantName)) {
            return deleteGroups(groupNames, idStoreGroupsMap.get(tenantName));
        }
        idStoreLog.log(Level.SEVERE, "Tenant " + tenantName + " doesn't exist for deletion of requested groups.");
        status.setOperationStatusCode(BIIdentityStoreStatusCode.FAILED);
        return status;
    }

    public BIIdentityStoreStatus updateUsers(Collection<? extends BIUserEntry> users, String tenantName) throws BIIdentityStoreException {
        BIIdentityStoreStatus status = new BIIdentityStoreStatus();
        if (idStoreUsersMap.containsKey(tenantName)) {
            return updateUsers(users, idStoreUsersMap.get(tenantName));
        }
        idStoreLog.log(Level.SEVERE, "Tenant " + tenantName + " doesn't exist for updation of requested users.");
        status.setOperationStatusCode(BIIdentityStoreStatusCode.FAILED);
        return status;
    }

    public BIIdentityStoreStatus updateGroups(Collection<? extends BIGroupEntry> groups, String tenantName) throws BIIdentityStoreException {
        BIIdentityStoreStatus status = new BIIdentityStoreStatus();
        if (idStoreGroupsMap.containsKey(tenantName)) {
            return updateGroups(groups, idStoreGroupsMap.get(tenantName));
        }
        idStoreLog.log(Level.SEVERE, "Tenant " + tenantName + " doesn't exist for updation of requested groups.");
        status.setOperationStatusCode(BIIdentityStoreStatusCode.FAILED);
        return status;
    }

    public BIIdentityStoreStatus resetUserPassword(String userName, char[] newPassword, String tenantName) throws BIIdentityStoreException {
        BIIdentityStoreStatus status = new BIIdentityStoreStatus();
        if (idStoreUsersMap.containsKey(tenantName)) {
            return resetUserPassword(userName, newPassword, idStoreUsersMap.get(tenantName));
        }
        idStoreLog.log(Level.SEVERE, "Tenant " + tenantName + " doesn't exist for reset password.");
        status.setOperationStatusCode(BIIdentityStoreStatusCode.FAILED);
        return status;
    }

    /**
     * Replaces the password on the stored entry in place under the shared lock. The lock is taken
     * before the try, so the finally only unlocks a lock this thread holds.
     */
    private BIIdentityStoreStatus resetUserPassword(String userName, char[] newPassword, Map<String, BIUserEntry> usersMap) throws BIIdentityStoreException {
        BIIdentityStoreStatus status = new BIIdentityStoreStatus();
        lock.lock();
        try {
            if (usersMap.containsKey(userName.toLowerCase())) {
                // The cast expects a BasicUserEntryImpl, as file-loaded users are; any other
                // stored type raises ClassCastException, which the handler below turns into a
                // FAILED status.
                BasicUserEntryImpl user = (BasicUserEntryImpl) usersMap.get(userName.toLowerCase());
                user.setPassword(newPassword);
            } else {
                idStoreLog.log(Level.SEVERE, "Username doesn't exist, reset password from file failed.");
                // An unknown user also yields FAILED without an exception, so callers must read
                // the status to see it.
                status.setOperationStatusCode(BIIdentityStoreStatusCode.FAILED);
            }
        } catch (Exception e) {
            idStoreLog.log(Level.SEVERE, "reset password from file failed " + e);
            status.setOperationStatusCode(BIIdentityStoreStatusCode.FAILED);
            return status;
        } finally {
            lock.unlock();
        }
        return status;
    }

    /**
     * Checks tenant and group before wrapping and throws OBI-SEC-02112 for either failure, unlike
     * removeGroupMembers, which returns FAILED.
     */
    public BIIdentityStoreStatus addGroupMembers(Collection<? extends BIEntry> members, BIGroupEntry group, String tenantName) throws BIIdentityStoreException {
        if (idStoreGroupsMap.containsKey(tenantName)) {
            if (idStoreGroupsMap.get(tenantName).containsKey(group.getName().toLowerCase())) {
                // Each entry is wrapped as a BasicMemberEntry and gathered in a HashSet, so
                // entries that BasicMemberEntry equality treats as the same are passed on once.
                Set<BIMemberEntry> memberEntries = new HashSet<>(members.size());
                members.forEach((member) -> {
                    memberEntries.add(new BasicMemberEntry(member));
                });
                // Passes the group's name as given; the private overload lowercases it for every
                // lookup.
                BIIdentityStoreStatus status = addGroupMembers(memberEntries, group.getName(), tenantName);
                return status;
            }
            idStoreLog.log(Level.SEVERE, group.getName() + " group doesn't exist.");
            throw new BIIdentityStoreException("OBI-SEC-02112");
        }
        idStoreLog.log(Level.SEVERE, "Tenant " + tenantName + " doesn't exist for adding members to group " + group.getName() + ".");
        throw new BIIdentityStoreException("OBI-SEC-02112");
    }

    /**
     * Same validation as addGroupMembers, but an unknown tenant or group comes back as a FAILED
     * status rather than an exception.
     */
    public BIIdentityStoreStatus removeGroupMembers(Collection<? extends BIEntry> members, BIGroupEntry group, String tenantName) throws BIIdentityStoreException {
        BIIdentityStoreStatus status = new BIIdentityStoreStatus();
        if (idStoreGroupsMap.containsKey(tenantName)) {
            if (idStoreGroupsMap.get(tenantName).containsKey(group.getName().toLowerCase())) {
                Set<BIMemberEntry> memberEntries = new HashSet<>(members.size());
                members.forEach((member) -> {
                    memberEntries.add(new BasicMemberEntry(member));
                });
                status = removeGroupMembers(memberEntries, group.getName(), tenantName);
            } else {
                idStoreLog.log(Level.SEVERE, group.getName() + " group doesn't exist.");
                status.setOperationStatusCode(BIIdentityStoreStatusCode.FAILED);
            }
        } else {
            idStoreLog.log(Level.SEVERE, "Tenant " + tenantName + " doesn't exist for deleting members from group " + group.getName() + ".");
            status.setOperationStatusCode(BIIdentityStoreStatusCode.FAILED);
        }
        return status;
    }

    /**
     * Resolves each stored member name against the current user and group maps, so names left by
     * deletions, or never present in the file, are skipped without notice.
     */
    public List<BIEntry> getGroupMembers(BIGroupEntry group, BISearchOptions options, String tenantName) throws BIIdentityStoreException {
        List<BIEntry> members = new ArrayList<>();
        if (idStoreGroupMembersMap.containsKey(tenantName) && idStoreGroupMembersMap.get(tenantName).containsKey(group.getName().toLowerCase())) {
            Collection<? extends BIMemberEntry> groupMembers = idStoreGroupMembersMap.get(tenantName).get(group.getName().toLowerCase());
            groupMembers.forEach((member) -> {
                // The runtime type of getMember() picks which map is consulted; a member of
                // neither type is dropped.
                if (member.getMember() instanceof BIGroupEntry) {
                    // The groups map is read here without a tenant check, relying on the
                    // constructor filling all three maps for the same tenants.
                    if (idStoreGroupsMap.get(tenantName).containsKey(member.getMember().getName().toLowerCase())) {
                        // Groups are returned as the stored entries themselves.
                        members.add(idStoreGroupsMap.get(tenantName).get(member.getMember().getName().toLowerCase()));
                    }
                } else if ((member.getMember() instanceof BIUserEntry)
                        && (idStoreUsersMap.containsKey(tenantName)
                                && idStoreUsersMap.get(tenantName).containsKey(member.getMember().getName().toLowerCase()))) {
                    BIUserEntry user = idStoreUsersMap.get(tenantName).get(member.getMember().getName().toLowerCase());
                    // Users are returned as new BasicUserEntry objects carrying only name, display
                    // name and description; the stored entry's other fields are not copied.
                    BasicUserEntry _user = new BasicUserEntry(user.getName(), user.getDisplayName(), user.getDescription());
                    members.add(_user);
                }
            });
        }
        return members;
    }

    /**
     * Same members as the list overload, then sorted and windowed by applySearchOptions; the order
     * of tenantName and options is what separates the two overloads.
     */
    public BISecuritySearchResults<BIEntry> getGroupMembers(BIGroupEntry group, String tenantName, BISearchOptions options) throws BIIdentityStoreException {
        return applySearchOptions(getGroupMembers(group, options, tenantName), options);
    }

    /**
     * Filters the raw member objects by runtime type, and isAssignableFrom also accepts
     * subclasses, which is why the unchecked cast holds. The returned objects belong to the member
     * entries, not the store, so callers look them up again by name.
     */
    private <T> Collection<T> getGroupMembersOfType(Class<T> memberClass, Collection<? extends BIMemberEntry> groupMembersMap) {
        Set<T> entries = new HashSet<>();
        groupMembersMap.forEach((member) -> {
            if (memberClass.isAssignableFrom(member.getMember().getClass())) {
                entries.add((T) member.getMember());
            }
        });
        return entries;
    }

    public List<BIUserEntry> getUsersInGroup(BIGroupEntry group, BISearchOptions options, String tenantName) throws BIIdentityStoreException {
        return getUsersInGroup(group.getName(), options, tenantName);
    }

    /**
     * Unlike getGroupMembers, this returns the stored user entries themselves, not reduced copies,
     * so changes a caller makes to them change the store.
     */
    public List<BIUserEntry> getUsersInGroup(String groupName, BISearchOptions options, String tenantName) throws BIIdentityStoreException {
        List<BIUserEntry> members = new ArrayList<>();

        // A group without a membership key, or an unknown tenant, gives an empty list rather than
        // an error.
        if (idStoreGroupMembersMap.containsKey(tenantName) && idStoreGroupMembersMap.get(tenantName).containsKey(groupName.toLowerCase())) {
            Collection<? extends BIMemberEntry> groupMembersMap = idStoreGroupMembersMap.get(tenantName).get(groupName.toLowerCase());
            Collection<BIUserEntry> usersInGroup = getGroupMembersOfType(BIUserEntry.class, groupMembersMap);
            usersInGroup.forEach((user) -> {
                if (idStoreUsersMap.containsKey(tenantName) && idStoreUsersMap.get(tenantName).containsKey(user.getName().toLowerCase())) {
                    members.add(idStoreUsersMap.get(tenantName).get(user.getName().toLowerCase()));
                }
            });
        }
        return members;
    }

    /**
     * Returns only the group's direct subgroups, each resolved to its stored entry; members of
     * those subgroups are not followed.
     */
    public List<BIGroupEntry> getGroupsInGroup(BIGroupEntry group, BISearchOptions options, String tenantName) throws BIIdentityStoreException {
        List<BIGroupEntry> members = new ArrayList<>();

        if (idStoreGroupMembersMap.containsKey(tenantName) && idStoreGroupMembersMap.get(tenantName).containsKey(group.getName().toLowerCase())) {
            Collection<? extends BIMemberEntry> groupMembersMap = idStoreGroupMembersMap.get(tenantName).get(group.getName().toLowerCase());
            Collection<BIGroupEntry> groupsInGroup = getGroupMembersOfType(BIGroupEntry.class, groupMembersMap);
            groupsInGroup.forEach((groupMember) -> {
                if (idStoreGroupsMap.containsKey(tenantName) && idStoreGroupsMap.get(tenantName).containsKey(groupMember.getName().toLowerCase())) {
                    members.add(idStoreGroupsMap.get(tenantName).get(groupMember.getName().toLowerCase()));
                }
            });
        }
        return members;
    }

    /**
     * Scans every group's member set in the tenant, so cost grows with the total number of
     * memberships. It finds only groups that list the user directly, not groups reached through
     * nesting.
     */
    public List<BIGroupEntry> getGroupsForUser(BIUserEntry user, BISearchOptions options, String tenantName) throws BIIdentityStoreException {
        List<BIGroupEntry> groups = new ArrayList<>();
        if (idStoreUsersMap.containsKey(tenantName) && idStoreUsersMap.get(tenantName).containsKey(user.getName().toLowerCase())) {
            if (idStoreGroupMembersMap.containsKey(tenantName)) {
                Map<String, Collection<BIMemberEntry>> groupMembersMap = idStoreGroupMembersMap.get(tenantName);
                groupMembersMap.entrySet().forEach((entry) -> {
                    Collection<BIUserEntry> usersInGroup = getGroupMembersOfType(BIUserEntry.class, entry.getValue());
                    // contains runs on a HashSet, so a match depends on equals and hashCode of the
                    // member's user object agreeing with the given user entry, whatever its
                    // concrete class.
                    if (usersInGroup.contains(user)) {
                        // entry.getKey() is already lowercase, so it indexes the groups map
                        // directly; membership keys left by deleted groups fail this check and are
                        // skipped.
                        if (idStoreGroupsMap.containsKey(tenantName) && idStoreGroupsMap.get(tenantName).containsKey(entry.getKey())) {
                            groups.add(idStoreGroupsMap.get(tenantName).get(entry.getKey()));
                        }
                    }
                });
            }
            return groups;
        }
        // An unknown tenant or user throws OBI-SEC-00501 with the user name.
        idStoreLog.log(Level.SEVERE, "User {0} doesn't exist in the Identity store.", user.getName());
        throw new BIIdentityStoreException("OBI-SEC-00501", user.getName());
    }

    public List<BIGroupEntry> getGroupsForUser(String user, BISearchOptions options, String tenantName) throws BIIdentityStoreException {
        // Builds a name-only entry to look the user up; group matching then relies on that entry
        // comparing equal to the member objects in the contains test of the other overload.
        return getGroupsForUser((BIUserEntry) new BasicUserEntry(user), options, tenantName);
    }

    /**
     * A null descriptor or an unknown tenant yields an empty list, never an exception.
     */
    public List<BIGroupEntry> searchGroups(BISearchDescriptor descriptor, String tenantName) throws BIIdentityStoreException {
        List<BIGroupEntry> groupsResult = new ArrayList();
        if (descriptor != null && idStoreGroupsMap.containsKey(tenantName)) {
            groupsResult = searchGroups(descriptor, idStoreGroupsMap.get(tenantName));
        }
        return groupsResult;
    }

    /**
     * Each value is a wildcard pattern matched against the whole lowercased attribute text;
     * results go into a list, so a group matching two values is added twice.
     */
    private List<BIGroupEntry> searchGroups(BISearchDescriptor descriptor, Map<String, BIGroupEntry> groupsMap) throws BIIdentityStoreException {
        BISearchAttribute attr = descriptor.getAttribute();
        Collection<String> values = descriptor.getValues();
        List<BIGroupEntry> groupsResult = new ArrayList();

        // A bare * among the values returns every group and ignores the other values.
        if (values.contains("*")) {
            groupsResult.addAll(groupsMap.values());
        } else {
            values.forEach((value) -> {
                // Example: value Adm* becomes the regex \Qadm\E.*, which Pattern.matches accepts
                // for admins but not for sysadmins, because the match must cover the entire input.
                final String pattern = wildcardToRegex(value.toLowerCase());
                groupsMap.values().forEach((groupEntry) -> {
                    String input = null;
                    if (attr == BISearchAttribute.DISPLAY_NAME) {
                        input = groupEntry.getDisplayName();
                    } else if (attr == BISearchAttribute.NAME) {
                        input = groupEntry.getName();
                    } else { //---- Here we are considering both Name and Display Name ---------
                        // Example: the pattern adm* ops* can match across both parts, as in name
                        // admins with display name ops team.
                        input = groupEntry.getName() + " " + groupEntry.getDisplayName();
                    }
                    if (Pattern.matches(pattern, input.toLowerCase())) {
                        groupsResult.add(groupEntry);
                    }
                });
            });
        }
        return groupsResult;
    }

    public List<BIGroupEntry> searchGroups(BISearchDescriptor descriptor, BISearchOptions options, String tenantName) throws BIIdentityStoreException {
        return searchGroups(descriptor, tenantName);
    }

    /**
     * Turns a * wildcard pattern into a regex: literal runs are quoted with Pattern.quote and each
     * run of stars becomes one .*; the -1 limit keeps trailing empty parts so a trailing star
     * still appends .*. Example: a**b splits into a, empty, b, giving \Qa\E.*\Qb\E, because the
     * check on the last two characters stops a second .* before b.
     */
    private static String wildcardToRegex(String value) {
        StringBuilder regex = new StringBuilder();
        String[] parts = value.split("\\*", -1);
        for (int i = 0; i < parts.length; i++) {
            if (i > 0 && (regex.length() < 2 || !regex.substring(regex.length() - 2).equals(".*"))) {
                regex.append(".*");
            }
            // A value with no star yields only its quoted text and must match exactly; an empty
            // value yields an empty regex that matches only empty input.
            if (!parts[i].isEmpty()) {
                regex.append(Pattern.quote(parts[i]));
            }
        }
        return regex.toString();
    }

    /**
     * Results here are sorted in place and windowed by applySearchOptions.
     */
    public BISecuritySearchResults<BIGroupEntry> searchGroups(BISearchDescriptor descriptor, String tenantName, BISearchOptions options) throws BIIdentityStoreException {
        return applySearchOptions(searchGroups(descriptor, tenantName), options);
    }

    /**
     * Mirrors the group search, including the empty result for a null descriptor or unknown
     * tenant.
     */
    public List<BIUserEntry> searchUsers(BISearchDescriptor descriptor, String tenantName) throws BIIdentityStoreException {
        List<BIUserEntry> usersResult = new ArrayList();
        if (descriptor != null && idStoreUsersMap.containsKey(tenantName)) {
            usersResult = this.searchUsers(descriptor, idStoreUsersMap.get(tenantName));
        }
        return usersResult;
    }

    /**
     * Unlike the group search, wildcard matches come back as clones built by cloneUser with the
     * descriptor's required properties, while the * shortcut returns the stored entries
     * themselves.
     */
    private List<BIUserEntry> searchUsers(BISearchDescriptor descriptor, Map<String, BIUserEntry> usersMap) throws BIIdentityStoreException {
        BISearchAttribute attr = descriptor.getAttribute();
        Collection<String> values = descriptor.getValues();
        List<BIUserEntry> usersResult = new ArrayList();
        if (values.contains("*")) {
            usersResult.addAll(usersMap.values());
        } else {
            values.forEach((value) -> {
                final String pattern = wildcardToRegex(value.toLowerCase());
                usersMap.values().forEach((userEntry) -> {
                    String input = null;
                    if (attr == BISearchAttribute.DISPLAY_NAME) {
                        input = userEntry.getDisplayName();
                    } else if (attr == BISearchAttribute.NAME) {
                        input = userEntry.getName();
                    } else { //---- Here we are considering both Name and Display Name ---------
                        input = userEntry.getName() + " " + userEntry.getDisplayName();
                    }
                    if (Pattern.matches(pattern, input.toLowerCase())) {
                        usersResult.add(cloneUser(userEntry, descriptor.getRequiredProperties()));
                    }
                });
            });
        }
        return usersResult;
    }

    /**
     * Builds a detached BasicUserEntryImpl copying name, display name, description, first and last
     * name, language, mail and timezone; no password is set on the copy.
     */
    private BIUserEntry cloneUser(BIUserEntry userEntry, Collection<String> requiredProperties) {
        BasicUserEntryImpl clonedUser = new BasicUserEntryImpl(userEntry.getName(), userEntry.getDisplayName(), userEntry.getDescription());
        clonedUser.setFirstName(userEntry.getFirstName());
        clonedUser.setLastName(userEntry.getLastName());
        clonedUser.setLanguage(userEntry.getLanguage());
        clonedUser.setMail(userEntry.getMail());
        clonedUser.setTimezone(userEntry.getTimezone());
        // A null or empty list leaves the copy's properties unset; otherwise every requested name
        // becomes a key.
        if (requiredProperties != null && !requiredProperties.isEmpty()) {
            Map<String, String> biProperties = new HashMap(requiredProperties.size());
            requiredProperties.forEach((property) -> {
                // Looks the name up through getUserAttribute first and falls back to the enum
                // constant name, so either form is accepted.
                BIUserEntry.UserAttribute attribute = BIUserEntry.UserAttribute.getUserAttribute(property);
                String attributeVal = "";

                if (attribute == null) {
                    try {
                        attribute = BIUserEntry.UserAttribute.valueOf(property);
                    } catch (IllegalArgumentException e) {
                        // An unknown name is logged and still stored with an empty string as its
                        // value, so callers find every key they asked for.
                        idStoreLog.log(Level.WARNING, "Invalid property name: " + property);
                    }
                }
                if (attribute != null) {
                    attributeVal = userEntry.getAttributeValue(attribute);
                }
                
                biProperties.put(property, attributeVal);
            });
            clonedUser.setProperties(biProperties);
        }
        return clonedUser;
    }

    public List<BIUserEntry> searchUsers(BISearchDescriptor descriptor, BISearchOptions options, String tenantName) throws BIIdentityStoreException {
        return searchUsers(descriptor, tenantName);
    }

    public BISecuritySearchResults<BIUserEntry> searchUsers(BISearchDescriptor descriptor, String tenantName, BISearchOptions options) throws BIIdentityStoreException {
        return applySearchOptions(searchUsers(descriptor, tenantName), options);
    }

    /**
     * Checks the stored password and returns a Subject holding a user principal, one group
     * principal for each group that lists the user directly, and a profile of the stored entry.
     */
    public Subject getAuthenticatedUserProfile(String userName, char[] password, String tenantName) throws BIIdentityStoreException {
        Subject authenticatedSubject = null;
        // Checks run in this order: an empty name or null password gives OBI-SEC-09100, an unknown
        // tenant gives OBI-SEC-00505, and an unknown user or wrong password both give the same
        // OBI-SEC-00020.
        if (!StringUtils.isEmpty(userName) && password != null) {
            if (idStoreUsersMap.get(tenantName) != null) {
                // The cast relies on the stored entry being a BasicUserEntryImpl, the type that
                // supplies validatePassword.
                BasicUserEntryImpl biUser = (BasicUserEntryImpl) idStoreUsersMap.get(tenantName).get(userName.toLowerCase());
                if ((biUser != null) && biUser.validatePassword(password)) {
                    BISecurityUserProfile basicUserProfile = new BISecurityUserProfile(biUser);
                    List<BIGroupPrincipal> groupMembership = new ArrayList();
                    List<BIGroupEntry> grpEntryList = this.getGroupsForUser(biUser, null, tenantName);
                    if (grpEntryList != null) {
                        for (BIGroupEntry grpEntry : grpEntryList) {
                            BasicGroupPrincipal grpPrinc = new BasicGroupPrincipal(grpEntry.getName());
                            groupMembership.add(grpPrinc);
                        }
                    }
                    authenticatedSubject = new Subject();
                    authenticatedSubject.getPrincipals().add(new BasicUserPrincipal(biUser.getName()));
                    authenticatedSubject.getPrincipals().addAll(groupMembership);
                    authenticatedSubject.getPrincipals().add(basicUserProfile);
                } else {
                    idStoreLog.log(Level.SEVERE, "Authentication failed for " + userName);
                    throw new BIIdentityStoreException("OBI-SEC-00020");
                }
            } else {
                idStoreLog.log(Level.SEVERE, "Data does not exist in the Identity store json file for tenant " + tenantName);
                throw new BIIdentityStoreException("OBI-SEC-00505",tenantName);
            }
        } else {
            idStoreLog.log(Level.SEVERE, "Invalid input.");
            throw new BIIdentityStoreException("OBI-SEC-09100");
        }
        return authenticatedSubject;
    }

    /**
     * Builds the same kind of Subject as getAuthenticatedUserProfile without checking any
     * password; an empty name, unknown tenant or unknown user all give OBI-SEC-09100.
     */
    public Subject getAssertedUser(String userName, String tenantName) throws BIIdentityStoreException {
        Subject assertedSubject = null;
        if (StringUtils.isEmpty(userName) || idStoreUsersMap.get(tenantName) == null || !idStoreUsersMap.get(tenantName).containsKey(userName.toLowerCase())) {
            idStoreLog.log(Level.SEVERE, "Invalid input parameter(s).");
            throw new BIIdentityStoreException("OBI-SEC-09100");
        }

        BasicUserEntry biUser = (BasicUserEntry) idStoreUsersMap.get(tenantName).get(userName.toLowerCase());

        // The inner map is a ConcurrentHashMap, which holds no null values, so this is null only
        // if the user was removed between the check above and the get.
        if (biUser != null) {
            List<BIGroupPrincipal> groupMembership = new ArrayList();
            List<BIGroupEntry> grpEntryList = this.getGroupsForUser(biUser, null, tenantName);
            if (grpEntryList != null) {
                for (BIGroupEntry grpEntry : grpEntryList) {
                    BasicGroupPrincipal grpPrinc = new BasicGroupPrincipal(grpEntry.getName());
                    groupMembership.add(grpPrinc);
                }
            }
            assertedSubject = new Subject();
            assertedSubject.getPrincipals().add(new BasicUserPrincipal(biUser.getName()));
            assertedSubject.getPrincipals().addAll(groupMembership);
            BISecurityUserProfile _user = new BISecurityUserProfile(biUser);
            assertedSubject.getPrincipals().add(_user);
        } else {
            idStoreLog.log(Level.SEVERE, "Assertion failed for " + userName);
            throw new BIIdentityStoreException("OBI-SEC-00018", userName);
        }
        return assertedSubject;
    }

    /**
     * Asks for every attribute that getAllUserAttributes lists; the other overload adds the
     * defaults on top.
     */
    public BIUserProfile getUserProfile(String username, String tenantName) throws BIIdentityStoreException {
        return getUserProfile(username, BIUserEntry.UserAttribute.getAllUserAttributes(), tenantName);
    }

    public BIUserProfile getUserProfile(String username, Collection<String> requiredProperties, String tenantName) throws BIIdentityStoreException {
        BIUserProfile basicUserProfile = null;
        // An empty name, unknown tenant or unknown user all throw OBI-SEC-00501 with the user
        // name.
        if (!StringUtils.isEmpty(username) && idStoreUsersMap.containsKey(tenantName) && idStoreUsersMap.get(tenantName).containsKey(username.toLowerCase())) {
            BasicUserEntry userEntry = (BasicUserEntry) idStoreUsersMap.get(tenantName).get(username.toLowerCase());
            List<String> requiredUserAttributes = null;
            // Default attributes are always appended to the requested ones; a name present in both
            // just writes the same property key twice in cloneUser.
            if (requiredProperties != null && !requiredProperties.isEmpty()) {
                requiredUserAttributes = new ArrayList();
                requiredUserAttributes.addAll(requiredProperties);
                requiredUserAttributes.addAll(BIUserEntry.UserAttribute.getDefaultUserAttributes());

            } else {
                requiredUserAttributes = BIUserEntry.UserAttribute.getDefaultUserAttributes();
            }
            // The profile wraps a clone, so later updateUsers changes to the stored entry do not
            // show in it.
            BIUserEntry cloneUser = cloneUser(userEntry, requiredUserAttributes);
            basicUserProfile = new BISecurityUserProfile((BasicUserEntry) cloneUser);
        } else {
            idStoreLog.log(Level.SEVERE, username + " user/" + tenantName + " Tenant doesn't exist.");
            throw new BIIdentityStoreException("OBI-SEC-00501", username);
        }
        return basicUserProfile;
    }

    /**
     * Unlike getUserProfile, the profile wraps the stored group entry itself, not a copy.
     */
    public BIGroupProfile getGroupProfile(final String groupName, String tenantName) throws BIIdentityStoreException {
        BIGroupProfile groupProfile = null;
        // An empty name, unknown tenant or unknown group throws OBI-SEC-00502 with the group name.
        if (!StringUtils.isEmpty(groupName) && idStoreGroupsMap.containsKey(tenantName) && idStoreGroupsMap.get(tenantName).containsKey(groupName.toLowerCase())) {
            BasicGroupEntry groupEntry = (BasicGroupEntry) idStoreGroupsMap.get(tenantName).get(groupName.toLowerCase());
            groupProfile = new BISecurityGroupProfile(groupEntry);
        } else {
            idStoreLog.log(Level.SEVERE, groupName + " group/" + tenantName + " Tenant doesn't exist.");
            throw new BIIdentityStoreException("OBI-SEC-00502", groupName);
        }
        return groupProfile;
    }

    /**
     * Only the presence of name is checked here; BasicUserEntryImpl parses the rest, and its
     * InvalidJSONException becomes OBI-SEC-09112, which the constructor's generic handler rewraps
     * under OBI-SEC-99999.
     */
    private BIUserEntry getUserEntryObject(JsonObject userObj, String tenantName) throws BIIdentityStoreException {
        BasicUserEntryImpl user = null;

        // Check mandatory attribute
        if (!userObj.containsKey("name")) {
            idStoreLog.log(Level.SEVERE, "User name is mandatory field, can't be empty");
            throw new BIIdentityStoreException("OBI-SEC-00507", "User name is mandatory field, can't be empty");
        } else {
            try {
                user = new BasicUserEntryImpl(userObj);
            } catch (InvalidJSONException e) {
                throw new BIIdentityStoreException("OBI-SEC-09112", e.getMessage());
            }
        }
        // The tenant is stamped after parsing, taken from the idStore element the user came from.
        user.setTenantName(tenantName);
        return user;
    }

    /**
     * Same name check and error codes as for users; groups get no tenant stamp.
     */
    private BIGroupEntry getGroupEntryObject(JsonObject groupObj) throws BIIdentityStoreException {
        BasicGroupEntryImpl group = null;
        // Check mandatory attribute
        if (!groupObj.containsKey("name")) {
            idStoreLog.log(Level.SEVERE, "Group name is mandatory field, can't be empty");
            throw new BIIdentityStoreException("OBI-SEC-00507", "Group name is mandatory field, can't be empty");
        } else {
            try {
                group = new BasicGroupEntryImpl(groupObj);
            } catch (InvalidJSONException e) {
                throw new BIIdentityStoreException("OBI-SEC-09112", e.getMessage());
            }
        }
        return group;
    }

    /**
     * Reads the group's users and groups arrays as plain name strings tagged by member type;
     * getString throws ClassCastException for a non-string element, which aborts the load. The
     * concurrent key set lets readers iterate while a locked mutator adds or removes members.
     */
    private Set<BIMemberEntry> getGroupMembers(JsonObject groupObj) {
        Set<BIMemberEntry> members = ConcurrentHashMap.newKeySet();
        JsonArray userMemberArray = groupObj.getJsonArray("users");
        if (userMemberArray != null && !userMemberArray.isEmpty()) {
            for (int i = 0, length = userMemberArray.size(); i < length; i++) {
                members.add(new BasicMemberEntry(userMemberArray.getString(i), BIPolicyStore.MemberType.UserEntry));
            }
        }
        JsonArray groupMemberArray = groupObj.getJsonArray("groups");
        if (groupMemberArray != null && !groupMemberArray.isEmpty()) {
            for (int i = 0, length = groupMemberArray.size(); i < length; i++) {
                members.add(new BasicMemberEntry(groupMemberArray.getString(i), BIPolicyStore.MemberType.GroupEntry));
            }
        }
        return members;
    }

    /**
     * Adds users under the shared lock; a name already present, compared case-insensitively, gets
     * USER_ALREADY_EXISTS and is left unchanged, so a name repeated within one batch is stored
     * once and its repeat is reported as existing.
     */
    private BIIdentityStoreStatus createUsers(Collection<? extends BIUserEntry> users, final Map<String, BIUserEntry> usersMap) throws BIIdentityStoreException {
        BIIdentityStoreStatus status = new BIIdentityStoreStatus();
        try {
            lock.lock();
            users.forEach((user) -> {
                if (!usersMap.containsKey(user.getName().toLowerCase())) {
                    // Stores the caller's object itself rather than a copy.
                    usersMap.put(user.getName().toLowerCase(), user);
                }
                else {
                    status.addStatusCode(user.getName(), BIIdentityStoreStatusCode.USER_ALREADY_EXISTS);
                }
            });
            status.updateOperationStatusCode(users.size());
        } catch (Exception e) {
            idStoreLog.log(Level.SEVERE, "createUsers from file failed " + e);
            // A failure mid-batch throws OBI-SEC-02100, and users added before it stay in the map.
            throw new BIIdentityStoreException("OBI-SEC-02100", e);
        } finally {
            lock.unlock();
        }
        return status;
    }

    private BIIdentityStoreStatus createGroups(final Collection<? extends BIGroupEntry> groups, final Map<String, BIGroupEntry> groupsMap) throws BIIdentityStoreException {
        BIIdentityStoreStatus status = new BIIdentityStoreStatus();
        try {
            lock.lock();
            groups.forEach((group) -> {
                if (!groupsMap.containsKey(group.getName().toLowerCase())) {
                    // Stores a new BasicGroupEntryImpl copying name, display name, description and
                    // group class name, not the caller's object; the group has no membership key
                    // until a member is added.
                    BasicGroupEntryImpl fileGroupEntry = new BasicGroupEntryImpl(group.getName(), group.getDisplayName(), group.getDescription());
                    fileGroupEntry.setGroupClassName(group.getGroupClassName());
                    groupsMap.put(group.getName().toLowerCase(), fileGroupEntry);
                }
                else {
                    status.addStatusCode(group.getName(), BIIdentityStoreStatusCode.GROUP_ALREADY_EXISTS);
                }
            });
            status.updateOperationStatusCode(groups.size());
        } catch (Exception e) {
            idStoreLog.log(Level.SEVERE, "createGroups from file failed " + e);
            throw new BIIdentityStoreException("OBI-SEC-02102", e);
        } finally {
            lock.unlock();
        }
        return status;
    }

    /**
     * Removes names from the users map only; membership sets naming the user keep the name, and
     * readers skip it because it no longer resolves. Unknown names are ignored and the result is
     * still SUCCESS.
     */
    private BIIdentityStoreStatus deleteUsers(final Collection<String> userNames, final Map<String, BIUserEntry> usersMap) throws BIIdentityStoreException {
        BIIdentityStoreStatus status = new BIIdentityStoreStatus();
        try {
            lock.lock();
            userNames.forEach((user) -> {
                usersMap.remove(user.toLowerCase());
            });
            status.setOperationStatusCode(BIIdentityStoreStatusCode.SUCCESS);
        } catch (Exception e) {
            idStoreLog.log(Level.SEVERE, "deleteUsers from file failed " + e);
            // On failure FAILED is recorded against the first requested name only, and no overall
            // code is set here.
            status.addStatusCode(userNames.iterator().next(), BIIdentityStoreStatusCode.FAILED);
            return status;
        } finally {
            lock.unlock();
        }
        return status;
    }

    /**
     * Deletes group entries but keeps the group's membership key and any membership naming it, so
     * a group created again under the same name shows the old members.
     */
    private BIIdentityStoreStatus deleteGroups(final Collection<String> groupNames, final Map<String, BIGroupEntry> groupsMap) throws BIIdentityStoreException {
        BIIdentityStoreStatus status = new BIIdentityStoreStatus();
        try {
            lock.lock();
            groupNames.forEach((group) -> {
                if (groupsMap.containsKey(group.toLowerCase())) {
                    groupsMap.remove(group.toLowerCase());
                }
                else {
                    idStoreLog.log(Level.WARNING, "Group " + group + " doesn't exist to delete.");
                }
            });
            status.setOperationStatusCode(BIIdentityStoreStatusCode.SUCCESS);
        } catch (Exception e) {
            idStoreLog.log(Level.SEVERE, "deleteGroups from file failed" + e);
            status.addStatusCode(groupNames.iterator().next(), BIIdentityStoreStatusCode.FAILED);
            return status;
        } finally {
            lock.unlock();
        }
        return status;
    }

    /**
     * Updates each existing user in place; unknown names are only logged and the batch still
     * reports SUCCESS.
     */
    private BIIdentityStoreStatus updateUsers(final Collection<? extends BIUserEntry> users, final Map<String, BIUserEntry> usersMap) throws BIIdentityStoreException {
        BIIdentityStoreStatus status = new BIIdentityStoreStatus();
        try {
            lock.lock();
            users.forEach((user) -> {
                if (usersMap.containsKey(user.getName().toLowerCase())) {
                    // Copy the profile into the stored entry, which keeps its password and tenant
                    BasicUserEntry fileUserEntry = (BasicUserEntry) usersMap.get(user.getName().toLowerCase());
                    fileUserEntry.setDisplayName(user.getDisplayName());
                    fileUserEntry.setDescription(user.getDescription());
                    fileUserEntry.setFirstName(user.getFirstName());
                    fileUserEntry.setLastName(user.getLastName());
                    fileUserEntry.setMail(user.getMail());
                    fileUserEntry.setLanguage(user.getLanguage());
                    fileUserEntry.setTimezone(user.getTimezone());
                } else {
                    idStoreLog.log(Level.SEVERE, "User " + user.getName() + " doesn't exist to update.");
                }
            });
            status.setOperationStatusCode(BIIdentityStoreStatusCode.SUCCESS);
        } catch (Exception e) {
            idStoreLog.log(Level.SEVERE, "updateUsers from file failed" + e);
            // A failure, such as a stored entry that is not a BasicUserEntry, reports FAILED for
            // the whole call, though users handled before it keep their changes.
            status.setOperationStatusCode(BIIdentityStoreStatusCode.FAILED);
            return status;
        } finally {
            lock.unlock();
        }
        return status;
    }

    /**
     * Adds each member under the shared lock after checking that the named user or group exists in
     * the tenant. Per name, a repeat records MEMBER_ALREADY_EXISTS, an unknown name records
     * MEMBER_NOT_FOUND, and anything else is added.
     */
    private BIIdentityStoreStatus addGroupMembers(final Collection<? extends BIMemberEntry> members, String group, String tenantName) throws BIIdentityStoreException {
        BIIdentityStoreStatus status = new BIIdentityStoreStatus();
        lock.lock();
        try {
            // Thrown inside the try, so the handler below rewraps it, still under OBI-SEC-02112.
            if (!idStoreGroupMembersMap.containsKey(tenantName)) {
                idStoreLog.log(Level.SEVERE, group + " group doesn't exist.");
                throw new BIIdentityStoreException("OBI-SEC-02112");             
            }
            members.forEach((member) -> {
                // Groups from the file always have a membership key; groups made by createGroups
                // get one only with their first accepted member, in the else branch.
                if (idStoreGroupMembersMap.get(tenantName).containsKey(group.toLowerCase())) {
                    Collection<BIMemberEntry> currentMembers = idStoreGroupMembersMap.get(tenantName).get(group.toLowerCase());
                    if ((member.getMember() instanceof BIGroupEntry)) {
                        if (idStoreGroupsMap.get(tenantName).containsKey(member.getMember().getName().toLowerCase())) {
                            // contains relies on member-entry equality, so repeats are caught only
                            // as far as BasicMemberEntry equality goes.
                            if (!currentMembers.contains(member)) {
                                idStoreGroupMembersMap.get(tenantName).get(group.toLowerCase()).add(member);
                            } else {
                                status.addStatusCode(member.getMember().getName(), BIIdentityStoreStatusCode.MEMBER_ALREADY_EXISTS);
                            }
                        } else {
                            status.addStatusCode(member.getMember().getName(), BIIdentityStoreStatusCode.MEMBER_NOT_FOUND);
                        }
                    } else if ((member.getMember() instanceof BIUserEntry)) {
                        if (idStoreUsersMap.get(tenantName).containsKey(member.getMember().getName().toLowerCase())) {
                            if (!currentMembers.contains(member)) {
                                idStoreGroupMembersMap.get(tenantName).get(group.toLowerCase()).add(member);
                            } else {
                                status.addStatusCode(member.getMember().getName(), BIIdentityStoreStatusCode.MEMBER_ALREADY_EXISTS);
                            }
                        } else {
                            status.addStatusCode(member.getMember().getName(), BIIdentityStoreStatusCode.MEMBER_NOT_FOUND);
                        }
                    }
                } else {
                    // First member of a group without a key: the new set is registered only if the
                    // member exists, and later members in the same call then take the branch
                    // above. An unknown first member leaves no key, so the next member tries this
                    // branch again.
                    Collection<BIMemberEntry> memberCollection = ConcurrentHashMap.newKeySet();
                    memberCollection.add(member);
                    if ((member.getMember() instanceof BIGroupEntry)
                            && idStoreGroupsMap.get(tenantName).containsKey(member.getMember().getName().toLowerCase())) {
                        idStoreGroupMembersMap.get(tenantName).put(group.toLowerCase(), memberCollection);
                    } else if ((member.getMember() instanceof BIUserEntry)
                            && idStoreUsersMap.get(tenantName).containsKey(member.getMember().getName().toLowerCase())) {
                        idStoreGroupMembersMap.get(tenantName).put(group.toLowerCase(), memberCollection);
                    } else {
                        status.addStatusCode(member.getMember().getName(),
                                BIIdentityStoreStatusCode.MEMBER_NOT_FOUND);
                    }
                }
            });
            status.updateOperationStatusCode(members.size());
        } catch (Exception e) {
            idStoreLog.log(Level.SEVERE, "addGroupMembers from file failed " + e);
            throw new BIIdentityStoreException("OBI-SEC-02112", e);
        }
        finally{
            lock.unlock();
        }
        return status;
    }

    /**
     * Copies only display name and description onto the stored entry, leaving the group class name
     * as it was; the put stores the same object back under its key.
     */
    private BIIdentityStoreStatus updateGroups(final Collection<? extends BIGroupEntry> groups, final Map<String, BIGroupEntry> groupsMap) throws BIIdentityStoreException {
        BIIdentityStoreStatus status = new BIIdentityStoreStatus();
        try {
            lock.lock();
            groups.forEach((group) -> {
                if (groupsMap.containsKey(group.getName().toLowerCase())) {
                    BasicGroupEntry fileGroupEntry = (BasicGroupEntry) groupsMap.get(group.getName().toLowerCase());
                    fileGroupEntry.setDisplayName(group.getDisplayName());
                    fileGroupEntry.setDescription(group.getDescription());
                    groupsMap.put(group.getName().toLowerCase(), fileGroupEntry);
                } else {
                    idStoreLog.log(Level.SEVERE, "Group " + group.getName() + " doesn't exist.");
                }
            });
            status.setOperationStatusCode(BIIdentityStoreStatusCode.SUCCESS);
        } catch (Exception e) {
            idStoreLog.log(Level.SEVERE, "updateGroups from file failed" + e);
            status.setOperationStatusCode(BIIdentityStoreStatusCode.FAILED);
            return status;
        } finally {
            lock.unlock();
        }
        return status;
    }

    /**
     * Removes the given member entries with removeAll, so matching depends on BasicMemberEntry
     * equality, and entries not in the set are ignored.
     */
    private BIIdentityStoreStatus removeGroupMembers(final Collection<? extends BIMemberEntry> members, String group, String tenantName) throws BIIdentityStoreException {
        BIIdentityStoreStatus status = new BIIdentityStoreStatus();
        lock.lock();
        try {
            // With no tenant or no membership key the status is returned without any operation
            // code set.
            if (idStoreGroupMembersMap.containsKey(tenantName) && idStoreGroupMembersMap.get(tenantName).containsKey(group.toLowerCase())) {
                Collection<? extends BIMemberEntry> currentMembers = idStoreGroupMembersMap.get(tenantName).get(group.toLowerCase());
                currentMembers.removeAll(members);
                status.setOperationStatusCode(BIIdentityStoreStatusCode.SUCCESS);
            }
        } catch (Exception e) {
            idStoreLog.log(Level.SEVERE, "removeGroupMembers from file failed " + e);
            status.setOperationStatusCode(BIIdentityStoreStatusCode.FAILED);
            return status;
        } finally {
            lock.unlock();
        }
        return status;
    }

    /**
     * Sorts the list in place by name and returns a window of it with paging data; the caller's
     * list is reordered, and the returned items are a subList view backed by it.
     */
    private <T extends BIEntry> BISecuritySearchResults<T> applySearchOptions(final List<T> results, BISearchOptions options) {
        if (results != null && results.isEmpty() == false && options != null) {
            // Names are compared in String natural order, which is case-sensitive; any sort order
            // other than ASC, including null, sorts descending.
            if (options.getSortOrder() == BISearchOptions.SortOrder.ASC) {
                results.sort(Comparator.comparing(BIEntry::getName));
            } else {
                results.sort(Comparator.comparing(BIEntry::getName).reversed());
            }
            int from = 0;
            int to = results.size();
            int limit = results.size();
            // Index mode applies when both indexes are non-negative. Example with 25 results,
            // start 10, end 40: from 10, to clamped to 25, limit 30, count 15, hasMore false.
            if (options.getStartIndex() >= 0 && options.getEndIndex() >= 0) {
                from = options.getStartIndex() > results.size() ? results.size() : options.getStartIndex();
                to = options.getEndIndex() > results.size() ? results.size() : options.getEndIndex();
                // The limit is the requested span, not clamped to the result size, and it is
                // negative when start exceeds end.
                limit = options.getEndIndex() - options.getStartIndex();
            } else {
                // page-based pagination
                if (options.getRequestedPage() != -1) {
                    // Page numbers start at 1. Example with 25 results and page size 10: page 2
                    // covers 10 to 20 with hasMore true, and page 3 covers 20 to 25 with hasMore
                    // false.
                    int pageSize = options.getPageSize();
                    int pageNumber = options.getRequestedPage();
                    from = pageSize * (pageNumber - 1) > results.size() ? results.size() : pageSize * (pageNumber - 1);
                    to = pageSize * (pageNumber) > results.size() ? results.size() : (pageSize * (pageNumber));
                    limit = pageSize;
                }
            }
            // keep the sublist bounds valid
            from = from < 0 ? 0 : from;
            // Example: page 0 with size 10 gives from -10 raised to 0 and to 0, an empty page; a
            // start index above the end index also ends up empty.
            to = to < from ? from : to;

            List<T> subList = results.subList(from, to);
            // hasMore is true whenever items lie past the window, whatever the limit.
            boolean hasMore = to < results.size();

            BISecuritySearchResults<T> seachResults = new BISecuritySearchResults.BISecuritySearchResultsBuilder<T>()
                    .setItems(subList)
                    .setCount(subList.size())
                    .setLimit(limit)
                    .setOffset(from)
                    .setTotalResult(results.size())
                    .setHasMore(hasMore)
                    .build();

            return seachResults;
        } else {
            // An empty or null list, or null options, skips sorting and paging; only items, count
            // and total are set.
            BISecuritySearchResults<T> seachResults = new BISecuritySearchResults.BISecuritySearchResultsBuilder<T>()
                    .setItems(results)
                    .setCount((results == null ? 0 : results.size()))
                    .setTotalResult((results == null ? 0 : results.size()))
                    .build();

            return seachResults;
        }
    }

    /**
     * Collects members of the named groups, optionally through nested groups, then keeps those
     * matching any descriptor value before paging; the set drops entries that compare equal, such
     * as a member reached through two groups.
     */
    public BISecuritySearchResults<BIEntry> getGroupMembers(Collection<String> groupNames, BISearchDescriptor descriptor, String tenantName, BISearchOptions options, IdentityStoreExecutionOptions executionOptions) throws BIIdentityStoreException {
        List<BIEntry> members = getAllGroupMembers(groupNames, descriptor, tenantName, options, executionOptions);
        // No search values means no filtering.
        if (descriptor.getValues().isEmpty()) {
            return applySearchOptions(members, options);
        }

        Set<BIEntry> filteredMembers = new HashSet<>();
        for (String searchValue : descriptor.getValues()) {
            for (BIEntry member : members) {
                // A * value keeps every member.
                if (searchValue.equals("*")) {
                    filteredMembers.add(member);
                } else {
                    String stringToSearch;
                    if (descriptor.getAttribute() == BISearchAttribute.NAME) {
                        stringToSearch = member.getName();
                    } else if (descriptor.getAttribute() == BISearchAttribute.DISPLAY_NAME) {
                        stringToSearch = member.getDisplayName();
                    } else {
                        // The combined text puts display name before name, the reverse of
                        // searchUsers and searchGroups, which matters for patterns spanning both
                        // parts.
                        stringToSearch = member.getDisplayName() + " " + member.getName();
                    }

                    String regex = wildcardToRegex(searchValue.toLowerCase());
                    if (Pattern.matches(regex, stringToSearch.toLowerCase())) {
                        filteredMembers.add(member);
                    }
                }
            }
        }

        // The HashSet loses any order, but applySearchOptions sorts by name when options are
        // given.
        return applySearchOptions(new ArrayList<>(filteredMembers), options);
    }

    /*
     * Returns all group members of each group in groupNames, including indirect members if executionOptions.includeIndirects is
     * set to true.
     */
    public List<BIEntry> getAllGroupMembers(Collection<String> groupNames, BISearchDescriptor descriptor, String tenantName, BISearchOptions options, IdentityStoreExecutionOptions executionOptions) throws BIIdentityStoreException {
        List<BIEntry> totalMembers = new ArrayList<>();
        // Descends one nesting level per pass, adding each level's members to the result. Entries
        // can repeat across levels, and a group already searched is not searched again.
        if (executionOptions.isIncludeIndirects()) {
            // Names are tracked lowercased, matching how groups are keyed.
            Set<String> visitedGroups = new HashSet<>();
            Collection<String> currentGroups = groupNames;
            while (!currentGroups.isEmpty()) {
                // Marked only at the start of each pass, so a subgroup listed by two groups in the
                // same pass is queued twice and its members fetched twice.
                currentGroups.forEach((name) -> visitedGroups.add(name.toLowerCase()));
                // Example: A holds user u and group B, and B holds group A and user v. Pass 1
                // returns u and B and queues B; pass 2 returns A and v, A is already visited, and
                // the result is u, B, A, v.
                List<BIEntry> results = getDirectGroupMembers(currentGroups, descriptor, tenantName, options, executionOptions);
                totalMembers.addAll(results);
                List<String> indirectGroups = new ArrayList<>();
                for (BIEntry result : results) {
                    if (result instanceof BIGroupEntry && !visitedGroups.contains(result.getName().toLowerCase()))
                        indirectGroups.add(result.getName());
                }
                // The loop ends once a pass finds no unvisited group, so cycles between groups
                // terminate.
                currentGroups = indirectGroups;
            }
            return totalMembers;
        }
        // Without indirects, only the named groups' direct members are returned.
        return getDirectGroupMembers(groupNames, descriptor, tenantName, options, executionOptions);
    }

    /*
     * Returns all direct group members for each group in groupNames
     */
    public List<BIEntry> getDirectGroupMembers(Collection<String> groupNames, BISearchDescriptor descriptor, String tenantName, BISearchOptions options, IdentityStoreExecutionOptions executionOptions) throws BIIdentityStoreException {
        List<BIEntry> totalMembers = new ArrayList<BIEntry>();

        // Names are resolved one at a time, and a name with no matching group contributes nothing.
        for (String groupName : groupNames) {
            // The name goes through searchGroups as a wildcard pattern matched case-insensitively.
            // Without a star at most one group matches, since keys are lowercase and unique; with
            // a star only the first match in map order is used.
            List<BIGroupEntry> groups = this.searchGroups(new BasicSearchDescriptor(BISearchAttribute.NAME, groupName), tenantName);
            if (groups.size() > 0) {
                // Members come from the list form of getGroupMembers: stored group entries plus
                // user copies with three fields.
                totalMembers.addAll(getGroupMembers(groups.get(0), options, tenantName));
            }
        }
        return totalMembers;
    }

}
