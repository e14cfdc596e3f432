/*
 * Concrete subject used both when wrapping a JAAS Subject and when rebuilding a subject from a
 * token. It treats the user as never anonymous, copies application-role principals from the JAAS
 * Subject into the role set, and checks permissions against the policy store grants for those
 * roles.
 */
package oracle.bi.security.subject;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.security.auth.Subject;

import oracle.bi.security.BISecurityException;
import oracle.bi.security.model.BIApplicationRoleEntry;
import oracle.bi.security.model.BIPermissionEntry;
import oracle.bi.security.store.policy.BIPolicyStoreImpl;

/**
 * Internal class containing the basic Subject contents: user, application roles and properties.
 *
 */
final class BISubjectInternal extends BasicSubject {
  
  /**
   * An empty subject, filled by BasicSubject.fromToken.
   */
  BISubjectInternal() {
  }

  BISubjectInternal(Subject subject) throws BISecurityException {
    super(subject);
  }

  /**
   * Constant false, so the base constructor always resolves the user and, when configured, the
   * groups.
   */
  boolean isUserAnonymous() {
    return false;
  }
  
  void populateApplicationRolesFromSubject() {
    Set<BIApplicationRoleEntry> appRoles = _javaSubject.getPrincipals(BIApplicationRoleEntry.class);
    getBIAppRoles().addAll(appRoles);
  }
  
  @Override
  protected boolean hasPermissionImpl(BIPermissionEntry permission)
    throws BISecurityException {
    // Roles become names, the store returns every permission granted to them, and any one implying
    // the request grants it; no roles gives false without a store lookup.
    boolean hasPermission = false;
    Collection<BIApplicationRoleEntry> appRoles = getBIAppRoles();
    if (appRoles != null && !appRoles.isEmpty()) {
      Set<String> appRoleNames = new HashSet<String>(appRoles.size());
      appRoles.forEach(appRole -> {
        appRoleNames.add(appRole.getName());
      });
      BIPolicyStoreImpl policyStore = new BIPolicyStoreImpl(getBISecurityContext());
      Collection<BIPermissionEntry> permissions = policyStore.getPermissionsForAppRoles(appRoleNames);
      hasPermission = permissions != null && permissions.stream().anyMatch(p -> p.implies(permission));
    }
    return hasPermission;
  }


}
