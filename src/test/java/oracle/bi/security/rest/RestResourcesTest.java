/*
 * Calls the REST resources over HTTP with the Basic credentials of the seeded users and checks the
 * JSON they return. This covers prefix searches, a user's subject, a subject token that reads back
 * as the same subject, token conversion and a stored credential. It also covers the system user
 * acting for another user through the X-BI-SYSTEM-USER and X-BI-REMOTE-USER headers, both here and
 * behind the desktop filter. The last test checks the statuses the filter gives for missing or
 * wrong credentials.
 */
package oracle.bi.security.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.json.Json;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;

import org.junit.Test;

import oracle.bi.security.WebApp;
import oracle.bi.security.model.BIEntry;
import oracle.bi.security.model.BISubject;
import oracle.bi.security.model.BISubjectToken;
import oracle.bi.security.subject.BasicSubject;

/** The REST resources of oracle.bi.security.rest and their filter, in the running application. */
public class RestResourcesTest
{
  private static final String BASE = "/bi-security/resources";
  /**
   * Base64 of name:password for the system user, sent as the X-BI-SYSTEM-USER header without a
   * Basic prefix.
   */
  private static final String SYSTEM_USER_TOKEN = Base64.getEncoder().encodeToString(
      (WebApp.SYSTEM_USER + ":" + WebApp.SYSTEM_PASSWORD).getBytes(StandardCharsets.UTF_8));

  /**
   * The caller's own credentials authenticate the request, while the path names the user or search
   * being asked about.
   */
  private static WebApp.Response get(String user, String password, String path) throws Exception
  {
    String basic = Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
    return WebApp.get(BASE + path, "Authorization", "Basic " + basic);
  }

  /** @return the names of the entries of a JSON array */
  private static List<String> names(WebApp.Response response)
  {
    // Checked before parsing, so an error page fails with its body as the message rather than as a
    // JSON parse error.
    assertEquals(response.body, 200, response.status);
    // Expects an array of objects, each with a string name, and keeps the order returned.
    return Json.createReader(new StringReader(response.body)).readArray().stream()
        .map(entry -> ((JsonObject) entry).getString("name")).collect(Collectors.toList());
  }

  private static JsonObject object(String json)
  {
    return Json.createReader(new StringReader(json)).readObject();
  }

  private static List<String> roleNames(JsonObject subject)
  {
    return subject.getJsonArray("appRoles").stream().map(role -> ((JsonObject) role).getString("name")).collect(Collectors.toList());
  }

  @Test
  public void searchesUsersByPrefixOrFullName() throws Exception
  {
    // Prefix a matches only alice among the seeded users.
    assertEquals(Arrays.asList("alice"), names(get("alice", "Alice.Pass1", "/users/a")));
    assertEquals(Arrays.asList("bob"), names(get("bob", "Bob.Pass1", "/users/bob")));
    // No match gives an empty array, not 404.
    assertEquals(Collections.emptyList(), names(get("alice", "Alice.Pass1", "/users/zz")));
  }

  @Test
  public void searchesGroupsByPrefix() throws Exception
  {
    // Sorted before comparing, so the check holds whatever order the resource returns.
    assertEquals(Arrays.asList("Admins", "Authors"), names(get("carol", "Carol.Pass1", "/groups/A")).stream().sorted().collect(Collectors.toList()));
  }

  @Test
  public void searchesApplicationRolesByPrefix() throws Exception
  {
    assertEquals(Arrays.asList("BIConsumer", "BIContentAuthor"), names(get("dave", "Dave.Pass1", "/roles/BIC")).stream().sorted().collect(Collectors.toList()));
  }

  @Test
  public void answersTheSubjectOfAUserAndNotFoundForAnUnknownOne() throws Exception
  {
    JsonObject alice = object(get("alice", "Alice.Pass1", "/subject/alice").body);
    assertEquals("alice", alice.getJsonObject("user").getString("loginID"));
    assertTrue(roleNames(alice).toString(), roleNames(alice).contains("BIContentAuthor"));
    assertEquals("Authors", alice.getJsonArray("groups").getJsonObject(0).getString("name"));
    // Permission actions appear as one comma-joined string, read,write.
    assertTrue(alice.toString(), alice.getJsonArray("permissions").toString().contains("read,write"));

    JsonObject carol = object(get("alice", "Alice.Pass1", "/subject/carol").body);
    // carol's subject has BIConsumer but not the author role that alice holds.
    assertTrue(roleNames(carol).toString(), roleNames(carol).contains("BIConsumer") && !roleNames(carol).contains("BIContentAuthor"));

    WebApp.Response unknown = get("alice", "Alice.Pass1", "/subject/nobody");
    // An unknown user answers 404 rather than an empty subject.
    assertEquals(404, unknown.status);
  }

  @Test
  public void answersASubjectTokenThatReadsBackAsTheUsersSubject() throws Exception
  {
    // bob asks for alice's token, so the answer concerns the user named in the path, not the
    // caller.
    WebApp.Response response = get("bob", "Bob.Pass1", "/subjecttoken/alice");
    assertEquals(response.body, 200, response.status);
    String data = object(response.body).getString("data");
    // fromToken reads only what the anonymous token returns, which is the data string taken from
    // the JSON.
    BISubject alice = BasicSubject.fromToken(new BISubjectToken()
    {
      public String getData()
      {
        return data;
      }

      public JsonObjectBuilder toJSONObject()
      {
        return Json.createObjectBuilder().add("data", data);
      }
    });
    assertEquals("alice", alice.getLoginID());
    List<String> roles = alice.getBIAppRoles().stream().map(BIEntry::getName).sorted().collect(Collectors.toList());
    // Both of alice's roles come back from the token, sorted here for a fixed comparison.
    assertEquals(Arrays.asList("BIConsumer", "BIContentAuthor"), roles);
    assertEquals("Authors", alice.getBIGroups().iterator().next().getName());
    assertTrue(alice.getPermissions().stream().anyMatch(permission -> "read,write".equals(permission.getActions())));
  }

  @Test
  public void convertsAJpsTokenToCssAndRefusesAnUnsupportedPair() throws Exception
  {
    WebApp.Response alice = get("alice", "Alice.Pass1", "/token/JPS/CSS/alice");
    WebApp.Response bob = get("alice", "Alice.Pass1", "/token/JPS/CSS/bob");
    assertEquals(200, alice.status);
    // Each user's converted token is non-empty and differs from the other's.
    assertTrue(alice.body + " " + bob.body, !alice.body.isEmpty() && !alice.body.equals(bob.body));

    // The reversed pair, and JPS in lower case, are both refused with 400 and OBI-SEC-00031.
    for (String pair : new String[] {"/token/CSS/JPS/", "/token/jps/CSS/"})
    {
      WebApp.Response unsupported = get("alice", "Alice.Pass1", pair + alice.body);
      assertEquals(400, unsupported.status);
      assertTrue(unsupported.body, unsupported.body.contains("[OBI-SEC-00031]"));
    }
  }

  @Test
  public void answersACredentialPasswordAndNotFoundForAnUnknownKey() throws Exception
  {
    WebApp.Response credential = get("bob", "Bob.Pass1", "/v1/credentials/oracle.bi.demo/demo.credential");
    assertEquals(200, credential.status);
    // The body is the plain password text, not JSON.
    assertEquals("Demo.Secret1", credential.body);

    WebApp.Response unknown = get("bob", "Bob.Pass1", "/v1/credentials/oracle.bi.demo/other");
    assertEquals(404, unknown.status);
    // An unknown key in the same map answers 404 with OBI-SEC-00036.
    assertTrue(unknown.body, unknown.body.contains("[OBI-SEC-00036]"));
  }

  @Test
  public void acceptsTheSystemUserRunningAsAUserAlsoBehindTheDesktopFilter() throws Exception
  {
    for (String base : new String[] {BASE, "/dv-desktop/resources"})
    {
      // Acting as carol, the system user asks for bob's subject and gets bob's, as the path names
      // him.
      WebApp.Response response = WebApp.get(base + "/subject/bob", "X-BI-SYSTEM-USER", SYSTEM_USER_TOKEN, "X-BI-REMOTE-USER", "carol");
      assertEquals(response.body, 200, response.status);
      assertEquals("bob", object(response.body).getJsonObject("user").getString("loginID"));
    }
  }

  @Test
  public void refusesNoCredentialsAWrongPasswordAndAnUnknownRunAsUser() throws Exception
  {
    // With no credentials at all, the answer is 401, unlike the failed attempts below.
    assertEquals(401, WebApp.get(BASE + "/users/a").status);
    // the filter ends a failed Basic authentication, like a failed assertion, in a ServletException
    assertEquals(500, get("alice", "wrong", "/users/a").status);
    // Valid system credentials acting for an unknown user end in 500, as a wrong password does.
    assertEquals(500, WebApp.get(BASE + "/users/a", "X-BI-SYSTEM-USER", SYSTEM_USER_TOKEN, "X-BI-REMOTE-USER", "nobody").status);
  }
}
