/*
 * Signs in over HTTP to the application whose users are in PostgreSQL. One test uses Basic
 * authentication on the REST users resource. The other sends a SOAP 1.2 request with a WS-Security
 * username token. Both depend on the seeded users, and the second also depends on dave's
 * membership in Admins.
 */
package oracle.bi.security.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.BeforeClass;
import org.junit.Test;

import oracle.bi.security.WebApp;

/** Signing in to the running application whose users are in the PostgreSQL database. */
public class SignInDbTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    // Starts the application in database mode before any request, so the database configuration is
    // the one read.
    DbWebApp.url();
  }

  private static WebApp.Response rest(String user, String password) throws Exception
  {
    // Base64 of user:password in UTF-8, as the Basic scheme expects; the request then asks for the
    // user's own resource.
    String basic = Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
    return WebApp.get("/bi-security/resources/users/" + user, "Authorization", "Basic " + basic);
  }

  @Test
  public void signsInWithBasicCredentials() throws Exception
  {
    WebApp.Response alice = rest("alice", "Alice.Pass1");
    // The body is the assertion message, so a failure shows the server's answer.
    assertEquals(alice.body, 200, alice.status);
    // The display name comes from the database row for alice.
    assertTrue(alice.body, alice.body.contains("\"displayname\":\"Alice Archer\""));
    // Another user's password is refused; any status other than 200 passes.
    assertNotEquals(200, rest("alice", "Bob.Pass1").status);
  }

  /** dave holds BIServiceAdministrator through group Admins, whose display name differs. */
  @Test
  public void answersTheSignedInUserOverSoapWithRolesOfHisGroups() throws Exception
  {
    // The SOAP 1.2 namespace is used, and dave's credentials travel in a WS-Security UsernameToken
    // header, so the service answers for him.
    String envelope = "<soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:ws=\"http://oracle/bi/security/ws/\">"
        + "<soap:Header><wsse:Security xmlns:wsse=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd\">"
        + "<wsse:UsernameToken><wsse:Username>dave</wsse:Username><wsse:Password>Dave.Pass1</wsse:Password></wsse:UsernameToken>"
        + "</wsse:Security></soap:Header><soap:Body><ws:getAuthenticatedUserWithLanguageAndProperties><language>en</language>"
        + "</ws:getAuthenticatedUserWithLanguageAndProperties></soap:Body></soap:Envelope>";
    // Sent with the SOAP 1.2 media type; LoginAndFiltersTest shows that text/xml is refused by
    // this endpoint.
    WebApp.Response dave = WebApp.send("POST", "/bi-security/service", envelope, "Content-Type", "application/soap+xml; charset=utf-8");
    assertEquals(dave.body, 200, dave.status);
    assertTrue(dave.body, dave.body.contains("<name>dave</name>"));
    // The role reaches dave only through his group, so this checks that roles of groups are
    // resolved.
    assertTrue(dave.body, dave.body.contains("<name>BIServiceAdministrator</name>"));
  }
}
