package oracle.bi.security.shiro;

import java.security.AccessController;
import java.security.Principal;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.security.auth.Subject;

import oracle.bi.security.BISecurityExecutionOptions;
import oracle.bi.security.identity.BIIdentityStore;
import oracle.bi.security.identity.BIIdentityStoreException;
import oracle.bi.security.identity.BIIdentityStoreFactory;
import oracle.bi.security.identity.BISecurityUserProfile;
import oracle.bi.security.identity.BIUserProfile;
import oracle.bi.security.model.BIApplicationRoleEntry;
import oracle.bi.security.model.BISecurityContext;
import oracle.bi.security.model.basic.BISystemUserPrincipal;
import oracle.bi.security.model.basic.BasicApplicationRoleEntry;
import oracle.bi.security.model.basic.BasicUserEntry;
import oracle.bi.security.store.policy.BIPolicyStoreImpl;
import oracle.bi.security.subject.BISubjectEnhancerException;
import oracle.bi.security.subject.SubjectEnhancer;
import oracle.bi.security.system.BISysUserRolesAndPermissions;

public final class BISubjectEnhancer implements SubjectEnhancer
{
  private final String siKey;
  private final BISecurityContext securityContext;

  /**
   * Filled once at class load, in the enum's declaration order kept by the LinkedHashSet, then
   * wrapped unmodifiable so this shared instance can't be changed. addAll only copies its entries
   * into each subject.
   */
  private static Set<BIApplicationRoleEntry> BISysUserRoles = new LinkedHashSet<>();

  static
  {
    for (BISysUserRolesAndPermissions.ROLES role : BISysUserRolesAndPermissions.ROLES.values())
    {
      BISysUserRoles.add(new BasicApplicationRoleEntry(role.getName(), role.getDisplayName(), role.getDescription()));
    }
    BISysUserRoles = Collections.unmodifiableSet(BISysUserRoles);
  }

  public BISubjectEnhancer(BISecurityContext securityContext)
  {
    this.securityContext = securityContext;
    this.siKey = this.securityContext.getServiceInstanceKey();
  }
  /**
   * Leaves securityContext null, and only siKey is set.
   */
  @Deprecated
  public BISubjectEnhancer(String siKey)
  {
    this.securityContext = null;
    this.siKey = siKey;
  }

  @Override
  public Subject enhanceSubject(Subject subject, BISecurityExecutionOptions executionOptions) throws BISubjectEnhancerException
  {
    BIIdentityStore idStore;
    try
    {
      // The identity store is looked up on every call. Only the cause of the store exception is
      // kept in the rethrown error.
      idStore = (new BIIdentityStoreFactory()).getBIIdentityStore(securityContext);
    }
      catch (BIIdentityStoreException e)
      {
        throw new BISubjectEnhancerException("OBI-SEC-00500", e.getCause());
      }

      //Read the user and groups from the subject
      final String user = getUserFromSubject(subject, idStore);
      // User and groups are read before the privileged block, and the lambda captures them. user
      // is null when the subject has no user principal of the store's class.
      final List<String> groups = getGroupsFromSubject(subject, idStore);
      final List<String> idcsRoles = getIDCSRolesFromSubject(subject);
      // The lambda may only use variables from the enclosing scope that are (effectively) final.
      PrivilegedExceptionAction<Subject> subjectAction = () ->
    {
      // These Sets are copied into new Sets, so anything added below changes only the clone and
      // never the caller's subject. readOnly false keeps the clone's sets open to these additions.
      Subject clonedSubject = new Subject(false,subject.getPrincipals(),subject.getPublicCredentials(),subject.getPrivateCredentials());

      Set<Principal> principals = clonedSubject.getPrincipals();

      //enhance the subject with application roles if it carries none yet:
      boolean appRolesExist = principals.stream()
          .anyMatch(principal -> principal instanceof BIApplicationRoleEntry);

      // A subject that already carries any application role keeps exactly those roles, and the
      // policy store is not consulted.
      if (!appRolesExist)
      {
        //************************************************************************************
        // Get the app roles for the user/groups found in the subject from the policy store
        //************************************************************************************
        BIPolicyStoreImpl repo = new BIPolicyStoreImpl(securityContext);
        Collection<BIApplicationRoleEntry> roles = repo.getApplicationRolesForUser(user, groups, idcsRoles);

        principals.addAll(roles);
      }

      boolean securityContextExist = principals.stream()
        .anyMatch(principal -> principal instanceof BISecurityContext);

    if (!securityContextExist)
    {
      principals.add(securityContext);
    }
      return clonedSubject;
  };

  try {
    // Checked exceptions thrown by the action arrive wrapped in PrivilegedActionException. Runtime
    // exceptions propagate unwrapped.
    Subject enhancedSubject = AccessController.doPrivileged(subjectAction);
    return enhancedSubject;
  }
    catch (PrivilegedActionException ex)
    {
      Throwable cause = ex.getCause();
      throw new BISubjectEnhancerException("OBI-SEC-99999", cause);
    }

  }

  /**
   * Unlike enhanceSubject, this changes the given subject in place and returns the same instance.
   * A null subject is returned as is.
   */
  @Override
  public Subject enhanceBISystemUserSubject(Subject subject) throws BISubjectEnhancerException
  {
    if(subject != null)
    {
      Set<Principal> principals = subject.getPrincipals();

      //Add BISystemUser application roles to the subject
      principals.addAll(BISysUserRoles);

      boolean securityContextExist = principals.stream()
          .anyMatch(principal -> principal instanceof BISecurityContext);

      if (!securityContextExist && securityContext != null)
      {
        principals.add(securityContext);
      }

      boolean userProfileExists = principals.stream()
          .anyMatch(principal -> principal instanceof BIUserProfile);

      if(!userProfileExists)
      {
        // Only the first system-user principal is used. Its name fills all three entry fields.
        // With no such principal, no profile is added.
        Set<BISystemUserPrincipal> userPrincipals = subject.getPrincipals(BISystemUserPrincipal.class);
        if (userPrincipals != null && !userPrincipals.isEmpty())
        {
          String userName = userPrincipals.iterator().next().getName();
          //create user profile for biSystemUser
          BIUserProfile userProfile = new BISecurityUserProfile(new BasicUserEntry(userName, userName, userName));
          principals.add(userProfile);
        }
      }
    }
    return subject;
  }

  /**
   *
   * @param subject Subject (with a Principal of IDCSRoleClass)
   * @return List of IDCSRole names
   */
  private List<String> getIDCSRolesFromSubject(Subject subject)
  {
    List<String> roles = new ArrayList<>();
    //TODO: Implement code to read IDCS roles and add it to the array list
    return roles;
  }

  /**
   * @param subject The subject to read the group principals from
   * @param idStore The IdentityStore for this RequestContext
   * @return list of group names (or the empty list if none)
   */
  private List<String> getGroupsFromSubject(Subject subject, BIIdentityStore idStore)
  {
    List<String> groups = new ArrayList<String>();
    if (subject != null)
    {
      // Only principals of the store's group principal class count. Other principals in the
      // subject are ignored.
      Set<? extends Principal> groupPrincipals = subject.getPrincipals(idStore.getGroupPrincipalClass());
      groupPrincipals.forEach(group -> {
        groups.add(group.getName());
      });
    }
    return groups;
  }

  /**
   *
   * @param subject The subject to read the user principal from
   * @param idStore The IdentityStore for this RequestContext
   * @return The first user found in the subject. If none is found, null is returned.
   */
  private String getUserFromSubject(Subject subject, BIIdentityStore idStore)
  {
    if (subject != null) {
      Set<? extends Principal> userPrincipals = subject.getPrincipals(idStore.getUserPrincipalClass());
      // With several user principals, the set's iteration order decides which one is returned.
      if (userPrincipals != null && !userPrincipals.isEmpty()) {
        // Get the user from the subject
        return userPrincipals.iterator().next().getName();
      }
    }
    return null;
  }
}
