package oracle.bi.security.ws.runtime;

import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.security.auth.Subject;

import oracle.bi.security.BISecurityException;
import oracle.bi.security.centaurus.BISubjectUtils;
import oracle.bi.security.logging.SecurityLoggerFactory;
import oracle.bi.security.metrics.MetricsCollector;
import oracle.bi.security.metrics.SecurityServiceMeasure;
import oracle.bi.security.model.BIPermissionEntry;
import oracle.bi.security.model.BIPermissionPrincipal;
import oracle.bi.security.model.BISecurityContext;
import oracle.bi.security.model.BISubject;
import oracle.bi.security.model.basic.BasicPermissionEntry;
import oracle.bi.security.ws.BIAuthenticatedUser;
import oracle.bi.security.ws.BIRole;
import oracle.bi.security.ws.BISearchFilter;
import oracle.bi.util.ArgChecker;

/**
 * This class represents a SecurityService method invovation. Subclasses represent specific SecurityService methods. The
 * invoke() method must be called to execute the action.
 */
abstract class AbstractSecurityServiceAction<T> {

  /**
   * Controls whether any pattern searches are valid for a given operation.
   */
  protected enum Patterns {
    /**
     * Pattern searches are valid.
     */
    ALLOWED,
    /**
     * Pattern searches are not valid.
     */
    NOT_ALLOWED
  }

  /**
   * Controls whether multiple values in searches are valid for a given operation.
   */
  protected enum MultipleValues {
    /**
     * Multiple values for a given attribute are valid.
     */
    ALLOWED,
    /**
     * Multiple values for a given attribute are not allowed. Each attribute must have at most a single value.
     */
    NOT_ALLOWED
  }

  /**
   * Authentication logger.
   */
  protected static final Logger _authenticationLog = SecurityLoggerFactory.getAuthenticationLogger();

  /**
   * Not final so setLogger can swap it. One logger is shared by every action instance.
   */
  protected static Logger _log = SecurityLoggerFactory.getServiceLogger();

  private Subject _subject;
  private boolean _isRemoteUser;
  protected boolean _isSystemUser;

  protected BISecurityContext _initialSecurityContext;

  protected BISecurityContext _validatedSecurityContext;

  // set by subclasses requiring metrics
  protected MetricsCollector _metricsCollector;

  /**
   * By default actions run as the subject of the current caller. Remote entry points replace it
   * through setRemoteSubject.
   */
  protected AbstractSecurityServiceAction() {
    _isSystemUser = false;
    _isRemoteUser = false;
    _subject = BISubjectUtils.getSubject();
  }


  /**
   * Set the service logger for this action if the default logger is not to be used.
   *
   * @param logger
   */
  final static void setLogger(final Logger logger) {
    _log = logger;
  }


  /**
   * Any call marks the action remote, even with false. Call this before setRemoteSubject so a
   * system call may pass a null subject.
   */
  final void setIsSystemUser(final boolean isSystemUser) {
    _isSystemUser = isSystemUser;
    _isRemoteUser = true;
  }

  /**
   * Sets the subject to be used for authorisation checks (if a a subject other than the currently authenticated user).
   *
   * @param authSubject
   */
  final void setRemoteSubject(final Subject authSubject) {
    // a subject is required for remote calls that aren't system calls
    if (authSubject == null && !_isSystemUser) {
      throw new IllegalStateException("Null authSubject");
    }
    _subject = authSubject;
    _isRemoteUser = true;
  }

  protected final Subject getSubject() {
    return _subject;
  }

  protected final BISecurityContext getValidatedSecurityContext() {
    return _validatedSecurityContext;
  }

  /**
   * Both contexts start as the same object. Only the private setter can later make the validated
   * one differ.
   */
  final void setInitialSecurityContext(final BISecurityContext securityContext) {
    _initialSecurityContext = securityContext;
    setValidatedSecurityContext(securityContext);
  }

  private void setValidatedSecurityContext(final BISecurityContext securityContext) {
    _validatedSecurityContext = securityContext;
  }

  /**
   * Compute the results of the action represented by this object.
   *
   * @return
   * @throws BISecurityException
   */
  protected abstract T execute() throws BISecurityException;

  /**
   * Invokes the action represented by this object, if allowed to.
   *
   * @return
   * @throws BISecurityException
   */
  public final T invoke() throws BISecurityException {
    // Authorisation runs first, outside doPrivileged, against the caller's access context. Only
    // execute() runs privileged.
    performAuthorisationChecks();
    try {
      final T result = AccessController.doPrivileged((PrivilegedExceptionAction<T>) () -> {
        final T innerResult = execute();
        return innerResult;
      });
      return result;
    } catch (PrivilegedActionException ex) {
      // Unwrap the exception thrown by execute()
      final Throwable cause = ex.getCause();
      // PrivilegedActionException carries the checked exception thrown by execute().
      // BISecurityException is rethrown unchanged and other checked causes are wrapped unchecked.
      if (cause instanceof BISecurityException) {
        throw (BISecurityException) cause;
      } else if (cause instanceof RuntimeException) {
        throw (RuntimeException) cause;
      } else {
        throw new RuntimeException(cause);
      }
    }
  }

  /**
   * Perform checks on whether this action can be executed.
   *
   * @throws UnauthorisedAccessException
   */
  protected abstract void performAuthorisationChecks() throws UnauthorisedAccessException;

  /**
   * Checks the subject has permission to impersonate the given user.
   *
   * @throws UnauthorisedAccessException When the subject does not have a required permission.
   */
  protected final void enforceImpersonation(final String username) throws UnauthorisedAccessException {
    // Remote non-system caller: any permission lookup error aborts with OBI-SEC-00060 for the
    // target user, instead of counting as a denial.
    if (_isRemoteUser && !_isSystemUser) {
      // selection of subject checker or code checker depends on whether this
      // class is invoked within a local (embedded)
      // context or a remote context.
      final PermChecker subjectChecker = (PermChecker) permission -> {
        try {
          return BISubjectUtils.getBISubject(_subject).hasPermission(permission);
        } catch (BISecurityException be1) {
          throw new UnauthorisedAccessException("OBI-SEC-00060", username);
        }
      };

      final boolean canImpersonate = hasImpersonatePermission(username, subjectChecker);
      if (!canImpersonate) {
        String impersonatorName = null;
        try {
          impersonatorName = BISubjectUtils.getBISubject(_subject).getLoginID();
        } catch (BISecurityException be) {
          throw new UnauthorisedAccessException("OBI-SEC-00060", username);
        }

        _log.fine("Error: User " + impersonatorName + " does not have any supported impersonation permissions.");
        // The permission dump is diagnostic only. Errors while printing it are logged and never
        // change the outcome.
        if (_log.isLoggable(Level.FINEST)) {
          _log.finest(_subject.toString());
          _log.finest("Subject has permissions: ");
          try {
            final Collection<BIPermissionPrincipal> permissions = BISubjectUtils.getBISubject(_subject).getPermissions();
            for (final BIPermissionPrincipal perm : permissions) {
              _log.finest("\t" + perm);
            }
          } catch (Exception e) {
            _log.log(Level.FINEST, "Exception thrown while printing permisssions", e);
          }
        }
        throw new UnauthorisedAccessException("OBI-SEC-00060", impersonatorName);
      }
    } else {
      // System users skip impersonation checks entirely. Locally, a lookup error counts as "no
      // permission" and ends in OBI-SEC-00061.
      if (!_isSystemUser) {
        // selection of subject checker or code checker depends on whether this
        // class is invoked within a local (embedded)
        // context or a remote context.
        final PermChecker codeChecker = (PermChecker) permission -> {
          try {
            return BISubjectUtils.getBISubject().hasPermission(permission);
          } catch (BISecurityException e1) {
            return false;
          }
        };

        final boolean canImpersonate = hasImpersonatePermission(username, codeChecker);
        if (!canImpersonate) {
          throw new UnauthorisedAccessException("OBI-SEC-00061");
        }
      }
    }
  }

  private boolean hasImpersonatePermission(final String username, final PermChecker checker) throws UnauthorisedAccessException {

    // Checked in order, stopping at the first grant: wildcard "*" for all users, then the named
    // user, then the registry's impersonate-user permission.
    final BasicPermissionEntry impersonateAllUsersPermission = new BasicPermissionEntry("*", "oracle.bi.user", "impersonate");
    boolean hasPermission = checker.hasPermission(impersonateAllUsersPermission);

    if (!hasPermission) {
      final BasicPermissionEntry impersonateSingleUserPermission = new BasicPermissionEntry(username, "oracle.bi.user", "impersonate");
      hasPermission = checker.hasPermission(impersonateSingleUserPermission);
    }

    if (!hasPermission) {
      final SystemPermissionRegistry permissionRegistry = SystemPermissionRegistry.getInstance();
      final BIPermissionEntry impersonateUserPermission = permissionRegistry.getResourcePermission(SystemPermission.IMPERSONATE_USER_PERMISSION);
      hasPermission = checker.hasPermission(impersonateUserPermission);
    }
    return hasPermission;
  }

  /**
   * If the action represented by this class can only be executed in a remote context, then it can be done so by the
   * system user only. This method checks if the subject has permission.
   *
   * @throws UnauthorisedAccessException
   */
  protected final void enforceSecurityServiceQuery() throws UnauthorisedAccessException {
    // Local calls are always allowed here. Remote calls must come from the system user.
    if (_isRemoteUser) {
      enforceSystemUser();
    }
  }

  private void enforceSystemUser() throws UnauthorisedAccessException {
    if (!_isSystemUser) {
      throw new UnauthorisedAccessException("OBI-SEC-00140");
    }
  }

  /**
   * Checks that the currently authenticated subject is authenticated, if not the system user subject.
   *
   * @throws UnauthorisedAccessException
   */
  protected final void enforceAuthenticatedSubject() throws UnauthorisedAccessException {
    // For a non-system user, a null subject, an unauthenticated subject or a lookup error all
    // yield OBI-SEC-00140.
    if (!_isSystemUser) {
      if (_subject == null) {
        throw new UnauthorisedAccessException("OBI-SEC-00140");
      }

      try {
        final BISubject subject = BISubjectUtils.getBISubject(_subject);
        if (!subject.isUserAuthenticated()) {
          // Can happen, for instance, if we get a BISubject from the subject principal
          // but the the subject then get deauthenticated.
          _log.finest("Subject is not authenticated. Subject: " + _subject);
          throw new UnauthorisedAccessException("OBI-SEC-00140");
        }
      } catch (BISecurityException be) {
        throw new UnauthorisedAccessException("OBI-SEC-00140");
      }
    }
  }

  /**
   * Constructs a validated principal search for each unvalidated search specified in the given array parameter.
   *
   * @param biSearches Unvalidated searches.
   * @param pScope Whether the patterns are allowed or not.
   * @param vScope Whether multiple values are valid or not.
   * @return A validated version of the searches.
   */
  protected final List<PrincipalSearchFilter> getValidatedSearches(final List<BISearchFilter> biSearches,
      final Patterns pScope, final MultipleValues vScope) {
    // A null list is rejected. An empty list returns an empty result.
    ArgChecker.disallowNull(biSearches);
    final ArrayList<PrincipalSearchFilter> searches = new ArrayList<>();
    // Output order matches input. The first invalid filter throws, so no partial list is returned.
    for (final BISearchFilter biSearch : biSearches) {
      final PrincipalSearchFilter search = getValidatedSearch(biSearch, pScope, vScope);
      searches.add(search);
    }
    return searches;
  }

  /**
   * Constructs a validated principal search from an unvalidated search.
   *
   * @param biSearch Unvalidated search.
   * @param pScope Whether the patterns are allowed or not.
   * @param vScope Whether multiple values are valid or not.
   * @return Validated search.
   */
  protected final PrincipalSearchFilter getValidatedSearch(final BISearchFilter biSearch, final Patterns pScope,
      final MultipleValues vScope) {
    ArgChecker.disallowNull(biSearch);
    final PrincipalSearchFilter search = new PrincipalSearchFilter(biSearch);
    // Only NAME_PATTERN is treated as a pattern search. Other predicates pass even when patterns
    // are not allowed.
    if (pScope == Patterns.NOT_ALLOWED && search.getPredicate() == SearchPredicate.NAME_PATTERN) {
      throw new UnsupportedOperationException("Patterns not allowed.");
    }
    // Zero or one value passes. Two or more are rejected when multiple values are not allowed.
    if (vScope == MultipleValues.NOT_ALLOWED && search.getValues().size() > 1) {
      throw new UnsupportedOperationException("Multiple values not allowed.");
    }
    return search;
  }

  protected final void addMeasure(BIAuthenticatedUser user) {
    if (_metricsCollector == null) {
      return; // not for this subclass
    }

    // measure only remote non-system users, and only if the collector is enabled
    if (!_isRemoteUser || _isSystemUser || user == null || !_metricsCollector.isEnabled()) {
      return;
    }

    final SecurityServiceMeasure ssm = new SecurityServiceMeasure();
    // Needs a non-null initial context from setInitialSecurityContext by this point.
    ssm.withServiceInstanceKey(_initialSecurityContext.getServiceInstanceKey());
    ssm.withSource(_metricsCollector.getClass().getName());
    ssm.withUserName(user.getName());

    if (user.getRoles() != null) {
      // Removes duplicate names, keeping first-seen order. Roles A, B, A give [A, B].
      final Set<String> roles = new LinkedHashSet<>();
      for (BIRole role : user.getRoles()) {
        roles.add(role.getName());
      }
      ssm.withUserRoles(roles);
    }

    _metricsCollector.addMeasure(ssm);
  }

  /**
   * Any action clean up to be done when finished the service request represented by this object.
   */
  protected final void close() {
    // nothing to clean up
  }

  /**
   * May throw to abort the whole check instead of returning false.
   */
  private interface PermChecker {
    boolean hasPermission(BIPermissionEntry permission) throws UnauthorisedAccessException;
  }
}
