package oracle.bi.security.auth;

import oracle.bi.security.BISecurityException;
import oracle.bi.security.BISecurityExecutionOptions;
import oracle.bi.security.centaurus.AbstractServiceAction;
import oracle.bi.security.model.BIPrincipalTree;
import oracle.bi.security.model.BISecurityContext;
import oracle.bi.security.model.BISubject;

/**
 * This action is an implementation of the BI service interface getting app
 * roles. It asserts the user and returns the application roles granted to
 * the user.
 */
final class GetGrantedRolesForUserAction extends AbstractServiceAction {
  /**
   * Constructor for this action. 
   * 
   * @param securityContext
   *          The security context containing the information used to access
   *          this BI service instance.
   */
  GetGrantedRolesForUserAction(final BISecurityContext securityContext) {
    super(securityContext);
  }

  /**
   * Get the app roles granted to a given user.
   * 
   * @param username
   *         The username of the user.
   * @return The BI principal tree with the user's granted application roles.
   * @throws BISecurityException if an exception occurs asserting the user.
   */
  BIPrincipalTree execute(final String username) throws BISecurityException {
    // Stays null when the assertion yields no subject, so callers get null rather than an empty
    // tree.
    BIPrincipalTree result = null;
    _serviceLog.finer("Get granted roles for user " + username);
    AssertUserAction assertAction = new AssertUserAction(_securityContext);
    // Roles are read from the asserted subject, so any failure to assert the user surfaces here as
    // BISecurityException.
    BISubject biSubject = assertAction.execute(
        username, null, new BISecurityExecutionOptions());
    if (biSubject != null) {
      result = biSubject.getAppRoles();
    }
    
    // Logs "null" for the roles when no subject was returned.
    _serviceLog.finer("Got granted roles " + result + " for user " + username);

    return result;
  }

}
