/*
 * Handles the login form post. It validates the redirect and the query string, authenticates the
 * user against the security context chosen for the request, issues a BI session token, and then
 * redirects either to the verified target or to a login-failed page. doPost drives the flow, and
 * validateRedirectParameter, validateURLParams and validateRedirectionDigest must all pass before
 * authentication; a failure there ends the request with a 400 page. The redirect arrives
 * base64-encoded with a trailing hash, which validateRedirect checks against getHash before the
 * decoded URL is used as the cookie path and the final redirect target. init only logs which
 * identity, policy and credential stores the configuration selects.
 */
package oracle.bi.security.login;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.bi.security.BISecurityException;
import oracle.bi.security.centaurus.Centaurus;
import oracle.bi.security.centaurus.CentaurusException;
import oracle.bi.security.centaurus.CentaurusFactory;
import oracle.bi.security.config.SecurityConfiguration;
import oracle.bi.security.config.SecurityConfigurationFactory;
import oracle.bi.security.context.SecurityContextFactory;
import oracle.bi.security.filter.BIHttpServletRequest;
import oracle.bi.security.logging.SecurityLoggerFactory;
import oracle.bi.security.logging.SecurityLoggers;
import oracle.bi.security.model.BISecurityContext;
import oracle.bi.security.model.BISubject;
import oracle.bi.security.system.SystemUser;
import oracle.bi.util.StringUtils;

/**
 * The login servlet, which authenticates the user and
 * sets up the security context.
 */
public class LoginServlet extends HttpServlet
{
  /**
  Serial identifier
  */  
  private static final long serialVersionUID = 1L;

  /**
   * Transient, so serializing the servlet skips the logger.
   */
  private final transient Logger _log = SecurityLoggerFactory.getLogger(SecurityLoggers.LOGIN_LOGGER);

  public LoginServlet()
  {
    super();
  }
  
  /**
   * Runs once when the container initializes the servlet. It only logs the configured store
   * backends and changes nothing about how logins are processed.
   */
  @Override
  public void init() {
      SecurityConfiguration config = SecurityConfigurationFactory.getSecurityConfigurationInstance();
      if ( config.isBIIdentityStoreEnabled() ) {
          if ( config.isBIIdentityStoreFileBased()) {
            _log.log(Level.INFO, "File based BI Identity store in use");   
          } else {
              _log.log(Level.INFO, "DB based BI Identity store in use");   

          }
      } else {
          _log.log(Level.INFO, "OPSS backed Identity store in use");   
      }
      
      if ( config.isBIPolicyStoreEnabled() ) {
          if ( config.isBIPolicyStoreFileBased()) {
              _log.log(Level.INFO, "File based BI Policy store in use");   
          } else {
              _log.log(Level.INFO, "DB based BI Policy store in use");   

          }
      } else {
          _log.log(Level.INFO, "OPSS Policy store in use");   
      }
      
      if ( config.isBICredentialStoreEnabled() ) {
          _log.log(Level.INFO, "BI Credential store in use");   
      } else {
          _log.log(Level.INFO, "OPSS Credential store in use");   
      }
  }

  /**
   * 
   * @see HttpServlet#doPost(HttpServletRequest request, HttpServletResponse
   *      response)
   */
  @Override
  public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
  {
    // Get parameters from HTTP request
    BIHttpServletRequest httpRequest = new BIHttpServletRequest(request);
    // The encoding must be set before the first getParameter call, because the container decodes
    // the body with whatever encoding is in effect at that point. Otherwise non-ASCII usernames or
    // passwords could be decoded with the container default.
    String encoding = request.getCharacterEncoding();
    if (encoding == null) {
      request.setCharacterEncoding("UTF-8");
    }
    String username = httpRequest.getParameter("j_username");
    char[] password = httpRequest.getParameter("j_password").toCharArray();
    String language = httpRequest.getParameter("j_language");
    String accessibility = httpRequest.getParameter("j_accessibility");
    // Only the exact checkbox value "on" maps to "true"; an absent or any other value yields
    // "false".
    String accMode = (accessibility != null ? (accessibility.equals("on") ? "true" : "false") : "false");
    String redirect = StringUtils.isEmpty(httpRequest.getParameter("j_redirect")) ? null : httpRequest.getParameter("j_redirect");
    // The still-encoded redirect is kept because redirect is replaced by its decoded form below,
    // and the failed-login page is given the original value.
    String origRedirect = redirect;
    String loginUserProfileMustString = httpRequest.getParameter("j_profile_must");
    // Defaults to true; only the literal "false" turns the profile requirement off.
    boolean loginUserProfileMust = true;
    if ( loginUserProfileMustString != null && loginUserProfileMustString.equals("false")) {
        loginUserProfileMust = false;
    }
    // All three checks run before any authentication attempt, so a malformed redirect or a
    // password in the URL never reaches the identity store.
    try {
      // Reject redirects containing percent-encoded characters
      if (!validateRedirectParameter(redirect)) {
          invalidRedirectURLResponse(response);
          return;          
      }
      // Reject passwords sent in the query string
      validateURLParams(httpRequest);
      // Replaces the base64 redirect with its decoded URL minus the hash suffix. A value that is
      // not valid base64 raises IllegalArgumentException, which is answered below as a bad
      // redirect.
      redirect = validateRedirectionDigest(redirect);
    } catch (IllegalArgumentException ie) {
       // Reached for bad base64 in the redirect; it responds with 400 without logging.
       invalidRedirectURLResponse(response);
       return;
    } 
    catch (BISecurityException e) {
      _log.log(Level.WARNING, "Login request failed on validation of URL parameters: ", e);
      invalidRedirectURLResponse(response);
      return;
    }
    // uri is the decoded redirect without its query string; when present it becomes the session
    // token path and the preferences cookie path. Any BISecurityException from here on sends the
    // user to the login-failed page.
    try
    {
      // Get the BI path and session cookie path
      String uri  = stripParams(redirect);
      
      // Get the security context, using the identity domain and service
      // names for MT or the SI key for multiple service instances
      BISecurityContext securityContext = null;
      // In multi-tenant mode the context comes from the identity domain and service names. In
      // multiple-service-instance mode, j_servicename is read as the instance key instead. Both
      // read the raw request rather than the wrapper.
      if ( BISecurityContext.configType == BISecurityContext.CONFIGTYPE.MT ) {
          // Multi-tenant case
          // Get the identity domain and service names
          String iddName = request.getParameter("j_identitydomain");
          String serviceName = request.getParameter("j_servicename");
          securityContext = SecurityContextFactory.getSecurityContext(null, iddName, serviceName);
      } else if ( BISecurityContext.configType == BISecurityContext.CONFIGTYPE.MSI ) {
          String siKey = request.getParameter("j_servicename");
          securityContext = SecurityContextFactory.getSecurityContext(siKey);
      }
      // Fallback for any other config type, or when the lookup gave no context or one without a
      // service instance key: the context is derived from the request itself.
      if ( securityContext == null || StringUtils.isEmpty(securityContext.getServiceInstanceKey()) ) {
          securityContext = SecurityContextFactory.getWebServiceSecurityContext(request);
      }

      Centaurus centaurus = CentaurusFactory.getLocalCentaurus(securityContext);
      BISubject subject = centaurus.authenticateUser(username, password, language, loginUserProfileMust);
      _log.fine("Found Subject" + subject);
      _log.fine("Found Subject  User " + subject.getUser());
      
      SessionTokenFactory tokenFactory = new SessionTokenFactory();
      // Without a redirect the token path is the context path.
      BISessionToken sessionToken = uri == null ? tokenFactory.createNewSessionToken(request, response, subject, securityContext)
          : tokenFactory.createNewSessionToken(request, response, uri, subject, securityContext);
      _log.fine("Established BISessionToken: " + sessionToken);
      
      // Set the Session Preferences
      if (redirect != null)
      {
        // Only the redirect branch writes anything more here; a login without j_redirect returns
        // with just what token creation put on the response.
        SecurityConfiguration config = SecurityConfigurationFactory.getSecurityConfigurationInstance();
        String domainInfo = "";
        // Get the identity domain and or service to add to redirect to redirect to correct login page
        if ( config.isIdentityDomainEnabled() && securityContext.getIdentityDomainName() != null   &&
             !StringUtils.isEmpty(securityContext.getIdentityDomainName())) {
          // The identity domain is added only when domains are enabled and the name is non-empty,
          // and the service name only alongside it. For example, domain "d1" and service "s1" give
          // "j_identitydomain=d1&j_servicename=s1".
          domainInfo = domainInfo + "j_identitydomain=" + securityContext.getIdentityDomainName();
          if ( securityContext.getServiceInstanceName() != null &&
               !StringUtils.isEmpty(securityContext.getServiceInstanceName())) {
              domainInfo = domainInfo +  "&j_servicename=" + securityContext.getServiceInstanceName();
          }
        }

        // Encrypt the session params as cookie.
        String sPrefsCookie = SessionPreferences.encodeParameters(language, accMode, securityContext.getServiceInstanceKey());
        // The preferences cookie gets the same stripped path as the session token and no domain,
        // so it is host-only.
        addLoginParamDataCookie(request, response, uri, null, sPrefsCookie);

        String redirectURL = response.encodeRedirectURL(redirect.toString());
        
        // Add framing and content security headers before redirecting
        response.addHeader("X-Frame-Options", "SAMEORIGIN");
        // These headers restrict framing and resource loading for the response that carries the
        // redirect.
        response.addHeader("CONTENT-SECURITY-POLICY", "default-src 'self' ;script-src 'self' 'unsafe-inline' 'unsafe-eval' ;child-src 'self' 'unsafe-inline' 'unsafe-eval' ;style-src 'self' 'unsafe-inline' ;img-src 'self' ;font-src 'self'  ;frame-src 'self' ;frame-ancestors 'self' ;media-src 'self' ;connect-src 'self' ;");

        // Chooses the separator for appending domainInfo: a URL that already has a query gets "&",
        // otherwise "?". For example, "/a/b?x=1" becomes "/a/b?x=1&j_identitydomain=d1".
        boolean urlContainsParams = redirectURL.contains("?");

        if ( urlContainsParams ) {
          response.sendRedirect(redirectURL + "&" + domainInfo);
        } else {
          response.sendRedirect(redirectURL + "?" + domainInfo);
        }
        
      }
    }
    catch (BISecurityException ex)
    {
        // The relative login-failed page receives the still-encoded redirect and the language, so
        // a retry can aim at the same target.
        String redirectURL = response.encodeRedirectURL(getLoginFailedURL(httpRequest, origRedirect, language));
        response.sendRedirect(redirectURL);
    }
  }

  /**
   * Set the cookie containing the login parameters
   * @param request
   * @param response
   * @param biSessionCookiePath
   * @param biSessionCookieDomain
   * @param cookieValue
   */

  private void addLoginParamDataCookie(HttpServletRequest request, HttpServletResponse response, String biSessionCookiePath, String biSessionCookieDomain, String cookieValue)
  {
    // The cookie is HttpOnly so page scripts cannot read it. It is Secure only when the login
    // request arrived over a secure channel, so plain HTTP deployments still receive it. No max
    // age is set, so it lasts for the browser session.
    Cookie paramDataCookie = new Cookie(SessionPreferences.LOGIN_PARAM_DATA_COOKIE_NAME, cookieValue);
    if ( biSessionCookiePath != null )
    {
      // The path is derived with BISessionToken.getCookiePath, as SessionTokenFactory does when it
      // resets this cookie.
      paramDataCookie.setPath(BISessionToken.getCookiePath(biSessionCookiePath));
    }
    if ( biSessionCookieDomain != null )
    {
      paramDataCookie.setDomain(biSessionCookieDomain);
    }
    paramDataCookie.setHttpOnly(true);
    if ( request.isSecure() )
    {
      paramDataCookie.setSecure(true);
    }
    response.addCookie(paramDataCookie);
  }

  private boolean validateRedirectParameter(String redirect) 
  {
      // Checks the raw parameter before decoding; standard base64 has no '%', so any '%' rejects
      // it. A null or empty value passes and means no redirect.
      if (!StringUtils.isEmpty(redirect) && (redirect.indexOf('%') != -1) ) { 
          return false;
      }
      return true;
  }

  /**
   * Fails with OBI-SEC-01701 when the query string contains j_password.
   */
  private void validateURLParams(BIHttpServletRequest httpRequest) throws BISecurityException
  {
      String query = httpRequest.getQueryString();
      // Matches the text anywhere in the raw query string, so a password sent in the URL fails
      // even as part of another parameter name; only the body may carry it.
      if ( query != null && query.indexOf("j_password") >= 0 ) { 
          throw new CentaurusException("OBI-SEC-01701", "j_password");
      }
  }
  
  /**
   * Check for digest in redirection
   * 
   * @param redirect
   * @return the decoded redirect without its hash
   * @throws BISecurityException if redirection has invalid hash
   */
  private String validateRedirectionDigest(String redirect) throws IllegalArgumentException, BISecurityException {

    String ret = null;
    if ( redirect != null ) {
        byte[] decodedBytes = Base64.getDecoder().decode(redirect);
        ret = new String(decodedBytes, StandardCharsets.UTF_8);

        // Worked example: decoded "/x/y?a=1&hash=H" gives hashIndex 9, validateRedirect compares
        // "H" with getHash("/x/y?a=1"), and "/x/y?a=1" is returned. The '?' or '&' just before
        // "hash=" is dropped.
        int hashIndex = ret.indexOf("hash=");
        // This throws when "hash=" is absent or first, so the substring below only runs with an
        // index of at least 1.
        validateRedirect(ret, hashIndex);
        ret = ret.substring(0, hashIndex -1);
    }
    return ret;
  }

  /**
   * 
   * @param redirect
   * @param hashIndex
   * @throws BISecurityException if redirection has invalid hash
   */
  @SuppressWarnings("boxing")
  private void validateRedirect(String redirect, int hashIndex) throws BISecurityException  
  {
    if (redirect != null) {
      int i = hashIndex;
      // hashIndex is -1 when "hash=" is missing and 0 when it opens the string; both cases fall
      // through to the exception.
      if (i > 0)
      {
        // i+5 skips the five characters of "hash=".
        String hash = redirect.substring(i+5);
        if (hash != null  && !StringUtils.isEmpty(hash)) {
          String actualRedirect = redirect.substring(0, i-1);
          String computedHash = getHash(actualRedirect);
          // A null from getHash never equals the sent hash, so a hashing failure also rejects the
          // redirect.
          if (hash.equals(computedHash)) {
            return;
          }
        }
      }
      // Reached for a missing, empty or mismatched hash.
      throw new CentaurusException("OBI-SEC-01700", redirect);    
   }
  }
  
  /**
   * Get a hash of content string
   * 
   * @param text
   * @return
   * @throws BISecurityException encryption fails
   */
  private String getHash(String text) throws BISecurityException 
  {
    String hash = null;
    try 
    {
      // The digest of the UTF-8 bytes goes through the system user's token encryption, and that
      // string form is what follows "hash=" in a valid redirect.
      SystemUser systemUser  = SystemUser.getInstance();
      byte[] hashbytes = systemUser.generateHash(text.getBytes("utf-8"));
      hash = systemUser.encryptWithSystemUserToken(hashbytes);
    }
    catch (UnsupportedEncodingException ex) 
    {
        // On failure the method returns null, which validateRedirect treats as a mismatch.
        _log.log(Level.WARNING, "Unable get hash value", ex);
    }
    return hash;
  }
 
  /**
   * Strip off any parameters to a redirection prior to creating the BI session
   * token cookie
   * @param path
   * @return a single resource url without any parameters or null
   */
  private String stripParams(String path)
  {
    if (path == null)
    {
      return null;
    }

    String uri = path;
    int index = path.indexOf('?');
    // The test is index > 0, so a leading '?' leaves the path whole. For example, "/a/b.jsp?x=1"
    // becomes "/a/b.jsp".
    if (index > 0)
    {
      uri = path.substring(0, index);
    }
    return uri;
  }
  
  private void invalidRedirectURLResponse(HttpServletResponse response) throws IOException 
  {
    // Sends 400 with a fixed HTML body. Closing the writer commits the response, so doPost can
    // only return afterwards.
    response.setStatus(400);
    response.getWriter().print("<html><head><title>Invalid redirect URL format!</title></head>");
    response.getWriter().print("<body>The redirect URL is not valid!</body>");
    response.getWriter().println("</html>");
    response.getWriter().close();
  }
  private String getLoginFailedURL(HttpServletRequest httpRequest, String redirectURL, String language){
	  boolean msienabled = false;
	  String redirectURLWithParams = "";
      SecurityConfiguration securityConfiguration = SecurityConfigurationFactory.getSecurityConfigurationInstance();
      // Multiple-instance mode is reported only when it is enabled and either no domain suffix is
      // configured or the host name lacks it.
      if (securityConfiguration.isMultipleServiceInstanceEnabled()
              && (securityConfiguration.getDomainNameSuffix() == null
                      || httpRequest
                              .getServerName()
                              .indexOf(
                                      securityConfiguration.getDomainNameSuffix()) == -1))
      {
          msienabled = true;
      }
      boolean identityDomainEnabled = false;
      // Same host-name test, applied to identity domains.
      if (securityConfiguration.isIdentityDomainEnabled()
              && (securityConfiguration.getDomainNameSuffix() == null
                      || httpRequest
                              .getServerName()
                              .indexOf(
                                      securityConfiguration.getDomainNameSuffix()) == -1))
      {
          identityDomainEnabled = true;
      }
         // For example, msi off, mt on, redirect "abc" and language "en" give
         // "login-failed.jsp?msi=false&mt=true&redirect=abc&lang=en".
         redirectURLWithParams = "login-failed.jsp?msi="
                + Boolean.toString(msienabled) + "&mt="
                + Boolean.toString(identityDomainEnabled)
                + "&redirect=" + encodeQueryValue(redirectURL) + "&lang="
                + encodeQueryValue(language);
	  return redirectURLWithParams;
  }

  private static String encodeQueryValue(String value)
  {
    try {
      // String.valueOf turns a null into the text "null" before encoding. UTF-8 is a standard
      // charset on every Java platform, so the catch wraps a case that does not occur.
      return URLEncoder.encode(String.valueOf(value), "UTF-8");
    } catch (UnsupportedEncodingException e) {
      throw new IllegalStateException(e);
    }
  }

}
