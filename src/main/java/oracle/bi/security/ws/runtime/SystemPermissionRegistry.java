package oracle.bi.security.ws.runtime;

import java.util.HashMap;
import java.util.Map;

import oracle.bi.security.model.BIPermissionEntry;
import oracle.bi.security.model.basic.BasicPermissionEntry;

/**
 * Manages the definition of system permissions that are used by the
 * security service. This class defines the system permissions by
 * mapping each to a resource type and action.
 *
 */
public final class SystemPermissionRegistry {

   /******************************************************************
    * Get an instance of the system permission registry.
    *
    * @return   The singleton instance of the registery.
    */
   public synchronized static SystemPermissionRegistry getInstance()
   {
      // Lazily created under the class lock, so every caller shares one registry.
      if (null == sInstance) {
         sInstance = new SystemPermissionRegistry();
      }
      return sInstance;
   }


   /******************************************************************
    * Get permission that governs access to the given resource.
    *
    * @param systemPermission    The resource requiring a permission
    *                            check.
    * @return                    The permission that must be held to
    *                            access the resource, or null if it is not
    *                            registered.
    */
   BIPermissionEntry getResourcePermission(SystemPermission systemPermission)
   {
      // All four constants are registered, so null comes back only for a null argument or a
      // constant added without registration.
      BIPermissionEntry result = _permissionRegistry.get(systemPermission);
      return result;
   }

   private SystemPermissionRegistry()
   {
      registerPermissions();
   }

   private void registerPermissions() {
      registerSystemPermission(SERVER_RESOURCE_TYPE,
            SystemPermission.IMPERSONATE_USER_PERMISSION);
      registerSystemPermission(SERVER_RESOURCE_TYPE,
            SystemPermission.MANAGE_REPOSITORIES_PERMISSION);
      registerSystemPermission(SERVER_RESOURCE_TYPE,
            SystemPermission.QUERY_USER_POPULATION_PERMISSION);
      registerSystemPermission(SCHEDULER_RESOURCE_TYPE,
            SystemPermission.MANAGE_JOBS_PERMISSION);
   }

   private void registerSystemPermission(
         String resourceType,
         SystemPermission systemPermission) {

      // For example, IMPERSONATE_USER_PERMISSION becomes the entry
      // "oracle.bi.server.impersonateUser" on resource type "oracle.bi.server.permission" with
      // action "_all_".
      BIPermissionEntry permission = new BasicPermissionEntry(
            systemPermission.toString(),
            resourceType,
            ALL_ACTIONS);
      // Registering the same permission again replaces the earlier entry.
      _permissionRegistry.put(systemPermission, permission);
   }

   /**
    * Public alias of getResourcePermission, with the same null result for an unregistered
    * permission.
    */
   public BIPermissionEntry toBIPermission(
         SystemPermission systemPermission)
   {
      BIPermissionEntry permission = getResourcePermission(systemPermission);
      return permission;
   }


   private static SystemPermissionRegistry sInstance = null;

   /**
    * The following static definitions map Security Service permissions to
    * resource types and actions.
    */
   private static final String SERVER_RESOURCE_TYPE =
      "oracle.bi.server.permission";
   private static final String SCHEDULER_RESOURCE_TYPE =
      "oracle.bi.scheduler.permission";
   /**
    * Every registered permission uses this single action.
    */
   private static final String ALL_ACTIONS = "_all_";


   /**
    * Filled only in the constructor and only read afterwards, so lookups take no lock.
    */
   private Map<SystemPermission, BIPermissionEntry> _permissionRegistry
         = new HashMap<SystemPermission, BIPermissionEntry>();


}
