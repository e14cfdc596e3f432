/*
 * Returns the authenticated user record for the caller and can record a usage measure. invoke
 * first requires an authenticated subject unless the action is flagged as the system user. execute
 * then builds either the system user record or a record from the subject that the local Centaurus
 * resolves in the requested language.
 */
package oracle.bi.security.ws.runtime;

import java.util.List;

import oracle.bi.security.BISecurityException;
import oracle.bi.security.centaurus.Centaurus;
import oracle.bi.security.centaurus.CentaurusFactory;
import oracle.bi.security.metrics.MetricsCollector;
import oracle.bi.security.model.BISubject;
import oracle.bi.security.system.SystemUser;
import oracle.bi.security.ws.BIAuthenticatedUser;

final class GetAuthenticatedUserAction extends AbstractSecurityServiceAction<BIAuthenticatedUser> {

  private final String _language;
  @SuppressWarnings("unused")
  private final List<String> _requiredProperties;

  GetAuthenticatedUserAction(final String language, final List<String> requiredProperties, final MetricsCollector metricsCollector) {
    _language = language;
    _requiredProperties = requiredProperties;
    // May be null, in which case addMeasure records nothing.
    _metricsCollector = metricsCollector;
  }

  @Override
  protected void performAuthorisationChecks() throws UnauthorisedAccessException {
    super.enforceAuthenticatedSubject();
  }

  @Override
  public BIAuthenticatedUser execute() throws BISecurityException {
    final BIAuthenticatedUser user;
    if (_isSystemUser) {
      final SystemUser systemUser = SystemUser.getInstance();
      user = systemUser.getAuthenticatedSystemUser(super.getValidatedSecurityContext());
    } else {
      final Centaurus centaurus = CentaurusFactory.getLocalCentaurus(super.getValidatedSecurityContext());
      final BISubject biSubject = centaurus.getSubject(super.getSubject(), _language);
      user = new BIAuthenticatedUser(biSubject);
    }
    // Counted only for remote, non-system callers when the collector is enabled.
    super.addMeasure(user);
    return user;
  }

}
