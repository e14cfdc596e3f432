/*
 * Creates, restores and revokes BI session tokens kept in the ORA_BI_SESSTOK cookie. New tokens
 * default to the context path. getSessionToken rebuilds a token only when the cookie passes
 * SessionTokenParser.isValid, and revokes both cookies if rebuilding fails. revokeToken resets the
 * session and preference cookies to empty values with max age zero.
 */
package oracle.bi.security.login;

import java.net.URI;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.bi.security.BISecurityException;
import oracle.bi.security.config.SecurityConfiguration;
import oracle.bi.security.config.SecurityConfigurationFactory;
import oracle.bi.security.model.BISecurityContext;
import oracle.bi.security.model.BISubject;
import oracle.bi.util.http.HTTPUtils;

public final class SessionTokenFactory
{
  /**
   * Read once when the class loads, while revokeToken reads the configuration again for the SSO
   * flag; only the logoff URL comes from this copy.
   */
  private static final SecurityConfiguration sConfiguration = SecurityConfigurationFactory.getSecurityConfigurationInstance();

  public BISessionToken createNewSessionToken(HttpServletRequest request, HttpServletResponse response, BISubject biSubject, BISecurityContext securityContext) throws BISecurityException
  {
    String path = request.getContextPath();
    return createNewSessionToken(request, response, path, biSubject, securityContext);
  }
  
  public BISessionToken createNewSessionToken(HttpServletRequest request, HttpServletResponse response, String path, BISubject biSubject, BISecurityContext securityContext) throws BISecurityException
  {
    BISessionToken token = new BISessionToken( request, response,  path,  biSubject, securityContext);
    return token;
  }

  public BISessionToken getSessionToken(HttpServletRequest request, HttpServletResponse response, BISecurityContext securityContext)
  {
    BISessionToken token = null;

    Cookie sessionCookie = HTTPUtils.getCookie(request, "ORA_BI_SESSTOK");

    // A missing or unparseable cookie just yields null without touching the response.
    try
    {
      // Get the cookie, if it exists
      if ((sessionCookie != null) && SessionTokenParser.isValid(sessionCookie.getValue()))
      {
        token = new BISessionToken(request, response, sessionCookie, securityContext);
      }
    }
    catch (BISecurityException e)
    {
      // Revoke the cookie if it is not valid
      revokeToken(request, response);
    }

    return token;
  }

  /**
   * @param request
   * @param response
   */
  public void revokeToken(HttpServletRequest request, HttpServletResponse response)
  {
    try
    {
      // Exceptions are swallowed here, so callers that need the SSO logoff URL must use the
      // three-argument form.
      revokeToken(request, response, BISessionToken.getCookiePath(request.getContextPath()));
    }
    catch (BISecurityException e)
    {
      // Ignore, nothing to do in this case
    }
  }

  /**
   * Revoke the current token. Returns a URI for the SSO Logoff page, if
   * configured.
   * 
   * @param response
   * @param context
   * @return URI
   * @throws BISecurityException
   */
  public URI revokeToken(HttpServletRequest request, HttpServletResponse response, String context) throws BISecurityException
  {
    SecurityConfiguration config = SecurityConfigurationFactory.getSecurityConfigurationInstance();
    boolean ssoEnabled = config.isSSOEnabled();

    Cookie sessionCookie = HTTPUtils.getCookie(request, "ORA_BI_SESSTOK");
    // A fresh empty cookie is built when the browser sent none, so the deletion is still sent.
    if (sessionCookie == null)
    {
      sessionCookie = new Cookie("ORA_BI_SESSTOK", "");
    }

    Cookie paramDataCookie = HTTPUtils.getCookie(request, SessionPreferences.LOGIN_PARAM_DATA_COOKIE_NAME);
    if (paramDataCookie == null)
    {
      paramDataCookie = new Cookie(SessionPreferences.LOGIN_PARAM_DATA_COOKIE_NAME, "");
    }

    String cookiePath = context;
    // With SSO enabled, the path derived from the context path replaces the caller's argument.
    if (ssoEnabled)
    {
      cookiePath = BISessionToken.getCookiePath(request.getContextPath());
    }
    resetCookie(sessionCookie, cookiePath);
    resetCookie(paramDataCookie, cookiePath);

    response.addCookie(sessionCookie);
    response.addCookie(paramDataCookie);
    
    return sConfiguration.getSSOLogoffURL();
  }

  private void resetCookie(Cookie cookie, String path)
  {
    // A max age of zero tells the browser to delete the cookie. The browser matches it by name,
    // path and domain, so the path must equal the one it was set with.
    cookie.setMaxAge(0);
    cookie.setValue("");
    cookie.setPath(path);
  }

}
