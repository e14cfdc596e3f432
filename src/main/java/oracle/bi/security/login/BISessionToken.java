package oracle.bi.security.login;

import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import oracle.bi.security.BISecurityException;
import oracle.bi.security.centaurus.Centaurus;
import oracle.bi.security.centaurus.CentaurusFactory;
import oracle.bi.security.config.SecurityConfiguration;
import oracle.bi.security.config.SecurityConfigurationFactory;
import oracle.bi.security.filter.BIHttpServletRequest;
import oracle.bi.security.filter.SecurityAttribute;
import oracle.bi.security.logging.SecurityLoggerFactory;
import oracle.bi.security.logging.SecurityLoggers;
import oracle.bi.security.model.BISecurityContext;
import oracle.bi.security.model.BISubject;
import oracle.bi.security.model.BISubjectToken;
import oracle.bi.util.http.HTTPUtils;

/**
 * Wraps the ORA_BI_SESSTOK cookie. The cookie constructor restores the subject and caches it in
 * the HTTP session. The subject constructor only issues a new cookie and leaves _user and m_sToken
 * null.
 */
public class BISessionToken 
{
  public final static String BI_SESSION_ID_COOKIE_NAME = "ORA_BI_SESSTOK";

  private final static Logger _log = SecurityLoggerFactory.getLogger(SecurityLoggers.FILTER_LOGGER);

  private BISubject _user;
  private String m_sToken;

  /**
   * Constructor from an existing session cookie.
   *
   * @param request the servlet request
   * @param response the servlet response
   * @param sessionCookie the session token cookie
   * @param securityContext the security context
   */
  public BISessionToken(HttpServletRequest request,
                        HttpServletResponse response,
                        Cookie sessionCookie,
                        BISecurityContext securityContext) throws BISecurityException
  {
    // Must be set before cachedSessionTokenValid, which compares it with the value cached in the
    // session.
    m_sToken = sessionCookie.getValue();
    
    HttpSession session = request.getSession();

    _user = (BISubject)session.getAttribute(SecurityAttribute.SUBJECT.value());
   
    // Check for cached session token, if no match, force re-creation of BISubject.
    if (!cachedSessionTokenValid(session))
    {
        // The cached subject is reused only while the session holds this exact cookie value. A new
        // or changed cookie forces the subject to be rebuilt from the token.
        _user = null;
    }
     
    if(_user == null)
    {
       SessionTokenParser tokenParser = new SessionTokenParser();
       SessionTokenParser.ParsedToken parsedToken = tokenParser.decode(sessionCookie.getValue());
               
       // If expired, leave the user unset.
       if(System.currentTimeMillis() >= parsedToken.getValidUntil())
       {
         // Leaves _user null and writes no session attribute. getUser() then returns null and
         // isExpired() returns true.
         return;
       }
       
       long start = System.currentTimeMillis();
       boolean loginUserProfileMust = getProfileParameter(request);
       assertUser(securityContext, parsedToken.getValue(), loginUserProfileMust);
       // Encoded before any attribute is written. A BISecurityException from assertion or encoding
       // therefore leaves the session untouched.
       BISubjectToken subjectToken = _user.toSubjectToken();
       _log.log(Level.FINE, "Time to assert user and encode subject token=" + (System.currentTimeMillis() - start) + "ms");
 
       session.setAttribute(SecurityAttribute.SUBJECT.value(), _user);
       session.setAttribute(SecurityAttribute.SUBJECT_TOKEN.value(), subjectToken);
       // Stored as a Long in epoch milliseconds. isExpired reads it back with a cast to Long.
       session.setAttribute(SecurityAttribute.SUBJECT_VALID_UNTIL_TIME.value(), parsedToken.getValidUntil());
       
       // Store same cookie value in cache, to be compared next time around
       session.setAttribute(SecurityAttribute.SESSION_TOKEN.value(), sessionCookie.getValue());         
       
       // Restore session preferences
       SessionPreferences.updateSessionWithPrefsFromCookie(request);
       SessionPreferences.updateSessionWithPolicyStoreParams(request);
    }
  }

  /**
   * Construct for a subject, sending a new session token cookie.
   *
   * @param request the servlet request
   * @param response the servlet response
   * @param tokenPath the path used to derive the cookie path
   * @param biSubject the subject whose login id is encoded
   * @param securityContext the security context
   */
  public BISessionToken(HttpServletRequest request,
                        HttpServletResponse response,
                        String tokenPath,
                        BISubject biSubject,
                         BISecurityContext securityContext ) throws BISecurityException 
  {
    SessionTokenParser tokenParser = new SessionTokenParser();
    String login = biSubject.getUser().getLoginID();
                                
    SecurityConfiguration config = SecurityConfigurationFactory.getSecurityConfigurationInstance();                                  
    
    int ssoTokenExpiry = config.getInternalSessionTokenExpiry();
    // The configured expiry is in seconds. The 1000L keeps the product in long arithmetic; for
    // example, 3600 gives now + 3,600,000 ms.
    long validUntil = System.currentTimeMillis() + ssoTokenExpiry * 1000L;                        
    
    String cookieToken = tokenParser.encode(login, validUntil);
    // Only the response cookie is set here. The next request carrying it goes through the cookie
    // constructor, which asserts the user unless the session already caches the same value.
    resetCookie(request, response, tokenPath, cookieToken);            
  }
  
  
  /**
   * Static utility method to confirm if a valid cookie exists in a provided HTTP request.
   * 
   * @param request the servlet request
   * @return true if a valid, unexpired session cookie is present
   * @throws BISecurityException
   */
  public static boolean isValidCookieAvailable(HttpServletRequest request)
          throws BISecurityException
  {
    boolean validCookie = false;

    Cookie sessionCookie = HTTPUtils.getCookie(request, BISessionToken.BI_SESSION_ID_COOKIE_NAME);

    // The format check runs before decode, so a missing or malformed cookie yields false.
    if (sessionCookie != null && SessionTokenParser.isValid(sessionCookie.getValue()))
    {
       SessionTokenParser parser = new SessionTokenParser();
       SessionTokenParser.ParsedToken parsedToken = parser.decode(sessionCookie.getValue());
       validCookie = !parsedToken.isExpired();
    }
    
    return validCookie;
  }
  
  
  /**
   * Static utility method to obtain access to the username a valid cookie, if available,
   * in a provided HTTP request.
   * 
   * @param request the servlet request
   * @return the username, or null if no valid cookie is present
   * @throws BISecurityException
   */
  public static String getUsernameFromCookie(HttpServletRequest request)
          throws BISecurityException
  {
    String username = null;

    Cookie sessionCookie = HTTPUtils.getCookie(request, BISessionToken.BI_SESSION_ID_COOKIE_NAME);
    
    _log.info("Session cookie not found");

    if (sessionCookie != null && SessionTokenParser.isValid(sessionCookie.getValue()))
    {
       SessionTokenParser parser = new SessionTokenParser();
       SessionTokenParser.ParsedToken parsedToken = parser.decode(sessionCookie.getValue());
       if (!parsedToken.isExpired())
       {
         username = parsedToken.getValue();
       }
    } else {
       _log.info("Session cookie either not found or invalid");
    }
    
    return username;
  }
         
  public BISubject getUser()
  {
    return _user;
  }

  @Override
  public String toString()
  {
    return m_sToken;
  }
  
  /**
   * Returns null when there is no well-formed, unexpired cookie. Otherwise it asserts the user without
   * writing anything to the session.
   */
  public static BISubject getUserSubject(BIHttpServletRequest httpRequest, BISecurityContext securityContext) throws BISecurityException
  {
    String username = getUsernameFromCookie(httpRequest);
    boolean loginUserProfileMust = getProfileParameter(httpRequest);
    
    BISubject subject = null;
    
    if (username != null) {
        subject = getUserSubject(securityContext, username, loginUserProfileMust);
    }
    
    return subject;
  } 
  
  /**
   * Creates a BISubject object based on the username obtained, asserting the
   * user within a single privileged block.
   * 
   * @param username
   * @return
   */
  private static BISubject getUserSubject(BISecurityContext securityContext, String username, boolean loginUserProfileMust) throws BISecurityException
  {      
      // Runs inside doPrivileged, so the assertion is checked against this code's permissions
      // rather than the callers' on the stack.
      PrivilegedExceptionAction<BISubject> assertAction = () -> {
          Centaurus centaurus = CentaurusFactory.getLocalCentaurus(securityContext);
          BISubject subject = centaurus.assertUser(username, null, loginUserProfileMust);
          return subject;
      };
      try {
          return AccessController.doPrivileged(assertAction);
      } catch (PrivilegedActionException ex) {
          _log.warning("User assertion failed: " + ex.getCause());
          // Only checked exceptions arrive wrapped here; runtime exceptions leave doPrivileged
          // directly. BISecurityException is unwrapped to keep the declared type.
          Throwable cause = ex.getCause();
          if (cause instanceof BISecurityException) {
              throw (BISecurityException) cause;
          } else {
              throw new RuntimeException(ex.getCause());
          }
      }      
  }  
  
  /**
   * Retrieves the BISubject for the given user.
   *
   * @param username User id.
   */
  private void assertUser(BISecurityContext securityContext, 
                          String username,
                          boolean loginUserProfileMust) throws BISecurityException 
  { 
    _user = BISessionToken.getUserSubject(securityContext, username, loginUserProfileMust);
  }
  
  /**
   * Compares the cached session token cookie value with the value contained in the http request.
   * 
   * If not a match, force re-creation of BISubject.
   * 
   */
  private boolean cachedSessionTokenValid(HttpSession session)
  {
      // False when nothing is cached or the values differ, including when m_sToken is null.
      boolean valid = false;
      
      String cachedSessionToken = (String) session.getAttribute(SecurityAttribute.SESSION_TOKEN.value());
      if (cachedSessionToken != null && cachedSessionToken.equals(m_sToken)) {
          valid = true;
      }
      
      return valid;
  }

  
  /**
   * Returns the login-user-profile-must request attribute, defaulting to true when absent.
   * 
   * @param request
   * @return
   */
  private static boolean getProfileParameter(HttpServletRequest request)
  {
      // The attribute must be a Boolean when present.
      Boolean loginUserProfileMust = (Boolean)request.getAttribute(SecurityAttribute.LOGIN_USER_PROFILE_MUST.value());
      if (loginUserProfileMust == null)
      {
          loginUserProfileMust = Boolean.TRUE;
      }
      return loginUserProfileMust;
  }
  
  /**
   * With SSO enabled the result is "/". Otherwise it is the first segment: "/analytics/x" and
   * "analytics" both give "/analytics", and "/" gives "/".
   */
  public static String getCookiePath(String appContextPath)
  {
    String cookiePath = null;
    
    SecurityConfiguration config = SecurityConfigurationFactory.getSecurityConfigurationInstance();
    boolean ssoEnabled = config.isSSOEnabled();
    
    // Cookie path is "/" if SSO is enabled, so the cookie is valid across web
    // applications within the same domain; otherwise it is the context root.
    if(ssoEnabled)
    {        
      cookiePath = "/";
    }
    else
    {
      String contextRoot = appContextPath;
      if (appContextPath.startsWith("/")) {
          contextRoot = appContextPath.substring(1);
      }
      String pathParts[] = contextRoot.split("/");
      
      cookiePath = "/" + pathParts[0];
    }
    
    return cookiePath;
  }
  
 
  /**
   * Construct and send the session token cookie.
   *
   * @param request the servlet request object
   * @param response the servlet response object
   * @param tokenPath the path used to derive the cookie path
   * @param cookieToken the encoded token value
   */
  private void resetCookie(HttpServletRequest request, 
                           HttpServletResponse response, 
                           String tokenPath,
                           String cookieToken)
  {
    Cookie cookie = new Cookie(BI_SESSION_ID_COOKIE_NAME, cookieToken);

    String cookiePath = getCookiePath(tokenPath);
    cookie.setPath(cookiePath);
    // HttpOnly keeps the token away from page scripts. Secure is set only for HTTPS requests, so
    // plain-HTTP deployments still get the cookie. No max age is set, and expiry is carried by the
    // validUntil inside the token.
    cookie.setHttpOnly(true);
    if (request.isSecure()) {
        cookie.setSecure(true);
    } 
    response.addCookie(cookie);
  }  
  
  
  /**
   * True when there is no session, no subject or no stored validity time. A time equal to now
   * counts as expired, matching the constructor's >= check.
   */
  public boolean isExpired(HttpSession session) throws BISecurityException
  {
    if (session != null && _user != null)
    {
        Long timeout = (Long)session.getAttribute(SecurityAttribute.SUBJECT_VALID_UNTIL_TIME.value());
        if (timeout != null)
        {
            return (timeout <= System.currentTimeMillis());
        }
    } 
    _log.fine("BI Subject session has expired");
    return true;
  }  
}
