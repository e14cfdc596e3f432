/*
 * Holds per-principal capability flags for users, groups and application roles, read once by a
 * static initializer from the identity and policy stores of the global security context. The three
 * maps are static, so every instance sees the same data. getCapabilitiesMatrix returns a whole map
 * and isCapabilitySupported tests one flag, both chosen by the Principal value.
 */
package oracle.bi.security.centaurus;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import oracle.bi.security.BISecurityException;
import oracle.bi.security.context.SecurityContextFactory;
import oracle.bi.security.identity.BIIdentityStore;
import oracle.bi.security.identity.BIIdentityStoreFactory;
import oracle.bi.security.logging.SecurityLoggerFactory;
import oracle.bi.security.logging.SecurityLoggers;
import oracle.bi.security.policy.BIPolicyStore;
import oracle.bi.security.policy.BIPolicyStoreFactory;

/*
 * Capabilities matrix class
 */

// The matrices are loaded once from the global identity and policy stores when the class is initialized
public class BISecurityCapabilityMatrix
{
  private static final Logger log = SecurityLoggerFactory
                                    .getLogger(SecurityLoggers.CONFIGURATION_LOGGER);

  private static Map<Capabilities, Boolean> usersCapabilities = new HashMap<Capabilities, Boolean>();
  private static Map<Capabilities, Boolean> groupsCapabilities = new HashMap<Capabilities, Boolean>();
  private static Map<Capabilities, Boolean> appRolesCapabilities = new HashMap<Capabilities, Boolean>();

  
  static {
    // Reads happen in order users, groups, then application roles, so if for example only the
    // policy store fails, the user and group matrices already read are kept while the application
    // role map stays empty; any failure is only logged as a warning.
    try
    {
      BIIdentityStore idStore = new BIIdentityStoreFactory().getBIIdentityStore(SecurityContextFactory.getGlobalSecurityContext());
      usersCapabilities = idStore.getUsersCapabilitiesMatrix();
      groupsCapabilities = idStore.getGroupsCapabilitiesMatrix();
      BIPolicyStore policyStore = new BIPolicyStoreFactory().getBIPolicyStore(SecurityContextFactory.getGlobalSecurityContext());
      appRolesCapabilities = policyStore.getAppRolesCapabilitiesMatrix();
    }
    catch (BISecurityException e)
    {
      log.warning("Unable to initialize Capabilities matrix");
    }
  }
  
  public enum Principal
  {
    USERS, GROUPS, APPROLES
  }

  public enum Capabilities
  {
    SEARCH, SEARCH_MEMBERSHIP, PAGINATION, PAGINATION_MEMBERSHIP,
    SORT_BY_NAME, SORT_BY_DESCRIPTION, SORT_BY_DISPLAYNAME,
    SORT_MEMBERSHIPS_BY_NAME, SORT_MEMBERSHIPS_BY_DESCRIPTION,
    SORT_MEMBERSHIPS_BY_DISPLAYNAME,
    INCLUDE_INDIRECTS, CREATE_UPDATE_DELETE, POLICY_STORE_SESSION
  }    
  
  /**
   * Returns the static map for the principal as it was loaded, which is an empty map when loading
   * failed before it was assigned.
   */
  public Map<Capabilities, Boolean> getCapabilitiesMatrix(Principal principal)
  {
    switch (principal)
    {
      case USERS:
        return usersCapabilities;
      case GROUPS:
        return groupsCapabilities;
      case APPROLES:
        return appRolesCapabilities;
        
    }
    
    return null;
  }
  
  public boolean isCapabilitySupported(Principal principal, Capabilities capabilitiy)
  {
    switch (principal)
    {
      case USERS:
        // Boolean.TRUE.equals counts both a missing key and a null value as unsupported, so a
        // capability absent from the matrix yields false instead of an unboxing
        // NullPointerException.
        return Boolean.TRUE.equals(usersCapabilities.get(capabilitiy));
      case GROUPS:
        return Boolean.TRUE.equals(groupsCapabilities.get(capabilitiy));
      case APPROLES:
        return Boolean.TRUE.equals(appRolesCapabilities.get(capabilitiy));
        
    }
    
    return false;
  }
}
