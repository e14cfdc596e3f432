/*
 * Three HTTP checks against the application that WebApp starts once: the service publishes its
 * WSDL, a REST user lookup succeeds with basic credentials, and the login page renders its form.
 */
package oracle.bi.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.Test;

/** The started application reaches each of its parts. */
public class StartTest
{
  @Test
  public void servesTheWSDL() throws Exception
  {
    WebApp.Response wsdl = WebApp.get("/bi-security/service?wsdl");
    assertEquals(200, wsdl.status);
    assertTrue(wsdl.body.contains("SecurityWebService"));
  }

  @Test
  public void answersARestCallWithBasicCredentials() throws Exception
  {
    // The Basic scheme's value is the Base64 of "user:password" in UTF-8.
    String basic = Base64.getEncoder().encodeToString("alice:Alice.Pass1".getBytes(StandardCharsets.UTF_8));
    WebApp.Response users = WebApp.get("/bi-security/resources/users/alice", "Authorization", "Basic " + basic);
    // The body is passed as the assertion message, so a non-200 status shows the server's response
    // text.
    assertEquals(users.body, 200, users.status);
  }

  @Test
  public void showsTheLoginForm() throws Exception
  {
    WebApp.Response login = WebApp.get("/bi-security-login/login.jsp");
    assertEquals(200, login.status);
    assertTrue(login.body.contains("name=\"j_username\""));
  }
}
