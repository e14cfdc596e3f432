package oracle.bi.security.centaurus;

import java.util.List;

import javax.security.auth.Subject;

import oracle.bi.security.BISecurityException;
import oracle.bi.security.auth.AuthNandAuthZService;
import oracle.bi.security.authtoken.BIAuthTokenService;
import oracle.bi.security.credential.BICredentialStore;
import oracle.bi.security.identity.BIIdentityStore;
import oracle.bi.security.model.BIApplicationRoleEntry;
import oracle.bi.security.model.BIGroupEntry;
import oracle.bi.security.model.BISearchDescriptor;
import oracle.bi.security.model.BISubject;
import oracle.bi.security.model.BIUserEntry;
import oracle.bi.security.policy.BIPolicyStore;

/**
 * A service that provides all APIs to access all SDK features for identity, policy and authentication stores.
 *
 */

public interface Centaurus
{

  /**
   *  Assert a user
   *
   * @param username The name of the user
   * @param language The user's preferred language
   * @return An instance of {@link BISubject}
   * @throws BISecurityException If assert fails
   */
  @Deprecated
  BISubject assertUser(String username, String language)
      throws BISecurityException;

  /**
   *  Assert a user
   *
   * @param username The name of the user
   * @param language The user's preferred language
   * @param loginUserProfileMust - To put user profile of login user not impersonated user
   * @return An instance of {@link BISubject}
   * @throws BISecurityException If assert fails
   */
  @Deprecated
  BISubject assertUser(String username, String language, boolean loginUserProfileMust)
      throws BISecurityException;

  /**
   *  Authenticate the user with the authentication store using given user credentials.
   *
   * @param loginID The user name used to logon
   * @param password The user's password
   * @param locale The user's preferred locale
   * @return An instance of {@link BISubject}
   * @throws BISecurityException If authentication fails
   */
  @Deprecated
  BISubject authenticateUser(String loginID, char[] password, String locale)
      throws BISecurityException;

  /**
   *  Authenticate the user with the authentication store using given user credentials.
   *
   * @param loginID The user name used to logon
   * @param password The user's password
   * @param locale The user's preferred locale
   * @param loginUserProfileMust - To put user profile of login user not impersonated user
   * @return An instance of {@link BISubject}
   * @throws BISecurityException If authentication fails
   */
  @Deprecated
  BISubject authenticateUser(String loginID, char[] password, String locale, boolean loginUserProfileMust)
    throws BISecurityException;
  
  /**
   * Authenticates and impersonates in a single call
   *
   * @param loginID login ID
   * @param password password
   * @param impersonatedUserName user to impersonate
   * @param locale user locale
   * @return subject
   * @throws BISecurityException
   */
  @Deprecated
  BISubject authenticateAndImpersonateUser(String loginID, char[] password,
      String impersonatedUserName, String locale) throws BISecurityException;
  
	/**
	 * Constructs a BISubject for the given javax.security.auth.Subject.
	 * 
	 * @param subject javax.security.auth.Subject
	 * @param language the user's preferred language
	 * @return BISecurity Subject
	 * @throws BISecurityException
	 */
  @Deprecated
	BISubject getSubject(Subject subject, String language) throws BISecurityException;

  /**
   * Gets the application roles that are direct members of the given application role
   *
   * @param appRoleName Application Role name
   * @return List of application roles that are direct members of the given role
   * @throws BISecurityException If the query fails
   */
  @Deprecated
  List<BIApplicationRoleEntry> getDirectAppRoleMembersForAppRole(String appRoleName) throws BISecurityException;

  /**
   * Gets users who are member of specified app roles
   * @param descriptor
   * @return list of users with specified app roles
   * @throws BISecurityException
   */
  @Deprecated
  List<BIUserEntry> getUsersWithAppRole(BISearchDescriptor descriptor) throws BISecurityException;
  
  /**
   * Search for application roles
   *
   * @return List of application roles matching the search criteria
   * @throws BISecurityException
   */
  @Deprecated
  List<BIApplicationRoleEntry> searchAppRoles(BISearchDescriptor descriptor) throws BISecurityException;

  /**
   * Search for groups
   *
   * @param descriptor the search descriptor
   * @return List of groups matching the search criteria
   * @throws BISecurityException
   */
  @Deprecated
  List<BIGroupEntry> searchGroups(BISearchDescriptor descriptor) throws BISecurityException;

  /**
   * Search for users
   *
   * @param descriptor the search descriptor
   * @return List of users matching the search criteria
   * @throws BISecurityException
   */
  @Deprecated
  List<BIUserEntry> searchUsers(BISearchDescriptor descriptor) throws BISecurityException;

  /**
   * Gets a credential store using the provided map name.
   *
   * @param mapName The name of the credential map to connect to.
   *
   * @return An instance of the {@link BICredentialStore}
   * @throws BISecurityException
   */
  BICredentialStore getBICredentialStore(String mapName)
      throws BISecurityException;

  /**
   * Gets a credential store using the provided map name and the global security context.
   *
   * @param mapName The name of the credential map to connect to.
   *
   * @return An instance of the {@link oracle.bi.security.credential.BICredentialStore}
   * @throws BISecurityException
   * @deprecated use getBICredentialStore(String) instead
   */
  @Deprecated
  BICredentialStore getGlobalBICredentialStore(String mapName)
      throws BISecurityException;

  /**
   * Gets an instance of BIUserProfile for the given username if available.
   *
   * @param username
   * @return An instance of the BIUserProfile
   * @throws BISecurityException
   * @deprecated use getBIIdentityStore().getUserProfile(String) instead
   */
  @Deprecated
  BIUserProfile getUserProfile(String username)
      throws BISecurityException;


  /**
   * Gets an instance of {@link oracle.bi.security.identity.BIIdentityStore}
   *
   * @return An instance of {@link oracle.bi.security.identity.BIIdentityStore}
   * @throws BISecurityException
   */
  BIIdentityStore getBIIdentityStore()
      throws BISecurityException;
  
  /**
   * Gets an instance of {@link oracle.bi.security.auth.AuthNandAuthZService}
   *
   * @return An instance of {@link oracle.bi.security.auth.AuthNandAuthZService}
   * @throws BISecurityException
   */
  AuthNandAuthZService getAuthNandAuthZService()
      throws BISecurityException;
  
  /**
   * Gets an instance of {@link oracle.bi.security.policy.BIPolicyStore}
   *
   * @return An instance of {@link oracle.bi.security.policy.BIPolicyStore}
   * @throws BISecurityException
   */
  BIPolicyStore getBIPolicyStore()
      throws BISecurityException;
  
  /**
   * Gets an instance of {@link oracle.bi.security.authtoken.BIAuthTokenService}
   *
   * @return An instance of {@link oracle.bi.security.authtoken.BIAuthTokenService}
   * @throws BISecurityException
   */
  BIAuthTokenService getBIAuthTokenService()
      throws BISecurityException;


}
