/*
 * Stand-in for the OAuth token endpoint of the identity cloud service (IDCS), the sign-in service
 * that oracle.bi.security.authtoken.IDCSTokenService posts its grants to. That service cannot be
 * had here, so this is a small HTTP server on the JDK's com.sun.net.httpserver, written for this
 * project from that caller.
 *
 * start(siKey, mapName, keyName) listens on a free port of the loopback address and sets the IDCS
 * reference of the service instance in the service-LCM stand-in, the setting IDCSTokenService
 * reads: tokenEndPoint (http://127.0.0.1:<port>/oauth2/v1/token), oauth_cred_map_name and
 * oauth_cred_key_name (the map and key of the pod-level credential whose name and password are the
 * OAuth client id and secret). stop() ends the server and removes the reference again.
 *
 * Requests: POST, form-encoded, the client authenticated with HTTP Basic against that credential.
 *   grant_type=client_credentials            a token for the client
 *   grant_type=password&username=..&password=..  a token for the user, whose password is checked
 *                                             against the identity store of the service instance
 * Answers: 200 {"access_token": "<token>", "token_type": "Bearer", "expires_in": 3600}, where the
 * token is an unsigned JWT with iss (the endpoint URL), sub (the client id or user name),
 * client_id, scope, iat and exp taken from the request; 401 {"error": "invalid_client"}; 400
 * {"error": "invalid_grant"} for a refused user, "unsupported_grant_type" for any other grant.
 */
package oracle.idcs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.json.Json;
import javax.json.JsonObject;

import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.PlainJWT;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import oracle.bi.security.BISecurityException;
import oracle.bi.security.centaurus.CentaurusFactory;
import oracle.bi.security.credential.BICredentialStoreFactory;
import oracle.bi.security.credential.BIPasswordCredential;
import oracle.bi.servicelcm_v2.DefaultServiceLcmApi;
import oracle.bi.servicelcm_v2.ServiceLcmApiImplementation;
import oracle.bi.servicelcm_v2.domain.reference.Reference;
import oracle.bi.servicelcm_v2.domain.serviceinstance.ServiceInstance;
import oracle.bi.util.BISecurityCoreUtils;

public final class IDCSTokenEndpoint
{
  private static final String REFERENCE_KEY = "IDCS";
  private static final String PATH = "/oauth2/v1/token";
  private static final long EXPIRES_IN = 3600;

  private final HttpServer _server;
  private final String _siKey;
  private final String _mapName;
  private final String _keyName;
  private final String _url;

  private IDCSTokenEndpoint(String siKey, String mapName, String keyName) throws IOException
  {
    _siKey = siKey;
    _mapName = mapName;
    _keyName = keyName;
    _server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    _server.createContext(PATH, this::handle);
    _url = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + _server.getAddress().getPort() + PATH;
  }

  /** Starts the endpoint and points the IDCS reference of the service instance at it. */
  public static IDCSTokenEndpoint start(String siKey, String mapName, String keyName) throws IOException
  {
    IDCSTokenEndpoint endpoint = new IDCSTokenEndpoint(siKey, mapName, keyName);
    Reference.Builder reference = new Reference.Builder().setKey(REFERENCE_KEY).setDisplayName(REFERENCE_KEY);
    reference.getProperties().setProperty("tokenEndPoint", endpoint._url);
    reference.getProperties().setProperty("oauth_cred_map_name", mapName);
    reference.getProperties().setProperty("oauth_cred_key_name", keyName);
    ServiceInstance instance = serviceInstance(siKey);
    if (instance.getReference(REFERENCE_KEY) == null)
    {
      instance.addNewReference(reference.build());
    }
    else
    {
      instance.updateExistingReference(reference.build());
    }
    instance.commit();
    endpoint._server.start();
    return endpoint;
  }

  public String getURL()
  {
    return _url;
  }

  /** Stops the endpoint and removes the IDCS reference of the service instance. */
  public void stop() throws Exception
  {
    _server.stop(0);
    ServiceInstance instance = serviceInstance(_siKey);
    instance.deleteReference(REFERENCE_KEY);
    instance.commit();
  }

  private static ServiceInstance serviceInstance(String siKey)
  {
    ServiceLcmApiImplementation api = new DefaultServiceLcmApi.Builder()
        .setDomainHome(new File(BISecurityCoreUtils.getBIDomainHome())).build();
    ServiceInstance instance = api.getServiceInstancePersistenceManager()
        .retrieveServiceInstance(api.getPodPersistenceManager().getPod(), siKey);
    if (instance == null)
    {
      throw new IllegalArgumentException("no service instance " + siKey);
    }
    return instance;
  }

  private void handle(HttpExchange exchange) throws IOException
  {
    try
    {
      Map<String, String> form = form(exchange.getRequestBody());
      String clientId = authenticatedClient(exchange.getRequestHeaders().getFirst("Authorization"));
      if (clientId == null)
      {
        answer(exchange, 401, Json.createObjectBuilder().add("error", "invalid_client").build());
        return;
      }
      String subject;
      if ("client_credentials".equals(form.get("grant_type")))
      {
        subject = clientId;
      }
      else if ("password".equals(form.get("grant_type")))
      {
        subject = form.get("username");
        if (!userAuthenticates(subject, form.get("password")))
        {
          answer(exchange, 400, Json.createObjectBuilder().add("error", "invalid_grant").build());
          return;
        }
      }
      else
      {
        answer(exchange, 400, Json.createObjectBuilder().add("error", "unsupported_grant_type").build());
        return;
      }
      answer(exchange, 200, Json.createObjectBuilder()
          .add("access_token", token(subject, clientId, form.get("scope")))
          .add("token_type", "Bearer")
          .add("expires_in", EXPIRES_IN)
          .build());
    }
    finally
    {
      exchange.close();
    }
  }

  /** The client id when the Basic credentials match the registered client, otherwise null. */
  private String authenticatedClient(String authorization)
  {
    if (authorization == null || !authorization.startsWith("Basic "))
    {
      return null;
    }
    String[] idAndSecret = new String(Base64.getDecoder().decode(authorization.substring(6).trim()),
        StandardCharsets.UTF_8).split(":", 2);
    try
    {
      BIPasswordCredential client = new BICredentialStoreFactory().getBICredentialStore(_mapName, (String) null)
          .getPasswordCredential(_keyName);
      if (client != null && idAndSecret.length == 2 && idAndSecret[0].equals(client.getName())
          && idAndSecret[1].equals(new String(client.getPassword())))
      {
        return client.getName();
      }
    }
    catch (BISecurityException ex)
    {
      // an unreadable client registration refuses the client
    }
    return null;
  }

  private boolean userAuthenticates(String username, String password)
  {
    if (username == null || password == null)
    {
      return false;
    }
    try
    {
      CentaurusFactory.getLocalCentaurus(_siKey).getBIIdentityStore()
          .getAuthenticatedUserProfile(username, password.toCharArray());
      return true;
    }
    catch (BISecurityException ex)
    {
      return false;
    }
  }

  private String token(String subject, String clientId, String scope)
  {
    Date now = new Date();
    JWTClaimsSet.Builder claims = new JWTClaimsSet.Builder()
        .issuer(_url)
        .subject(subject)
        .claim("client_id", clientId)
        .issueTime(now)
        .expirationTime(new Date(now.getTime() + EXPIRES_IN * 1000));
    if (scope != null)
    {
      claims.claim("scope", scope);
    }
    return new PlainJWT(claims.build()).serialize();
  }

  private static Map<String, String> form(InputStream in) throws IOException
  {
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    byte[] buffer = new byte[4096];
    for (int n; (n = in.read(buffer)) > 0;)
    {
      body.write(buffer, 0, n);
    }
    Map<String, String> form = new HashMap<String, String>();
    for (String pair : new String(body.toByteArray(), StandardCharsets.UTF_8).split("&"))
    {
      int eq = pair.indexOf('=');
      if (eq > 0)
      {
        form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
      }
    }
    return form;
  }

  private static void answer(HttpExchange exchange, int status, JsonObject json) throws IOException
  {
    byte[] body = json.toString().getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
    exchange.sendResponseHeaders(status, body.length);
    try (OutputStream out = exchange.getResponseBody())
    {
      out.write(body);
    }
  }
}
