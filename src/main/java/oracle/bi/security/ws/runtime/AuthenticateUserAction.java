/*
 * Authenticates a user name and password and returns the matching authenticated user. invoke skips
 * authorisation checks. execute then tests the credentials against the system user and asks the
 * local Centaurus only when they do not match. Both paths read the validated security context, so
 * it must be set before invoke is called.
 */
package oracle.bi.security.ws.runtime;

import java.util.List;
import java.util.logging.Level;

import oracle.bi.security.BISecurityException;
import oracle.bi.security.centaurus.Centaurus;
import oracle.bi.security.centaurus.CentaurusFactory;
import oracle.bi.security.model.BISubject;
import oracle.bi.security.system.SystemUser;
import oracle.bi.security.ws.BIAuthenticatedUser;

final class AuthenticateUserAction extends AbstractSecurityServiceAction<BIAuthenticatedUser> {

  private final String _username;
  private final char[] _password;
  private final String _language;
  @SuppressWarnings("unused")
  private final List<String> _requiredProperties;

  AuthenticateUserAction(final String username, final char[] password, final String language, final List<String> requiredProperties) {
    _username = username;
    _password = password;
    _language = language;
    _requiredProperties = requiredProperties;
  }

  /**
   * invoke therefore goes straight to execute, with no subject or permission required of the
   * caller.
   */
  @Override
  protected void performAuthorisationChecks() throws UnauthorisedAccessException {
    // Call to authenticate is non-authorized
  }

  @Override
  protected BIAuthenticatedUser execute() throws BISecurityException {
    // Check for the system user first
    final SystemUser systemUser = SystemUser.getInstance();
    // Checked first, so system user credentials never reach Centaurus.
    final boolean isSystemUser = systemUser.matchesSystemUserCredentials(_username, _password);
    final BIAuthenticatedUser user;

    if (isSystemUser) {
      user = systemUser.getAuthenticatedSystemUser(super.getValidatedSecurityContext());
    } else {
      final Centaurus centaurus = CentaurusFactory.getLocalCentaurus(super.getValidatedSecurityContext());
      final BISubject biSubject = centaurus.authenticateUser(_username, _password, _language);
      user = new BIAuthenticatedUser(biSubject);
    }

    // Reached only when neither branch threw, so only successful logins are logged.
    _authenticationLog.log(Level.INFO, "OBI-SEC-00023", _username);
    return user;
  }
}
