/*
 * Obtains OAuth access tokens by posting form-encoded grant requests to a token endpoint. The
 * constructor reads the endpoint and the credential map and key names from the service instance's
 * "IDCS" reference properties, then loads the client id and secret from the credential store;
 * these fields are set only there and read by every request method. Each request method builds its
 * own POST on a new HTTP client and passes the response to extractAccessToken, which requires
 * status 200 and reads the access_token field from the JSON body. Transport, parsing, key and
 * signing failures are rethrown as BIAuthTokenServiceException.
 */
package oracle.bi.security.authtoken;

import com.nimbusds.jose.JOSEException;
import com.nimbusds.jwt.JWTClaimsSet;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.minidev.json.parser.JSONParser;
import net.minidev.json.parser.ParseException;

import oracle.bi.security.BISecurityException;
import oracle.bi.security.centaurus.Centaurus;
import oracle.bi.security.centaurus.CentaurusFactory;
import oracle.bi.security.credential.BICredentialStore;
import oracle.bi.security.credential.BIPasswordCredential;
import oracle.bi.security.model.BISecurityContext;
import oracle.bi.servicelcm_v2.domain.properties.Properties;
import oracle.bi.util.ServiceLCMAPIUtil;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.message.BasicNameValuePair;

/*
 * This class is used for requesting an access token either by presenting
 * the client id and client secret read from the credential store named by the
 * oauth_client map name and key, or by including a signed JWT assertion
 * (containing the client embedded).
 * See JWTAssertionUtils for more details on how the signed JWT assertion token is created. 
 */

class IDCSTokenService implements BIAuthTokenService {
  /*
   * private members
   */
  private static final String CLIENT_CREDENTIALS_SCOPE = "urn:opc:idm:__myscopes__";
  /**
   * Sent by getAccessTokenClientCredentials together with CLIENT_CREDENTIALS_SCOPE, which the
   * password grant also reuses as its scope.
   */
  private static final String CLIENT_CREDENTIALS_GRANT_TYPE = "client_credentials";

  /**
   * Reference name under which the service instance's properties hold tokenEndPoint,
   * oauth_cred_map_name and oauth_cred_key_name.
   */
  private static final String IDCS_REFERENCE_KEY = "IDCS";

  /**
   * Filled from the stored password credential: its name becomes clientId and its password
   * clientSecret, which together form the Basic Authorization header.
   */
  private String clientId = null;
  private String clientSecret = null;
  private String tokenEndPoint = null;
  private String resourceScope = null;

  /**
   * Base64 key and certificate strings read only by getAccessTokenJWTAssertion; the constructor
   * sets them, and resourceScope, to empty strings.
   */
  private String clientPrivateKey = null;
  private String clientCertificate = null;
  private String siKey = null;

  /**
   * Constructor for this authtoken service
   */
  public IDCSTokenService(BISecurityContext securityContext) throws BISecurityException {

    // retrieve token endpoint / oauth_client_mapname and keyname from SI reference
    // properties
    // initialise client id, client secret
    siKey = securityContext.getServiceInstanceKey();
    ServiceLCMAPIUtil serviceLCMAPIUtil = ServiceLCMAPIUtil.getInstance();
    Properties refProps = serviceLCMAPIUtil.getReferenceProperties(siKey, IDCS_REFERENCE_KEY);
    tokenEndPoint = refProps.getProperty("tokenEndPoint");
    String oauth_client_map = refProps.getProperty("oauth_cred_map_name");
    String oauth_client_key = refProps.getProperty("oauth_cred_key_name");
    // All three properties are required; if any is missing, construction fails with OBI-SEC-01800
    // before the credential store is consulted.
    if (tokenEndPoint == null || oauth_client_map == null || oauth_client_key == null)
      throw new BIAuthTokenServiceException("OBI-SEC-01800");
    
    // retrieve password credential from jps credential store
    Centaurus centaurusService = CentaurusFactory.getLocalCentaurus();
    BICredentialStore credStore = centaurusService.getGlobalBICredentialStore(oauth_client_map);
    // The key name selects one password credential inside the map named by oauth_cred_map_name.
    BIPasswordCredential passwordCred = credStore.getPasswordCredential(oauth_client_key);
    clientId = passwordCred.getName();
    clientSecret = new String(passwordCred.getPassword());

    clientCertificate = "";
    clientPrivateKey = "";
    resourceScope = "";
  }

  @Override
  /**
   * This method is used to request an access token using a client
   * credentials grant. The authenticated client is the OAuth client whose
   * credentials are held in the credential store.
   * 
   * @return The access token returned to the requestor.
   * @throws BIAuthTokenServiceException if an exception occurs when requesting
   *                                 a token.
   */
  public String getAccessTokenClientCredentials() throws BIAuthTokenServiceException {
    try (CloseableHttpClient client = HttpClientBuilder.create().build()) {
      HttpPost post = new HttpPost(tokenEndPoint);

      post.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
      // The header value is base64 of "id:secret" in UTF-8; for example id "abc" and secret "xyz"
      // give "abc:xyz", encoded as "YWJjOnh5eg==", so the header reads "Basic YWJjOnh5eg==".
      String base64EncCred = Base64.getEncoder().encodeToString(
          new StringBuilder(clientId).append(':').append(clientSecret).toString().getBytes("UTF-8"));
      String clientCred = "Basic " + base64EncCred;
      post.setHeader("Authorization", clientCred);

      List<NameValuePair> urlParameters = new ArrayList<>();
      urlParameters.add(new BasicNameValuePair("grant_type", CLIENT_CREDENTIALS_GRANT_TYPE));
      urlParameters.add(new BasicNameValuePair("scope", CLIENT_CREDENTIALS_SCOPE));
      // Unlike getAccessTokenPassword, no charset is passed here, so the form entity uses
      // HttpClient's default encoding.
      post.setEntity(new UrlEncodedFormEntity(urlParameters));
      HttpResponse response = client.execute(post);

      return extractAccessToken(response);
    } catch (IOException | ParseException e) {
      throw new BIAuthTokenServiceException("OBI-SEC-01801", e);
    }
  }

  /**
   * Sends a JWT bearer grant: two RS256 assertions signed with clientPrivateKey, both issued by
   * clientId, one with subject clientId that authenticates the client and one with subject
   * username that names the user.
   */
  public String getAccessTokenJWTAssertion(String username) throws BIAuthTokenServiceException {
    try (CloseableHttpClient client = HttpClientBuilder.create().build()) {
      ArrayList<String> audience = new ArrayList<>();
      audience.add("https://identity.oraclecloud.com/");
      JWTClaimsSet jwtClaimsSet =
          JWTAssertionUtils.buildJWTClaimSet(clientId, clientId, audience, new Date((new Date()).getTime() + (100 * 60 * 60 * 1000)));
      String clientAssertion =
          JWTAssertionUtils.generateAndSignJWTAssertion(clientPrivateKey, clientCertificate, "trusted-client-cert", jwtClaimsSet);

      jwtClaimsSet =
          JWTAssertionUtils.buildJWTClaimSet(clientId, username, audience, new Date((new Date()).getTime() + (100 * 60 * 60 * 1000)));
      String userAssertion =
          JWTAssertionUtils.generateAndSignJWTAssertion(clientPrivateKey, clientCertificate, "trusted-client-cert", jwtClaimsSet);

      String grant_type = "urn:ietf:params:oauth:grant-type:jwt-bearer";
      String client_assertion_type = "urn:ietf:params:oauth:client-assertion-type:jwt-bearer";

      HttpPost post = new HttpPost(tokenEndPoint);
      post.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");

      List<NameValuePair> urlParameters = new ArrayList<>();
      urlParameters.add(new BasicNameValuePair("grant_type", grant_type));
      urlParameters.add(new BasicNameValuePair("client_assertion_type", client_assertion_type));
      // The user assertion is the grant itself, while the client assertion authenticates the
      // client, so this request carries no Basic Authorization header.
      urlParameters.add(new BasicNameValuePair("assertion", userAssertion));
      urlParameters.add(new BasicNameValuePair("client_assertion", clientAssertion));
      urlParameters.add(new BasicNameValuePair("client_id", clientId));
      urlParameters.add(new BasicNameValuePair("scope", resourceScope));

      post.setEntity(new UrlEncodedFormEntity(urlParameters));
      HttpResponse response = client.execute(post);

      return extractAccessToken(response);
    } catch (IOException | ParseException | JOSEException | CertificateException | InvalidKeySpecException
        | NoSuchAlgorithmException e) {
      // Key, certificate and signing errors share code OBI-SEC-01801 with transport and JSON parse
      // errors.
      throw new BIAuthTokenServiceException("OBI-SEC-01801", e);
    }
  }


  /**
   * Resource owner password grant: authenticates the client with the same Basic header as the
   * client credentials grant and adds the user's name and password as form fields.
   */
  @Override
  public String getAccessTokenPassword(String username, String password) throws BIAuthTokenServiceException {
    try (CloseableHttpClient client = HttpClientBuilder.create().build()) {
      HttpPost post = new HttpPost(tokenEndPoint);

      post.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
      String base64EncCred = Base64.getEncoder().encodeToString(
          new StringBuilder(clientId).append(':').append(clientSecret).toString().getBytes("UTF-8"));
      String clientCred = "Basic " + base64EncCred;
      post.setHeader("Authorization", clientCred);

      List<NameValuePair> urlParameters = new ArrayList<>();
      urlParameters.add(new BasicNameValuePair("grant_type", "password"));
      urlParameters.add(new BasicNameValuePair("username", username));
      urlParameters.add(new BasicNameValuePair("password", password));
      urlParameters.add(new BasicNameValuePair("scope", CLIENT_CREDENTIALS_SCOPE));
      // The form is encoded as UTF-8 here, so non-ASCII usernames and passwords are sent as UTF-8
      // bytes.
      post.setEntity(new UrlEncodedFormEntity(urlParameters, "UTF-8"));
      HttpResponse response = client.execute(post);

      return extractAccessToken(response);
    } catch (IOException | ParseException e) {
      throw new BIAuthTokenServiceException("OBI-SEC-01801", e);
    }
  }

  /**
   * Turns a token endpoint response into the access token string, or null when the body is not a
   * JSON object or has no access_token entry.
   */
  private String extractAccessToken(HttpResponse response)
      throws IOException, ParseException, BIAuthTokenServiceException {
    // Any status other than exactly 200, including other 2xx codes, raises OBI-SEC-01802 with the
    // status code and reason phrase as arguments, before the body is read.
    if (response.getStatusLine().getStatusCode() != 200) {
      throw new BIAuthTokenServiceException("OBI-SEC-01802", response.getStatusLine().getStatusCode()+"", response.getStatusLine().getReasonPhrase());
    }
    StringBuffer json = new StringBuffer();
    try (BufferedReader rd =
        new BufferedReader(
            new InputStreamReader(response.getEntity().getContent(), Charset.forName("UTF-8")));) {
      String line = "";
      // Line breaks are dropped as the body is concatenated into one string for the parser.
      while ((line = rd.readLine()) != null) {
        json.append(line);
      }
    }

    // Permissive mode lets the parser accept JSON that a strict parser would reject.
    Object obj = new JSONParser(JSONParser.DEFAULT_PERMISSIVE_MODE).parse(json.toString());
    String accessToken = null;
    // A body that parses to a non-object, or lacks access_token, yields null instead of an
    // exception, so callers receive null.
    if (obj != null && obj instanceof Map) {
      Map map = (Map) obj;
      Object atObj = map.get("access_token");
      if (atObj != null)
        accessToken = (String) atObj;
    }
    
    // Prints only whether a token was found, never the token value.
    System.out.println("accessToken obtained: " + (accessToken != null));

    return accessToken;
  }

}
