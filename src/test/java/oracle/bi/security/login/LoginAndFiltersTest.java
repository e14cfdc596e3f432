/*
 * Drives the running application over HTTP to cover browser sign-in and the filters in front of
 * pages and services. The page test follows a browser's steps. The protected page redirects to the
 * login page, and the login form's hidden fields are copied into a POST to the login servlet. The
 * session cookies set by that POST then open the page. Other tests cover refused passwords,
 * expired and altered tokens, the desktop filter's parameters, T value, headers and its own
 * cookie, and the SOAP filter by content type. The helpers at the end turn responses into paths,
 * form values and Cookie headers.
 */
package oracle.bi.security.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import oracle.bi.security.WebApp;

/** Sign-in through the login page and servlet, and the page, desktop and SOAP filters, in the running application. */
public class LoginAndFiltersTest
{
  /**
   * A page behind the login filter; without a session it redirects to the login page.
   */
  private static final String PAGE = "/bi-security-app/index.jsp";
  /**
   * Header name sent with every form POST, paired with FORM_TYPE.
   */
  private static final String FORM = "Content-Type";
  private static final String FORM_TYPE = "application/x-www-form-urlencoded";

  @Test
  public void signsInThroughTheLoginPageAndShowsTheUserAndRoles() throws Exception
  {
    WebApp.Response denied = WebApp.get(PAGE);
    assertEquals(302, denied.status);
    String loginPage = location(denied);
    // The redirect must carry the msi, mt and profileMust flags and a non-empty redirect target.
    assertTrue(loginPage, loginPage.matches("/bi-security-login/login\\.jsp.*\\?msi=false&mt=false&profileMust=true&redirect=.+"));

    // Fetches the login form so that its j_redirect and j_profile_must values can be sent back in
    // the POST.
    String form = WebApp.get(loginPage).body;
    WebApp.Response signedIn = WebApp.send("POST", "/bi-security-login/login", "j_username=alice&j_password=Alice.Pass1&j_language=en"
        + "&j_accessibility=false&j_redirect=" + field(form, "j_redirect") + "&j_profile_must=" + field(form, "j_profile_must"), FORM, FORM_TYPE);
    assertEquals(302, signedIn.status);
    // After sign-in the servlet redirects back to the page, with an empty query marked by the
    // trailing ?.
    assertEquals(PAGE + "?", location(signedIn));
    String cookies = cookies(signedIn);
    // Both the token cookie and the parameter cookie must be set, and both are sent back below.
    assertTrue(cookies, cookies.contains("ORA_BI_SESSTOK=") && cookies.contains("ORA_BI_SESSPARAM="));

    WebApp.Response page = WebApp.get(PAGE, "Cookie", cookies);
    assertTrue(page.body, page.body.contains("<span id=\"user\">alice</span>") && page.body.contains("BIContentAuthor"));
  }

  @Test
  public void refusesAWrongPasswordAndAPasswordInTheQuery() throws Exception
  {
    WebApp.Response wrong = WebApp.send("POST", "/bi-security-login/login", "j_username=alice&j_password=wrong&j_language=en", FORM, FORM_TYPE);
    // A wrong password redirects to the failure page rather than answering with an error status.
    assertTrue(location(wrong).startsWith("/bi-security-login/login-failed.jsp?"));

    // A password in the query string is refused with 400, whether it comes first or after another
    // parameter, even though the body holds valid credentials.
    for (String query : new String[] {"?x=1&j_password=Alice.Pass1", "?j_password=Alice.Pass1"})
    {
      WebApp.Response inQuery = WebApp.send("POST", "/bi-security-login/login" + query, "j_username=alice&j_password=Alice.Pass1", FORM, FORM_TYPE);
      assertEquals(query, 400, inQuery.status);
    }
  }

  @Test
  public void signsInWithoutARedirectAtTheContextPath() throws Exception
  {
    // No j_redirect is sent, so the servlet answers 200 itself instead of redirecting.
    WebApp.Response signedIn = WebApp.send("POST", "/bi-security-login/login", "j_username=bob&j_password=Bob.Pass1&j_language=en", FORM, FORM_TYPE);
    assertEquals(200, signedIn.status);
    // Picks the token among all Set-Cookie headers; get throws if none was set.
    String token = signedIn.headers.get("Set-Cookie").stream().filter(c -> c.startsWith("ORA_BI_SESSTOK=")).findFirst().get();
    // Without a redirect target, the cookie is scoped to the root path, so it is also sent to the
    // page's context.
    assertTrue(token, token.contains("Path=/;"));
    assertTrue(WebApp.get(PAGE, "Cookie", cookies(signedIn)).body.contains("<span id=\"user\">bob</span>"));
  }

  @Test
  public void sendsAnExpiredOrTamperedTokenBackToLogin() throws Exception
  {
    // A token whose expiry lies 1000 ms in the past.
    String expired = new SessionTokenParser().encode("alice", System.currentTimeMillis() - 1000);
    String valid = new SessionTokenParser().encode("alice", System.currentTimeMillis() + 60000);
    // Changes the character at index 20 of a still-valid token: an A becomes B and anything else
    // becomes A, so the token always differs from the valid one.
    String tampered = valid.substring(0, 20) + (valid.charAt(20) == 'A' ? 'B' : 'A') + valid.substring(21);
    for (String token : new String[] {expired, tampered})
    {
      // Each bad token leads to a redirect to the login page rather than to the page.
      assertTrue(location(WebApp.get(PAGE, "Cookie", "ORA_BI_SESSTOK=" + token)).startsWith("/bi-security-login/login.jsp"));
    }
  }

  @Test
  public void desktopFilterLetsTheSystemUserInByParametersOrT() throws Exception
  {
    // Eight leading characters followed by the Base64 of name:password.
    String t = "12345678" + base64(WebApp.SYSTEM_USER + ":" + WebApp.SYSTEM_PASSWORD);
    // The first query passes name and password as separate parameters, the second the URL-encoded
    // T value.
    for (String query : new String[] {"BISECURITY_SYSUSER_NAME=" + WebApp.SYSTEM_USER + "&BISECURITY_SYSUSER_CRED=" + WebApp.SYSTEM_PASSWORD,
        "T=" + URLEncoder.encode(t, "UTF-8")})
    {
      WebApp.Response page = WebApp.get("/dv-desktop/app/home?" + query);
      // The page must show weblogic as the signed-in user.
      assertTrue(page.body, page.body.contains("<span id=\"user\">weblogic</span>"));
    }
    // the filter's own session cookie lets later requests in; a made-up one does not
    String marker = cookies(WebApp.get("/dv-desktop/app/home?T=" + URLEncoder.encode(t, "UTF-8")));
    assertTrue(WebApp.get("/dv-desktop/app/home", "Cookie", marker).body.contains("<span id=\"user\">weblogic</span>"));
    // A cookie of the same name with a made-up value ends in 500 on the page.
    assertEquals(500, WebApp.get("/dv-desktop/app/home", "Cookie", "ORA_BI_SESSTOK=authenticated").status);
    // The same cookie gives 401 on a REST path.
    assertEquals(401, WebApp.get("/dv-desktop/resources/nosuch", "Cookie", "ORA_BI_SESSTOK=authenticated").status);
    WebApp.Response wrong = WebApp.get("/dv-desktop/app/home?BISECURITY_SYSUSER_NAME=" + WebApp.SYSTEM_USER + "&BISECURITY_SYSUSER_CRED=wrong");
    // A wrong system password in the parameters ends in 500 rather than a redirect.
    assertEquals(500, wrong.status);
  }

  @Test
  public void desktopRESTFilterPassesTheSystemUserHeaderOnly() throws Exception
  {
    // an unknown resource: Jersey answers 404 once the filter lets the request through
    WebApp.Response passed = WebApp.get("/dv-desktop/resources/nosuch", "X-BI-SYSTEM-USER",
        base64(WebApp.SYSTEM_USER + ":" + WebApp.SYSTEM_PASSWORD), "X-BI-REMOTE-USER", "alice");
    assertEquals(404, passed.status);
    // a wrong credential ends the request in the filter as unauthorized
    WebApp.Response wrong = WebApp.get("/dv-desktop/resources/nosuch", "X-BI-SYSTEM-USER", base64(WebApp.SYSTEM_USER + ":wrong"));
    assertEquals(401, wrong.status);
  }

  @Test
  public void soapFilterGivesSOAP12RequestsTheirSecurityContext() throws Exception
  {
    // The same SOAP 1.2 envelope shape as in SignInDbTest, carrying alice's credentials.
    String envelope = "<soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:ws=\"http://oracle/bi/security/ws/\">"
        + "<soap:Header><wsse:Security xmlns:wsse=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd\">"
        + "<wsse:UsernameToken><wsse:Username>alice</wsse:Username><wsse:Password>Alice.Pass1</wsse:Password></wsse:UsernameToken>"
        + "</wsse:Security></soap:Header><soap:Body><ws:getAuthenticatedUserWithLanguageAndProperties><language>en</language>"
        + "</ws:getAuthenticatedUserWithLanguageAndProperties></soap:Body></soap:Envelope>";
    WebApp.Response soap12 = WebApp.send("POST", "/bi-security/service", envelope, "Content-Type", "application/soap+xml; charset=utf-8");
    // The 200 status and the user's name show that the filter gave the request its security
    // context.
    assertTrue(soap12.body, soap12.status == 200 && soap12.body.contains("<name>alice</name>"));
    // other content reaches the SOAP 1.2 endpoint untouched, which refuses the media type
    assertEquals(415, WebApp.send("POST", "/bi-security/service", envelope, "Content-Type", "text/xml").status);
  }

  /** @return the Location header without scheme and host */
  private static String location(WebApp.Response response)
  {
    return response.headers.get("Location").get(0).replaceFirst("^https?://[^/]+", "");
  }

  /** @return the form field's value, encoded for a form body */
  private static String field(String form, String name) throws Exception
  {
    // Finds the first element whose name attribute is directly followed by its value attribute, so
    // the pattern depends on that attribute order.
    Matcher matcher = Pattern.compile("name=\"" + name + "\" value=\"([^\"]*)\"").matcher(form);
    assertTrue(form, matcher.find());
    // Encoded because a value such as a redirect URL may hold & or =, which would split the form
    // body.
    return URLEncoder.encode(matcher.group(1), "UTF-8");
  }

  /** @return the response's cookies as a Cookie request header */
  private static String cookies(WebApp.Response response)
  {
    StringBuilder header = new StringBuilder();
    for (String cookie : response.headers.get("Set-Cookie"))
    {
      // Keeps the name=value part up to the first semicolon, so ORA_BI_SESSTOK=x; Path=/ becomes
      // ORA_BI_SESSTOK=x; each Set-Cookie value must contain a semicolon, or substring throws on
      // index -1.
      header.append(cookie, 0, cookie.indexOf(';')).append("; ");
    }
    return header.toString();
  }

  private static String base64(String text)
  {
    // Base64 of the UTF-8 bytes, the form used for the T value and the X-BI-SYSTEM-USER header.
    return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
  }
}
