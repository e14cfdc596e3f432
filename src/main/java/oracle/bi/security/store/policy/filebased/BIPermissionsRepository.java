package oracle.bi.security.store.policy.filebased;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.json.Json;
import javax.json.JsonArray;
import javax.json.JsonObject;
import javax.json.JsonReader;

import oracle.bi.security.config.SecurityConfiguration;
import oracle.bi.security.config.SecurityConfigurationFactory;
import oracle.bi.security.logging.SecurityLoggerFactory;
import oracle.bi.security.logging.SecurityLoggers;
import oracle.bi.security.model.BIPermissionEntry;
import oracle.bi.security.model.BIPermissionSetEntry;
import oracle.bi.security.model.BIResource;
import oracle.bi.security.model.BIResourceType;
import oracle.bi.security.model.basic.BasicPermissionEntry;
import oracle.bi.security.model.basic.BasicPermissionSetEntry;
import oracle.bi.security.model.basic.BasicResource;
import oracle.bi.security.model.basic.BasicResourceType;
import oracle.bi.security.model.json.InvalidJSONException;
import oracle.bi.security.policy.BIPolicyStoreException;
import oracle.bi.util.StringUtils;

import org.apache.commons.io.filefilter.WildcardFileFilter;

/**
 * This is the repository class for loading the permissions,
 * permission set and resources available to OBI security in
 * hashes for easy retrieval.
 */
public class BIPermissionsRepository {

  private static Logger logger =
      SecurityLoggerFactory.getLogger(SecurityLoggers.POLICY_STORE_LOGGER);

  /**
   * Outer key for all version 1 data and the only key the public lookups read. A version 2
   * application named "default" lands in the same inner maps and merges with version 1 entries.
   */
  public static final String DEFAULT_SI_KEY = "default";

  // All members are static; this class is not instantiated.
  private BIPermissionsRepository() {}

  // Maps holding the permission list, permissions, permission sets
  // and resources. It stores the corresponding type, name to its definition
  // in the BIPermissionEntry, etc.
  // The outer map has the key of {@code DEFAULT_SI_KEY} to append permissions
  // defined in the system i.e. no application name is present.
  // Others will keep track of permissions corresponding to a service instance.
  private static Map<String,Map<String,BIResourceType>> resourceTypesMap;
  private static Map<String,Map<String, BIResource>> resourcesMap;
  private static Map<String,Map<String,BIPermissionEntry>> permissionsMap;
  private static Map<String,Map<String,BIPermissionSetEntry>> permissionSetsMap;

  /**
   * Returns a collection of the resource types in the system.
   * @return Collection of resource type entries
   */
  public static Collection<BIResourceType> getResourceTypes() {
    // Unlike the name lookups, this reads the maps as they stand and never triggers a load. The
    // returned collection is read-only.
    return resourceTypesMap.containsKey(DEFAULT_SI_KEY)
        ? Collections.unmodifiableCollection(resourceTypesMap.get(DEFAULT_SI_KEY).values())
        : null;
  }

  /**
   * Returns a collection of resource entries in the system.
   * @return Collection of resource entries
   */
  public static Collection<BIResource> getResources() {
    return resourcesMap.containsKey(DEFAULT_SI_KEY)
        ? Collections.unmodifiableCollection(resourcesMap.get(DEFAULT_SI_KEY).values())
        : null;
  }

  /**
   * Returns the resource with the given name, null if not found.
   * @param name Resource name
   * @return BIResource object for the given resource name, null if not found.
   * @throws BIPolicyStoreException
   */
  public static synchronized BIResource getResource (String name) throws BIPolicyStoreException {
    // Only a null map triggers a load. Once data is loaded, the files are not read again, so later
    // changes on disk need an explicit loadPermissionsFromFiles call.
    if (resourcesMap == null) {
      loadPermissionsData();
    }
    return resourcesMap != null && resourcesMap.containsKey(DEFAULT_SI_KEY)
        ? resourcesMap.get(DEFAULT_SI_KEY).get(name)
        : null;
  }

  /**
   * Return the collection of permission set entries defined in the system.
   * @return Collection of permission set entries
   */
  public static Collection<BIPermissionSetEntry> getPermissionSets() {
    return permissionSetsMap.containsKey(DEFAULT_SI_KEY)
        ? Collections.unmodifiableCollection(permissionSetsMap.get(DEFAULT_SI_KEY).values())
        : null;
  }

  /**
   * Returns the permission set object for the given name, null if not found
   * @param permissionSetName
   * @return BIPermissionSetEntry object, null if not found
   * @throws BIPolicyStoreException
   */
  public static synchronized BIPermissionSetEntry getPermissionSet(String permissionSetName)
      throws BIPolicyStoreException {
    if (permissionSetsMap == null) {
      loadPermissionsData();
    }
    return permissionSetsMap != null && permissionSetsMap.containsKey(DEFAULT_SI_KEY)
        ? permissionSetsMap.get(DEFAULT_SI_KEY).get(permissionSetName)
        : null;
  }

  /**
   * Returns the collection of permissions defined in the system
   * @return Collection of permission entries
   */
  public static Collection<BIPermissionEntry> getPermissions() {
    return permissionsMap.containsKey(DEFAULT_SI_KEY)
        ? Collections.unmodifiableCollection(permissionsMap.get(DEFAULT_SI_KEY).values())
        : null;
  }

  /**
   * Returns the permission object for the given name
   * @param name
   * @return BIPermissionEntry object, null if not found
   * @throws BIPolicyStoreException
   */
  public static synchronized BIPermissionEntry getPermission(String name)
      throws BIPolicyStoreException {
    if (permissionsMap == null) {
      loadPermissionsData();
    }
    return permissionsMap != null && permissionsMap.containsKey(DEFAULT_SI_KEY)
        ? permissionsMap.get(DEFAULT_SI_KEY).get(name)
        : null;
  }

  /**
   * Returns the collection of permissions for a given permission set.
   * @param permSet
   * @return Collection of BIPermissionEntry objects
   * @throws BIPolicyStoreException
   */
  public static synchronized Collection<BIPermissionEntry>
      getPermissionsInPermSet(String permSet) throws BIPolicyStoreException {
    if (permissionSetsMap == null) {
      loadPermissionsData();
    }
    // Built fresh on each call, so the result holds resolved entries rather than the name-only
    // entries stored in the set.
    List<BIPermissionEntry> permissions = new ArrayList<>();
    if (permissionSetsMap != null && permissionSetsMap.containsKey(DEFAULT_SI_KEY)
        && permissionSetsMap.get(DEFAULT_SI_KEY).containsKey(permSet)
        && permissionsMap.containsKey(DEFAULT_SI_KEY)) {
      Collection<BIPermissionEntry> perms =
          permissionSetsMap.get(DEFAULT_SI_KEY).get(permSet).getPermissions();
      if (perms != null && !perms.isEmpty()) {
        perms.forEach(perm ->{
          // An entry with an empty name is an inline permission built from resource and actions,
          // and it is returned as stored. A named entry is swapped for the full definition from
          // the default permissions map. A name not defined there is dropped without notice.
          if (StringUtils.isEmpty(perm.getName())) {
            permissions.add(perm);
          } else if (permissionsMap.get(DEFAULT_SI_KEY).containsKey(perm.getName())) {
            permissions.add(permissionsMap.get(DEFAULT_SI_KEY).get(perm.getName()));
          }
        });
      }
    }

    return Collections.unmodifiableCollection(permissions);
  }

  /**
   * This method looks for any json files in the configured permissions
   * directory and loads the permission sets and permissions into
   * memory for further lookups.
   * @throws BIPolicyStoreException
   */
  private static void loadPermissionsData() throws BIPolicyStoreException {
    SecurityConfiguration config =
        SecurityConfigurationFactory.getSecurityConfigurationInstance();
    String permissionsDir = config.getBIPermissionsDirectory();
    // A missing directory setting fails hard. A directory with no json files only logs a warning
    // below.
    if (StringUtils.isEmpty(permissionsDir)) {
      logger.log(Level.SEVERE, "Invalid Permissions directory path " + permissionsDir);
      throw new BIPolicyStoreException("OBI-SEC-00053");
    }
    File dir = new File(permissionsDir);
    FileFilter jsonFilter = new WildcardFileFilter("*.json");
    File[] files = dir.listFiles(jsonFilter);
    // listFiles returns null when the path is not a readable directory. Returning here leaves all
    // four maps untouched.
    if (files == null || files.length <= 0) {
      logger.log(Level.WARNING,
          "Either {0} does not exist or no json files exist inside it!!!",
          new String[] {dir.getAbsolutePath()});
      return;
    }

    loadPermissionsFromFiles(files);
  }

  /**
   * Loads the json files containing permissions data into memory for lookup.
   * @param files
   * @throws BIPolicyStoreException
   */
  public static synchronized void loadPermissionsFromFiles(File[] files) throws BIPolicyStoreException {
    // All four maps are replaced before any file is read, so each call discards earlier data. If a
    // file fails, the maps keep what the earlier files added, and the remaining files are not
    // read.
    resourceTypesMap = new HashMap<>();
    resourcesMap = new HashMap<>();
    permissionsMap = new HashMap<>();
    permissionSetsMap = new HashMap<>();
    // Files are applied in array order. An entry whose name repeats under the same key replaces
    // the earlier one, while distinct names from several files merge.
    for (File file : files) {
      try (InputStream fis = new FileInputStream(file)) {

        JsonReader jsonReader = Json.createReader(fis);
        JsonObject jsonObject = jsonReader.readObject();
        // This closes only the reader; the stream itself is closed by the try-with-resources.
        jsonReader.close();

        String version = null;
        if (jsonObject.containsKey("applicationVersion")) {
          version = jsonObject.getString("applicationVersion");
        }
        // Only the exact string "2.0" selects version 2. A missing key, an empty value or any
        // other version is read as version 1.
        if (!StringUtils.isEmpty(version)
            && version.equals("2.0")) {

          JsonArray applicationsArray = jsonObject.getJsonArray("applications");
          if (applicationsArray != null) {
            for (int i = 0; i < applicationsArray.size(); i++) {
              JsonObject application = applicationsArray.getJsonObject(i);
              // An application without a name is skipped along with everything inside it.
              if (application.containsKey("name")) {
                String siKey = application.getString("name");

                JsonArray resourceTypesArray = application.getJsonArray("resourceTypes");
                if (resourceTypesArray != null) {
                  addResourceTypesToMap(siKey, resourceTypesArray);
                }

                // Resources must be stored before permissions and permission sets, because inline
                // permissions look up their resource type in resourcesMap. Without a "resources"
                // array, the application's permissions and permission sets are ignored.
                JsonArray resourcesArray = application.getJsonArray("resources");
                if (resourcesArray != null) {
                  addResourcesToMap(siKey, resourcesArray);

                  JsonArray permissionsArray = application.getJsonArray("permissions");
                  if (permissionsArray != null) {
                    addV2PermissionsToMap(siKey, permissionsArray);
                  }

                  JsonArray permissionSetArray = application.getJsonArray("permissionSets");
                  if (permissionSetArray != null) {
                    addV2PermissionSetsToMap(siKey, permissionSetArray);
                  }
                }
              }
            }
          }
        } else {
          // Version 1 format
          JsonArray permissionsArray =
              jsonObject.getJsonArray("permissions");
          if (permissionsArray != null) {
            addPermissionsToMap(permissionsArray);
          }
          JsonArray permissionSetArray =
              jsonObject.getJsonArray("permissionSets");
          if (permissionSetArray != null) {
            // Version 1 data has no application name, so it always goes under the default key.
            addPermissionSetsToMap(DEFAULT_SI_KEY, permissionSetArray);
          }
        }

      } catch (InvalidJSONException e) {
        logger.log(Level.SEVERE, "Error while reading json data from {0}: {1}",
            new String[] {file.getAbsolutePath(), e.getMessage()});
        // Both failure kinds map to the same generic code. The file path and cause appear only in
        // the log.
        throw new BIPolicyStoreException("OBI-SEC-99999");
      } catch (IOException e) {
        logger.log(Level.SEVERE, "Error while reading data from {0}: {1}",
            new String[] {file.getAbsolutePath(), e.getMessage()});
        throw new BIPolicyStoreException("OBI-SEC-99999");
      }
    }
  }

  /**
   * Adds the array of resource type json objects to the resource types map.
   * @param resourceTypesArray
   * @throws InvalidJSONException
   */
  private static void addResourceTypesToMap(String siKey, JsonArray resourceTypesArray)
      throws InvalidJSONException {
    Map<String, BIResourceType> resourceTypeMap;
    // Reusing an existing inner map lets several files add to one key. The array size is used only
    // as the initial capacity of a new map.
    if (resourceTypesMap.containsKey(siKey)) {
      resourceTypeMap = resourceTypesMap.get(siKey);
    } else {
      resourceTypeMap = new HashMap<>(resourceTypesArray.size());
    }
    for (int i = 0; i < resourceTypesArray.size(); i++) {
      JsonObject resourceType = resourceTypesArray.getJsonObject(i);
      if (!resourceType.containsKey("name")) {
        logger.log(Level.SEVERE, "Name cannot be null for a Resource Type!!!");
        continue;
      }
      resourceTypeMap.put(resourceType.getString("name"),
          new BasicResourceType(resourceType));
    }
    resourceTypesMap.put(siKey, resourceTypeMap);
  }

  /**
   * Adds the array of resource json objects to the resources map.
   *
   * @param resourcesArray
   * @throws InvalidJSONException
   */
  private static void addResourcesToMap(String siKey, JsonArray resourcesArray) throws InvalidJSONException {
    Map<String, BIResource> map;
    if (resourcesMap.containsKey(siKey)) {
      map = resourcesMap.get(siKey);
    } else {
      map = new HashMap<>(resourcesArray.size());
    }
    for (int i = 0; i < resourcesArray.size(); i++) {
      JsonObject resource = resourcesArray.getJsonObject(i);
      if (!resource.containsKey("name")) {
        logger.log(Level.SEVERE, "Name cannot be null for a Resource!!!");
        continue;
      }
      map.put(resource.getString("name"),
          new BasicResource(resource));
    }
    resourcesMap.put(siKey, map);
  }

  /**
   * Adds the array of permissions json objects to the permissions map for version 2
   * format data.
   *
   * @param siKey
   * @param permissionsArray
   */
  private static void addV2PermissionsToMap(String siKey, JsonArray permissionsArray) {
    Map<String,BIPermissionEntry> permMap = getSIPermissions(siKey, permissionsArray.size());

   // Entries are built against this siKey's resources, so each permission's resource must be
   // defined in the same application.
   permissionsArray.getValuesAs(JsonObject.class).forEach(permission -> {
      if (!permission.containsKey("name")) {
        logger.log(Level.SEVERE, "Name cannot be null for a Permission!!!");
      } else {
        permMap.put(permission.getString("name"),
            buildPermissionEntry(permission, siKey));
      }
    });
    permissionsMap.put(siKey, permMap);
  }

  /**
   * Adds the array of permissions json objects to the permissions map for version 1
   * format data.
   * @param permissionsArray
   */
  private static void addPermissionsToMap(JsonArray permissionsArray)
      throws InvalidJSONException {
    Map<String,BIPermissionEntry> permMap = getSIPermissions(DEFAULT_SI_KEY, permissionsArray.size());
    List<JsonObject> permissions =
        permissionsArray.getValuesAs(JsonObject.class);
    Iterator<JsonObject> permissionsItr = permissions.iterator();
    while (permissionsItr.hasNext()) {
      JsonObject permission = permissionsItr.next();
      if (permission == null) continue;
      if (!permission.containsKey("name")) {
        logger.log(Level.SEVERE, "Name cannot be null for a Permission!!!");
        continue;
      }
      BasicPermissionEntry entry = new BasicPermissionEntry();
      entry.fromJSONObject(permission);
      permMap.put(permission.getString("name"),
          entry);
    }
    permissionsMap.put(DEFAULT_SI_KEY, permMap);
  }

  /**
   * Adds the array of permission set json objects to the permission sets map for
   * version 2 format data. Note that the resources should exist in the resources
   * map for this method to work.
   *
   * @param siKey
   * @param permissionSetArray
   */
  private static void addV2PermissionSetsToMap(String siKey, JsonArray permissionSetArray)
    {
    Map<String,BIPermissionSetEntry> permSetsMap = getSIPermissionSets(siKey, permissionSetArray.size());
    permissionSetArray.getValuesAs(JsonObject.class).forEach(permissionSet -> {
      if (permissionSet == null) return;
      if (!permissionSet.containsKey("name")) {
        logger.log(Level.SEVERE, "Name cannot be null in a Permission Set!!!");
      } else {
        String name = permissionSet.getString("name");
        BasicPermissionSetEntry entry = new BasicPermissionSetEntry(name);
        entry.setDescription(permissionSet.getString("description", ""));

        // A missing or empty display name falls back to the set name.
        String displayName = permissionSet.getString("displayName","");
        if (StringUtils.isEmpty(displayName)) {
          displayName = name;
        }
        entry.setDisplayName(displayName);

        JsonArray permArray = permissionSet.getJsonArray("permissions");
        if (permArray != null) {
          permArray.getValuesAs(JsonObject.class).forEach(permission -> {
            // A named entry holds only the name, and getPermissionsInPermSet resolves it later
            // against the default permissions map. An entry with neither a name nor both resource
            // and actions is dropped.
            if (permission.containsKey("name")) {
              // The permission is defined in the system
              entry.addPermission(new BasicPermissionEntry(permission.getString("name")));
            } else if (permission.containsKey("resource")
              && permission.containsKey("actions")) {
              // This is an inline permission, so we build a BasicPermissionEntry.
              entry.addPermission(buildPermissionEntry(permission, siKey));
            }
          });
        }
        permSetsMap.put(name, entry);
      }
    });
    permissionSetsMap.put(siKey, permSetsMap);
  }

  /**
   * Adds the array of permission set json objects to the permission sets map for
   * version 1 format data.
   * @param siKey
   * @param permissionSetArray
   * @throws InvalidJSONException
   */
  private static void addPermissionSetsToMap(String siKey, JsonArray permissionSetArray)
      throws InvalidJSONException {
    Map<String,BIPermissionSetEntry> permSetsMap = getSIPermissionSets(siKey, permissionSetArray.size());
    List<JsonObject> permissionSets =
        permissionSetArray.getValuesAs(JsonObject.class);
    Iterator<JsonObject> permissionSetsItr = permissionSets.iterator();
    while (permissionSetsItr.hasNext()) {
      JsonObject permissionSet = permissionSetsItr.next();
      if (permissionSet == null) continue;
      if (!permissionSet.containsKey("name")) {
        logger.log(Level.SEVERE, "Name cannot be null in a Permission Set!!!");
        continue;
      }
      BasicPermissionSetEntry entry = new BasicPermissionSetEntry(permissionSet);
      permSetsMap.put(permissionSet.getString("name"),
          entry);
    }
    permissionSetsMap.put(siKey, permSetsMap);
  }

  /**
   * Builds a BasicPermissionEntry object using the passed JsonObject containing
   * the name of the "resource" and "actions".
   *
   * @param permission
   * @param siKey
   * @return
   */
  private static BasicPermissionEntry buildPermissionEntry(JsonObject permission, String siKey) {
    // Inline permissions inside a permission set carry no name, so null is allowed here.
    String name =
        permission.getString("name", null);
    String resource =
        permission.getString("resource");
    BasicPermissionEntry entry = new BasicPermissionEntry();
    entry.setName(name);
    entry.setResourceName(resource);
    // Precondition: the resource named here is already stored in resourcesMap under siKey.
    entry.setResourceType(resourcesMap.get(siKey).get(resource).getResourceTypeName());
    entry.setActions(permission.getString("actions"));
    return entry;
  }

  /**
   * Returns the permissions map for the specified Service Instance
   * @param siKey
   * @param size
   * @return
   */
  private static Map<String,BIPermissionEntry> getSIPermissions(String siKey, int size) {
    // The caller must put the returned map back under siKey, because a new map is not registered
    // here.
    Map<String, BIPermissionEntry> permMap;
    if (permissionsMap.containsKey(siKey)) {
      permMap = permissionsMap.get(siKey);
    } else {
      permMap = new HashMap<>(size);
    }
    return permMap;
  }

  /**
   * Returns the permission sets map for the specified Service Instance.
   * @param siKey
   * @param size
   * @return
   */
  private static Map<String,BIPermissionSetEntry> getSIPermissionSets(String siKey, int size) {
    Map<String, BIPermissionSetEntry> permSetsMap;
    if (permissionSetsMap.containsKey(siKey)) {
      permSetsMap = permissionSetsMap.get(siKey);
    } else {
      permSetsMap = new HashMap<>(size);
    }
    return permSetsMap;
  }
}
