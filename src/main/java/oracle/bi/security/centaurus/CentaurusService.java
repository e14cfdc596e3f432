/*
 * Implements the Centaurus facade by delegating each call to a store or service built on demand by
 * a factory and bound to one BISecurityContext fixed at construction. Authentication calls go to
 * AuthNandAuthZService, application role queries to BIPolicyStore, user and group searches and
 * profiles to BIIdentityStore, and credential and token lookups to their own factories. No store
 * is cached: each call builds a new factory and asks it again. TempUserProfile adapts the identity
 * store's profile type to the older BIUserProfile interface.
 */
package oracle.bi.security.centaurus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Vector;

import javax.security.auth.Subject;
import javax.servlet.http.HttpServletRequest;

import oracle.bi.security.BISecurityException;
import oracle.bi.security.auth.AuthNandAuthZService;
import oracle.bi.security.auth.AuthNandAuthZServiceFactory;
import oracle.bi.security.authtoken.BIAuthTokenService;
import oracle.bi.security.authtoken.BIAuthTokenServiceFactory;
import oracle.bi.security.context.InvalidServiceInstanceKeyException;
import oracle.bi.security.context.SecurityContextFactory;
import oracle.bi.security.credential.BICredentialStore;
import oracle.bi.security.credential.BICredentialStoreFactory;
import oracle.bi.security.filter.SecurityAttribute;
import oracle.bi.security.identity.BIIdentityStore;
import oracle.bi.security.identity.BIIdentityStoreFactory;
import oracle.bi.security.model.BIApplicationRoleEntry;
import oracle.bi.security.model.BIGroupEntry;
import oracle.bi.security.model.BISearchDescriptor;
import oracle.bi.security.model.BISearchOptions;
import oracle.bi.security.model.BISecurityContext;
import oracle.bi.security.model.BISubject;
import oracle.bi.security.model.BIUserEntry;
import oracle.bi.security.policy.BIPolicyStore;
import oracle.bi.security.policy.BIPolicyStoreFactory;

/**
 * A service that provides all APIs to access all SDK features for identity and policy stores
 *
 */

final class CentaurusService
    implements Centaurus
{

  /**
   * May be null, for example when built by the no-argument constructor or from a request that
   * lacks the attribute; every factory call except the one in getGlobalBICredentialStore receives
   * it as is.
   */
  private final BISecurityContext _securityContext;
  
  CentaurusService()
  {
    // With a null context, how each store behaves is decided by the factories it is passed to.
    _securityContext = null;
  }

  CentaurusService(String siKey) {
    // An invalid service instance key raises the checked InvalidServiceInstanceKeyException;
    // wrapping it in RuntimeException lets this constructor declare no checked exception while
    // keeping the original as the cause.
    try {
      _securityContext = SecurityContextFactory.getSecurityContext(siKey);
    } catch (InvalidServiceInstanceKeyException e) {
      throw new RuntimeException(e);
    }
  }

  CentaurusService(BISecurityContext securityContext)
  {
    _securityContext = securityContext;
  }
  
  CentaurusService(HttpServletRequest request)
  {
    // Reads the context stored on the request under the SECURITY_CONTEXT attribute name; a missing
    // attribute yields null, and an attribute of another type fails the cast with
    // ClassCastException.
    _securityContext = (BISecurityContext) request.getAttribute(SecurityAttribute.SECURITY_CONTEXT.value());
  }  

  @Override
  public BISubject assertUser(String username, String language)
      throws BISecurityException
  {
    // Each authentication method builds a fresh AuthNandAuthZService through
    // getAuthNandAuthZService and forwards its arguments unchanged, so exceptions from the service
    // reach the caller directly.
    return getAuthNandAuthZService().assertUser(username, language);
  }

  @Override
  public BISubject assertUser(String username, String language, boolean loginUserProfileMust)
      throws BISecurityException
  {
    return getAuthNandAuthZService().assertUser(username, language, loginUserProfileMust);
  }

  @Override
  public BISubject authenticateUser(String loginID, char[] password, String locale)
      throws BISecurityException
  {
    return getAuthNandAuthZService().authenticateUser(loginID, password, locale);
  }

  @Override
  public BISubject authenticateUser(String loginID, char[] password,
      String locale, boolean loginUserProfileMust)
      throws BISecurityException
  {
    return getAuthNandAuthZService().authenticateUser(loginID, password, locale, loginUserProfileMust);
  }

  @Override
  public BISubject authenticateAndImpersonateUser(String loginID,
      char[] password, String impersonatedUserName,
      String locale)
      throws BISecurityException
  {
    return getAuthNandAuthZService().authenticateAndImpersonateUser(loginID, password, impersonatedUserName, locale);
  }
  
  @Override
  public BISubject getSubject(Subject subject, String language) throws BISecurityException
  {
    return getAuthNandAuthZService().getSubject(subject, language);
  }

  @Override
  public List<BIApplicationRoleEntry> getDirectAppRoleMembersForAppRole(String appRoleName)
      throws BISecurityException
  {
    // Restricts the policy store's member query to application role entries with a singleton type
    // set and default BISearchOptions, then copies the result into a new ArrayList so the caller
    // receives a list of its own.
    return new ArrayList<BIApplicationRoleEntry>(
        getBIPolicyStore().getDirectAppRoleMembers(
            Collections.singleton(BIPolicyStore.MemberType.AppRoleEntry), appRoleName, new BISearchOptions()));
  }

  @Override
  public List<BIUserEntry> getUsersWithAppRole(BISearchDescriptor descriptor)
      throws BISecurityException
  {
    return getBIPolicyStore().getUsersWithAppRole(descriptor);
  }

  @Override
  public List<BIApplicationRoleEntry> searchAppRoles(BISearchDescriptor descriptor)
      throws BISecurityException
  {
    return getBIPolicyStore().searchAppRoles(descriptor);
  }

  @Override
  public List<BIGroupEntry> searchGroups(BISearchDescriptor descriptor)
      throws BISecurityException
  {
    return getBIIdentityStore().searchGroups(descriptor);
    
  }
  @Override
  public List<BIUserEntry> searchUsers(BISearchDescriptor descriptor)
      throws BISecurityException
  {
    return getBIIdentityStore().searchUsers(descriptor);
  }

  @Override
  public BICredentialStore getBICredentialStore(String mapName)
      throws BISecurityException
  {
    BICredentialStoreFactory factory = new BICredentialStoreFactory();
    // Binds the credential map to this service's context, whereas getGlobalBICredentialStore below
    // ignores that context and uses the global one.
    BICredentialStore store = factory.getBICredentialStore(mapName, _securityContext);
    return store;
  }

  @Override
  public BICredentialStore getGlobalBICredentialStore(String mapName)
      throws BISecurityException
  {
    BICredentialStoreFactory factory = new BICredentialStoreFactory();
    BICredentialStore store = factory.getBICredentialStore(mapName, SecurityContextFactory.getGlobalSecurityContext());
    return store;
  }

  @Override
  public BIUserProfile getUserProfile(String username) throws BISecurityException {
    // Fetches the identity store's profile for the user and wraps it in TempUserProfile so it can
    // be returned through the older interface.
    oracle.bi.security.identity.BIUserProfile temp = getBIIdentityStore().getUserProfile(username);
    BIUserProfile ret = new TempUserProfile(temp);
    return ret;
    
  }

  @Override
  public BIIdentityStore getBIIdentityStore()
      throws BISecurityException
  {
    BIIdentityStoreFactory factory = new BIIdentityStoreFactory();
    // searchGroups, searchUsers and getUserProfile each come through here, so each of those calls
    // obtains its identity store anew.
    BIIdentityStore store = factory.getBIIdentityStore(_securityContext);
    return store;
  }
  
  @Override
  public AuthNandAuthZService getAuthNandAuthZService()
      throws BISecurityException
  {
    AuthNandAuthZServiceFactory factory = new AuthNandAuthZServiceFactory();
    // Like the stores, the authentication service is created fresh per call and bound to
    // _securityContext.
    return factory.getAuthNandAuthZService(_securityContext);
  }
  
  @Override
  public BIPolicyStore getBIPolicyStore()
      throws BISecurityException
  {
    BIPolicyStoreFactory factory = new BIPolicyStoreFactory();
    // getDirectAppRoleMembersForAppRole, getUsersWithAppRole and searchAppRoles all obtain their
    // policy store here, bound to _securityContext.
    BIPolicyStore store = factory.getBIPolicyStore(_securityContext);
    return store;
  }
  
  @Override
  public BIAuthTokenService getBIAuthTokenService()
      throws BISecurityException
  {
    BIAuthTokenServiceFactory factory = new BIAuthTokenServiceFactory();
    BIAuthTokenService tokenService = factory.getBIAuthTokenService(_securityContext);
    return tokenService;
  }

  
  /*Adapts the identity store's user profile to the legacy BIUserProfile interface*/
  static class TempUserProfile implements BIUserProfile {

    /**
     * The wrapped identity store profile; each getter other than getPropertyValuesByName forwards
     * to it and lets its BISecurityException pass through.
     */
    private oracle.bi.security.identity.BIUserProfile _profile;
    
    TempUserProfile(oracle.bi.security.identity.BIUserProfile profile) {
      _profile = profile;
    }
    
    @Override
    @Deprecated
    public List<String> getPropertyValuesByName(String propertyName) {
      List<String> values = new Vector<String>();
      return values;
    }

    @Override
    public String getDescription() throws BISecurityException {
      return this._profile.getDescription();
    }

    @Override
    public String getDisplayName() throws BISecurityException {
      return this._profile.getDisplayName();
    }

    @Override
    public String getUniqueName() throws BISecurityException {
      return this._profile.getUniqueName();
    }

    @Override
    public String getLocalisedDisplayName(Locale locale) throws BISecurityException {
      return this._profile.getLocalisedDisplayName(locale);
    }

    @Override
    public String getPreferredLanguage() throws BISecurityException {
      return this._profile.getPreferredLanguage();
    }

    @Override
    public String getIdentityDomainGUID() throws BISecurityException {
      return this._profile.getIdentityDomainGUID();
    }

    @Override
    public String getIdentityDomainName() throws BISecurityException {
      return this._profile.getIdentityDomainName();
    }

    @Override
    public String getTimeZone() throws BISecurityException {
      return this._profile.getTimeZone();
    }

    @Override
    public String getUserName() throws BISecurityException {
      return this._profile.getUserName();
    }

    @Override
    public Set<String> getAllKeys() throws BISecurityException
    {
      return _profile.getAllKeys();
    }

    @Override
    public String getAttributeValue(String keyName) throws BISecurityException
    {
      // Forwards the key unchanged; the result for an unknown key is whatever the wrapped profile
      // returns.
      String value = _profile.getAttributeValue(keyName);
      return value;
    }
  }
}
