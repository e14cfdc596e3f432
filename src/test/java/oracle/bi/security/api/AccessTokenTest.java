/*
 * Checks that the auth token service obtains tokens from a locally started token endpoint and that
 * the service is refused when no endpoint reference exists. The first test snapshots the two
 * configuration files it changes and restores them in finally, so the second test sees the shipped
 * state whichever order they run in.
 */
package oracle.bi.security.api;

import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.BeforeClass;
import org.junit.Test;

import com.nimbusds.jwt.PlainJWT;

import oracle.bi.security.WebApp;
import oracle.bi.security.authtoken.BIAuthTokenService;
import oracle.bi.security.centaurus.Centaurus;
import oracle.bi.security.centaurus.CentaurusFactory;
import oracle.bi.security.context.SecurityContextFactory;
import oracle.bi.security.credential.BICredentialStoreFactory;
import oracle.idcs.IDCSTokenEndpoint;

/** Access tokens from the sign-in service named by the IDCS reference, beside the running application. */
public class AccessTokenTest
{
  /**
   * Both files are changed by the credential write and the endpoint start below, and are restored
   * from these paths.
   */
  private static final Path SERVICE_LCM = Paths.get("config/domain/bi-security/servicelcm.json");
  private static final Path SECURE_STORE = Paths.get("config/domain/bi-security/securestore.json");

  private static Centaurus centaurus;

  @BeforeClass
  public static void start() throws Exception
  {
    // Starting the application first sets the configuration system properties that the Centaurus
    // built on the next line relies on.
    WebApp.url();
    centaurus = CentaurusFactory.getLocalCentaurus(SecurityContextFactory.getSecurityContext("ssi"));
  }

  private static String subject(String token) throws Exception
  {
    // Tokens are parsed as unsigned JWTs, and only the subject claim is compared.
    return PlainJWT.parse(token).getJWTClaimsSet().getSubject();
  }

  @Test
  public void getsTokensForTheClientAndForAUserWithTheRightPassword() throws Exception
  {
    byte[] shippedServiceLcm = Files.readAllBytes(SERVICE_LCM);
    byte[] shippedSecureStore = Files.readAllBytes(SECURE_STORE);
    try
    {
      // The client credential is stored pod-wide under map "api.idcs"; the endpoint is started
      // with the same map and key names.
      new BICredentialStoreFactory().getBICredentialStore("api.idcs", (String) null)
          .setPasswordCredential("client", "api-client", "Client.Secret1".toCharArray());
      IDCSTokenEndpoint idcs = IDCSTokenEndpoint.start("ssi", "api.idcs", "client");
      try
      {
        BIAuthTokenService tokens = centaurus.getBIAuthTokenService();
        assertEquals("api-client", subject(tokens.getAccessTokenClientCredentials()));
        assertEquals("alice", subject(tokens.getAccessTokenPassword("alice", "Alice.Pass1")));
        // A wrong password must be refused with the given message ID rather than return a token.
        Expect.refused("OBI-SEC-01802", () -> tokens.getAccessTokenPassword("alice", "wrong"));
      }
      finally
      {
        idcs.stop();
      }
    }
    finally
    {
      Files.write(SERVICE_LCM, shippedServiceLcm);
      Files.write(SECURE_STORE, shippedSecureStore);
    }
  }

  @Test
  public void needsTheIDCSReferenceOfTheServiceInstance() throws Exception
  {
    // Relies on the shipped servicelcm.json, without the entry the endpoint start adds, which the
    // other test restores after it runs.
    Expect.refused("OBI-SEC-01800", () -> centaurus.getBIAuthTokenService());
  }
}
