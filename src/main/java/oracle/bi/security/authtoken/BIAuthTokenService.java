package oracle.bi.security.authtoken;

/**
 * This interface represents a service for requesting access tokens.
 */
public interface BIAuthTokenService {

  /**
   * This method is used to request an access token using a client
   * credentials grant.
   * 
   * @return The access token returned to the requestor.
   * @throws BIAuthTokenServiceException if an exception occurs when requesting
   *                                 a token.
   */
  String getAccessTokenClientCredentials() throws BIAuthTokenServiceException;

  /**
   * This method is used to request an access token using a resource owner
   * password grant.
   * 
   * @return The access token returned to the requestor.
   * @throws BIAuthTokenServiceException if an exception occurs when requesting
   *                         a token.
   */
  String getAccessTokenPassword(final String username, final String password)
      throws BIAuthTokenServiceException;
}
