/*
 * Seeds a policy store from JSON files under the BI product home. The work runs in two passes: the
 * "permissions" directory goes to the global policy store, then the "policy" directory goes to the
 * policy store of this manager's service-instance context. Each pass opens a store session,
 * creates entities in dependency order, and aborts the session on BISecurityException. It always
 * ends the session. A pass whose directory is missing or holds no .json file only logs a warning,
 * so seeding continues with the other pass.
 */
package oracle.bi.security.lifecycle.policystore;

import java.io.File;
import java.io.FileFilter;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.bi.security.BISecurityException;
import oracle.bi.security.context.SecurityContextFactory;
import oracle.bi.security.logging.SecurityLoggerFactory;
import oracle.bi.security.logging.SecurityLoggers;
import oracle.bi.security.model.BIApplicationRoleEntry;
import oracle.bi.security.model.BIMemberEntry;
import oracle.bi.security.model.BIPermissionEntry;
import oracle.bi.security.model.BIPermissionSetEntry;
import oracle.bi.security.model.BIPrincipalGrant;
import oracle.bi.security.model.BIResource;
import oracle.bi.security.model.BIResourceType;
import oracle.bi.security.model.BISecurityContext;
import oracle.bi.security.policy.BIInternalPolicyStore;
import oracle.bi.security.policy.BIPolicyStoreFactory;
import oracle.bi.security.store.policy.PolicyStoreGrant;
import oracle.bi.security.store.policy.filebased.BIPermissionsRepository;
import oracle.bi.security.store.policy.filebased.BIPolicyStoreFileRepo;
import oracle.bi.util.BISecurityCoreUtils;

import org.apache.commons.io.filefilter.WildcardFileFilter;

public class BIPolicyStoreLifeCycleManager
{

  private static Logger logger = SecurityLoggerFactory.getLogger(SecurityLoggers.POLICY_STORE_LOGGER);

  /**
   * Supplies the service-instance key and selects the store for app-role seeding; permission
   * seeding uses the global context instead.
   */
  private final BISecurityContext _securityContext;

  public BIPolicyStoreLifeCycleManager(BISecurityContext securityContext)
  {
    _securityContext = securityContext;
  }

  /**
   * Permissions run first because app-role grants below refer to permission sets and permissions
   * by grant type. A BISecurityException from the first pass stops the second.
   */
  public void seedPolicyStoreData() throws BISecurityException
  {
    final File dir = getJsonDir();
    seedPermissions(new File(dir, "permissions"));
    seedAppRoles(new File(dir, "policy"));

  }

  private void seedPermissions(File permissionsDir) throws BISecurityException
  {
    final FileFilter jsonFilter = new WildcardFileFilter("*.json");
    // File.listFiles returns null when the directory does not exist or is not a directory, which
    // the null check turns into the warning branch.
    final File[] files = permissionsDir.listFiles(jsonFilter);
    if (files != null && files.length > 0)
    {
      // Permissions, resources and resource types are seeded into the global store, not the
      // instance store.
      BISecurityContext globalSecurityContext = SecurityContextFactory.getGlobalSecurityContext();
      BIPolicyStoreFactory factory = new BIPolicyStoreFactory();
      BIInternalPolicyStore policyStore = (BIInternalPolicyStore)factory.getBIPolicyStore(globalSecurityContext);

      try
      {
        policyStore.startSession();

        // BIPermissionsRepository is used statically, so this load must come before the getters
        // below, which read what it loaded.
        BIPermissionsRepository.loadPermissionsFromFiles(files);

        // Creation order is resource types, resources, permissions, then permission sets. A null
        // or empty collection skips its step.
        Collection<BIResourceType> resourceTypes = BIPermissionsRepository.getResourceTypes();
        if (resourceTypes != null && !resourceTypes.isEmpty())
        {
          policyStore.createResourceTypes(resourceTypes);
        }

        Collection<BIResource> resources = BIPermissionsRepository.getResources();
        if (resources != null && !resources.isEmpty())
        {
          policyStore.createResources(resources);
        }

        Collection<BIPermissionEntry> permissions = BIPermissionsRepository.getPermissions();
        if (permissions != null && !permissions.isEmpty())
        {
          policyStore.createPermissions(permissions);
        }

        Collection<BIPermissionSetEntry> permissionSets = BIPermissionsRepository.getPermissionSets();
        if (permissionSets != null && !permissionSets.isEmpty())
        {
          // Sets are created empty first; members are added per set afterwards, and sets with no
          // permissions get no add call.
          policyStore.createPermissionSets(permissionSets);

          //add permissions to permission sets
          for (BIPermissionSetEntry permissionSet : permissionSets)
          {
            Collection<BIPermissionEntry> permSetPermissions = permissionSet.getPermissions();
            if (permSetPermissions != null && !permSetPermissions.isEmpty())
            {
              policyStore.addPermissionsToPermissionSet(permissionSet.getName(), permSetPermissions);
            }

          }

        }
      } catch (BISecurityException e)
      {
        // Only BISecurityException triggers abortSession; other exceptions skip it. The finally
        // block calls endSession on every path, including right after an abort.
        policyStore.abortSession();
        throw e;
      } finally
      {
        policyStore.endSession();
      }
    } else
    {
      logger.log(Level.WARNING, "Either {0} does not exist or no json files exist inside it!!!", new String[] {permissionsDir.getAbsolutePath()});
    }

  }

  private void seedAppRoles(File appRolesDir) throws BISecurityException
  {
    final FileFilter jsonFilter = new WildcardFileFilter("*.json");
    final File[] files = appRolesDir.listFiles(jsonFilter);
    if (files != null && files.length > 0)
    {
      BIPolicyStoreFactory factory = new BIPolicyStoreFactory();
      // Uses this manager's own context, so roles and grants go into the service instance's store.
      BIInternalPolicyStore policyStore = (BIInternalPolicyStore)factory.getBIPolicyStore(_securityContext);

      try
      {
        policyStore.startSession();
        // Only files[0] is read; any further .json files in the directory are not loaded. The
        // repository is keyed by the service-instance key.
        BIPolicyStoreFileRepo repo = BIPolicyStoreFileRepo.loadPolicyStoreFromFile(_securityContext.getServiceInstanceKey(), files[0].getAbsolutePath());

        Collection<BIApplicationRoleEntry> appRoles = repo.getAppRoles();
        if (appRoles != null && !appRoles.isEmpty())
        {
          policyStore.createApplicationRoles(appRoles);
        }

        // Members are added per role name after all roles are created, so each key should name a
        // role created above.
        Map<String, Collection<BIMemberEntry>> appRoleMemberMap = repo.getAppRoleMemberMap();
        if (appRoleMemberMap != null && !appRoleMemberMap.isEmpty())
        {
          Iterator<Map.Entry<String, Collection<BIMemberEntry>>> iterator = appRoleMemberMap.entrySet().iterator();
          while (iterator.hasNext())
          {
            Map.Entry<String, Collection<BIMemberEntry>> next = iterator.next();
            policyStore.addApplicationRoleMembers(next.getKey(), next.getValue());
          }
        }

        Collection<PolicyStoreGrant> grants = repo.getGrants();
        if (grants != null && !grants.isEmpty())
        {
          for (PolicyStoreGrant grant : grants)
          {
            Collection<BIPrincipalGrant> appRoleGrants = grant.getAppRoleGrants();
            if (appRoleGrants != null && !appRoleGrants.isEmpty())
            {
              // Each grant's app-role grants are split by type into two fresh sets, and grants of
              // any other type are dropped. For example, role R with two PermissionSet grants and
              // one Permission grant yields one addPermissionSetsToAppRole call for R with two
              // items and one addPermissionsToAppRole call with one item. Grants that are equal
              // collapse in the HashSet.
              Set<BIPrincipalGrant> permissionSetGrants = new HashSet<BIPrincipalGrant>();
              Set<BIPrincipalGrant> permissionGrants = new HashSet<BIPrincipalGrant>();

              for (BIPrincipalGrant appRoleGrant : appRoleGrants)
              {
                if (appRoleGrant.getGrantType() == BIPrincipalGrant.GrantType.PermissionSet)
                {
                  permissionSetGrants.add(appRoleGrant);
                } else if (appRoleGrant.getGrantType() == BIPrincipalGrant.GrantType.Permission)
                {
                  permissionGrants.add(appRoleGrant);
                }
              }
              if (!permissionSetGrants.isEmpty())
              {
                policyStore.addPermissionSetsToAppRole(grant.getRoleName(), permissionSetGrants);
              }
              if (!permissionGrants.isEmpty())
              {
                policyStore.addPermissionsToAppRole(grant.getRoleName(), permissionGrants);
              }
            }
          }
        }

      } catch (BISecurityException e)
      {
        policyStore.abortSession();
        throw e;
      } finally
      {
        policyStore.endSession();
      }
    } else
    {
      logger.log(Level.WARNING, "Either {0} does not exist or no json files exist inside it!!!", new String[] {appRolesDir.getAbsolutePath()});
    }

  }

  private File getJsonDir()
  {
    String biHome = BISecurityCoreUtils.getBIProductHome();
    // java.io.File resolves the leading-slash child under the parent. For example, a home of
    // /opt/bi gives /opt/bi/provision/bi-security/bi. A null home makes the path
    // /provision/bi-security/bi on its own.
    File jsonDir = new File(biHome, "/provision/bi-security/bi");
    return jsonDir;
  }

}
