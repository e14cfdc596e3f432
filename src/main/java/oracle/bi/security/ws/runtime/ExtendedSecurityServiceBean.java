/*
 * Exposes the simpler SecurityService operations on top of SecurityServiceBean by filling the
 * extra arguments with null and forwarding to the fuller methods. Single search filters are
 * wrapped in a one-element list before forwarding. Authentication is the one operation that builds
 * its own action here: it runs an AuthenticateUserAction in the default security context and
 * converts security failures into the web service exception.
 */
package oracle.bi.security.ws.runtime;

import java.util.List;
import java.util.Vector;

import oracle.bi.security.BISecurityException;
import oracle.bi.security.context.SecurityContextFactory;
import oracle.bi.security.ws.BIAuthenticatedUser;
import oracle.bi.security.ws.BIImpersonation;
import oracle.bi.security.ws.BIRole;
import oracle.bi.security.ws.BISearchFilter;
import oracle.bi.security.ws.BIUser;
import oracle.bi.security.ws.SecurityService;
import oracle.bi.security.ws.SecurityWebServiceException;

public class ExtendedSecurityServiceBean extends SecurityServiceBean implements SecurityService {

  ExtendedSecurityServiceBean() {
    super(null);
  }

  @Override
  protected void initialise() {
    // Nothing to initialise.
  }

  @Override
  public BIAuthenticatedUser authenticateUser(final String username, final char[] password) throws SecurityWebServiceException {
    // With a null language, non-system users are authenticated by Centaurus with a null language.
    final BIAuthenticatedUser result = authenticateUserWithLanguageAndProperties(username, password, null, null);
    return result;
  }

  @Override
  public BIAuthenticatedUser authenticateUserWithLanguageAndProperties(final String username, final char[] password,
      final String language, final List<String> requiredProperties) throws SecurityWebServiceException {
    initialise();

    BIAuthenticatedUser result = null;
    try {
      final AuthenticateUserAction action = new AuthenticateUserAction(username, password, language, requiredProperties);
      // Authentication runs in the default security context, as the other direct calls do.
      action.setInitialSecurityContext(SecurityContextFactory.getSecurityContext(null));
      // invoke runs no authorisation checks for this action and reads the context set just above,
      // so it must follow that call.
      result = action.invoke();
    } catch (BISecurityException ex) {
      // Only BISecurityException is converted; runtime exceptions pass through unchanged.
      throw logAndCastException(ex);
    }
    return result;
  }

  @Override
  public BIAuthenticatedUser getAuthenticatedUser() throws SecurityWebServiceException {
    final BIAuthenticatedUser result = super.getAuthenticatedUserWithLanguageAndProperties(null, null);
    return result;
  }

  @Override
  public List<BIRole> getRoles(final BISearchFilter searchFilter) throws SecurityWebServiceException {
    // A null filter still yields a one-element list holding null.
    final List<BISearchFilter> searchFilters = new Vector<BISearchFilter>();
    searchFilters.add(searchFilter);
    final List<BIRole> results = getRoles(searchFilters);
    return results;
  }

  @Override
  public List<BIUser> getRoleUsers(final BISearchFilter searchFilter) throws SecurityWebServiceException {
    final List<BISearchFilter> searchFilters = new Vector<BISearchFilter>();
    searchFilters.add(searchFilter);
    final List<BIUser> results = getRoleUsersWithPropertiesByTenant(searchFilters, null, null);
    return results;
  }

  @Override
  public List<BIUser> getUsers(final BISearchFilter searchFilter) throws SecurityWebServiceException {
    final List<BISearchFilter> searchFilters = new Vector<BISearchFilter>();
    searchFilters.add(searchFilter);
    final List<BIUser> results = getUsersWithPropertiesByTenant(searchFilters, null, null);
    return results;
  }

  @Override
  public BIImpersonation impersonateUser(final BISearchFilter searchFilter) throws SecurityWebServiceException {
    final BIImpersonation result = impersonateUserWithLanguageAndProperties(searchFilter, null, null);
    return result;
  }
}
