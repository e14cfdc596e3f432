/*
 * Carries login preferences (language, accessibility mode and service instance key) from the login
 * response to later requests, and copies the subject's security data into the HTTP session.
 * encodeParameters builds the ORA_BI_SESSPARAM cookie value and readFromCookie reverses it.
 * updateSessionWithPrefsFromCookie stores the parsed Parameters in an existing session, and
 * updateRequestWithPrefs then copies them to request attributes, so the cookie must reach the
 * server and a session must exist first. The instance key is encrypted inside the cookie, while
 * language and mode are only URL-encoded; helper failures are logged and turned into null.
 */
package oracle.bi.security.login;

import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Base64;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import oracle.bi.security.filter.BIHttpServletRequest;
import oracle.bi.security.filter.SecurityAttribute;
import oracle.bi.security.model.BISubject;
import oracle.bi.security.model.basic.BISecurityModelUtils;
import oracle.bi.security.system.SystemUser;
import oracle.bi.util.BISecurityCompressionUtils;
import oracle.bi.util.http.HTTPUtils;

/**
 * Utilities to manage the session preferences.
 * 
 */
public class SessionPreferences
{
  private final static Logger _logger = Logger.getLogger(SessionPreferences.class.getName());

  /**
   * Shared with LoginServlet, which sets the cookie, and SessionTokenFactory, which clears it.
   */
  public static final String LOGIN_PARAM_DATA_COOKIE_NAME = "ORA_BI_SESSPARAM";

  /**
   * Version tag passed to each JSON builder for the session's roles, permissions and groups.
   */
  public static final String  SESSION_PARAM_VERSION = "V1";

  /**
   * The toString overrides supply the short keys written into and matched out of the cookie text.
   * Renaming a constant leaves the format unchanged, but editing a returned string breaks cookies
   * already issued.
   */
  public static enum LOGIN_PARAM_DATA
  {
    LOGIN_PARAM_LANGUAGE_NAME {
      @Override
      public String toString(){ return "LANG"; }
    },
    LOGIN_PARAM_ACCESSIBILITY_MODE_NAME{
      @Override
      public String toString(){ return "ACC"; }
    },
    LOGIN_PARAM_SI_KEY {
      @Override
      public String toString(){ return "SIKEY"; }
    }
  }

  private SessionPreferences()
  {
    super();
  }

  /**
   * Stored as a session attribute; Serializable lets a container persist or replicate the session.
   * A field stays null when the cookie lacks its key.
   */
  public static class Parameters implements Serializable
  {
    private static final long serialVersionUID = 5926335161598144597L;

    private String m_sLanguage;
    private String m_sAccessible;
    private String m_siKey;

    public String getLanguage()
    { return m_sLanguage; }

    public String getAccessibility()
    { return m_sAccessible; }

    public String getSIKey()
    {
      return m_siKey;
    }

    public void setLanguage(String sLang)
    { m_sLanguage = sLang; }

    public void setAccessibility(String sAcc)
    { m_sAccessible = sAcc; }

    public void setSIKey(String key)
    {
      m_siKey = key;
    }
  }


  /**
   * Encode language, accessibility and si key.
   *
   * @param language
   * @param accMode
   * @param siKey
   * @return
   */
  public static String  encodeParameters(String language, String accMode, String siKey)
  {
    // Builds "LANG=<url-encoded>&ACC=<url-encoded>&SIKEY=<encrypted>". For example, language "en"
    // and mode "false" give "LANG=en&ACC=false&SIKEY=..." before the base64 step.
    StringBuilder paramData = new StringBuilder();
    paramData.append(LOGIN_PARAM_DATA.LOGIN_PARAM_LANGUAGE_NAME);
    paramData.append("=");
    paramData.append(urlEncode(language));
    paramData.append("&");
    paramData.append(LOGIN_PARAM_DATA.LOGIN_PARAM_ACCESSIBILITY_MODE_NAME);
    paramData.append("=");
    paramData.append(urlEncode(accMode));
    paramData.append("&");
    paramData.append(LOGIN_PARAM_DATA.LOGIN_PARAM_SI_KEY);
    paramData.append("=");
    paramData.append(encrypt(siKey));
    // The URL-safe alphabet avoids '+' and '/', and readFromCookie must use the matching URL
    // decoder.
    Base64.Encoder encoder = Base64.getUrlEncoder();
    try {
      return encoder.encodeToString(paramData.toString().getBytes("utf-8"));
    } catch (UnsupportedEncodingException e) {
      _logger.log(Level.SEVERE, "Could not encode the session preferences", e);
      return null;
    }
  }


  /**
   * Decode the session parameters cookie and return the outcome as parameters.
   *
   * @param request
   * @return
   */
  private static Parameters readFromCookie ( HttpServletRequest request)
  {
    Cookie loginParamsCookie = HTTPUtils.getCookie(request, LOGIN_PARAM_DATA_COOKIE_NAME);
    if (loginParamsCookie == null)
    {
      return null;
    }
    String query = loginParamsCookie.getValue();
    if (query == null)
    {
      return null;
    }
    String decodedQuery;
    try {
      // Must stay the URL-safe decoder to match encodeParameters.
      Base64.Decoder decoder = Base64.getUrlDecoder();
      decodedQuery = new String(decoder.decode(query), "utf-8");
    } catch (UnsupportedEncodingException e) {
      _logger.log(Level.SEVERE, "Coud not read login params", e);
      return null;
    }
    // Each pair is split on '='. Pairs without a value are skipped, unknown keys are ignored, and
    // a repeated key overwrites the earlier one.
    String[] params = decodedQuery.split("&");
    Parameters p = new Parameters();
    for(String param : params)
    {
   	  String[] nv = param.split("=");
      if(nv.length > 1) {
	      if(nv[0] != null && nv[0].equals(LOGIN_PARAM_DATA.LOGIN_PARAM_LANGUAGE_NAME.toString())) 
	    	  p.setLanguage(urlDecode(nv[1]));
	      else if(nv[0] != null && nv[0].equals(LOGIN_PARAM_DATA.LOGIN_PARAM_ACCESSIBILITY_MODE_NAME.toString()))
	    	  p.setAccessibility(urlDecode(nv[1]));
	      else if (nv[0] != null && nv[0].equals(LOGIN_PARAM_DATA.LOGIN_PARAM_SI_KEY.toString())){
	        // A key that cannot be decrypted leaves the SI key null instead of failing the whole
	        // read.
	        p.setSIKey(decrypt(nv[1]));
	      }
      }
    }
    return p;
  }

  private static String urlDecode(String val)
  {
    try {
      return URLDecoder.decode(val, "utf-8");
    } catch (UnsupportedEncodingException e) {
      _logger.log(Level.SEVERE, "Coud not read login params", e);
      return null;
    }
  }


  private static String urlEncode(String val)
  {
    try {
      return URLEncoder.encode(val, "utf-8");
    } catch (UnsupportedEncodingException e) {
      _logger.log(Level.SEVERE, "Coud not read login params", e);
      return null;
    }
  }

  /**
   * Catches every exception, logs it and returns null; encrypt below does the same.
   */
  private static String decrypt(String val)
  {
    try {
      return SystemUser.getInstance().decryptWithSystemUserToken(val);
    }
    catch (Exception e) {
      _logger.log(Level.SEVERE, "Coud not read login params", e);
      return null;
    }
  }

  private static String encrypt(String val)
  {
    try {
      return SystemUser.getInstance().encryptWithSystemUserToken(val);
    }
    catch (Exception e) {
      _logger.log(Level.SEVERE, "Coud not read login params", e);
      return null;
    }
  }

  /**
   * Read the session preferences from the session and update the request
   * with any session preferences.
   *
   * @param httpRequest
   */
  public static void updateRequestWithPrefs(BIHttpServletRequest httpRequest)
  {
    // getSession(false) never creates a session, so a request without one gets no attributes.
    HttpSession session = httpRequest.getSession(false);
    if ( session != null) {
      Parameters p = (Parameters)session.getAttribute(SecurityAttribute.LOGIN_PARAMS_SESS.value());
      if ( p != null) {
        // Only non-null values are copied, so an attribute already on the request is not
        // overwritten with null.
        if ( p.getAccessibility() != null )
        {
          httpRequest.setAttribute(SecurityAttribute.LOGIN_PARAM_SESS_ACCESSIBILITY.value(), p.getAccessibility());
        }
        if ( p.getLanguage() != null ) 
        {
          httpRequest.setAttribute(SecurityAttribute.LOGIN_PARAM_SESS_LANG.value(), p.getLanguage());
        }
        if(p.getSIKey() != null){
          httpRequest.setAttribute(SecurityAttribute.SERVICE_INSTANCE_KEY.value(), p.getSIKey());
        }
      }
    }
  }

  /**
   * Read the session params cookie and populate the session. This would be
   * called after the cookie is set.
   * 
   * @param request
   */
  public static void updateSessionWithPrefsFromCookie(HttpServletRequest request)
  {
    // The cookie is parsed even when no session exists; the result is then dropped.
    Parameters p = readFromCookie(request);
    HttpSession session = request.getSession(false); 
    if ((p != null) && (session != null))
    {

      session.setAttribute(SecurityAttribute.LOGIN_PARAMS_SESS.value(), p);
    }
  }

  /**
   * Writes out to the session the all the applicable app roles, permissions and groups.
   * 
   * @param request
   */
  public static void updateSessionWithPolicyStoreParams(HttpServletRequest request)
  {

    HttpSession session = request.getSession(false);
    if ( session != null)
    {
      BISubject subject = (BISubject)session.getAttribute(SecurityAttribute.SUBJECT.value());
      if ( subject != null ) {
        // Each list is serialized to JSON with the same version tag.
        String appRoleList = BISecurityModelUtils.getAppRolesAsJson(subject, SESSION_PARAM_VERSION);
        _logger.log(Level.FINE, "App Roles: " + appRoleList );

        String permissionList = BISecurityModelUtils.getPermissionsAsJson(subject, SESSION_PARAM_VERSION);
        _logger.log(Level.FINE, "Permissions: " + permissionList);

        String groupList = BISecurityModelUtils.getGroupsAsJson(subject, SESSION_PARAM_VERSION);
        _logger.log(Level.FINE, "Groups: " + groupList);

        // App roles are stored three ways: plain JSON, compressed then base64, and base64 of
        // UTF-8. Permissions get plain and base64 forms, groups only base64. The plain strings are
        // set first, so they remain if a later step fails.
        try {
          // Un-comppressed
          session.setAttribute(SecurityAttribute.BI_APP_ROLES.value(), appRoleList);
          session.setAttribute(SecurityAttribute.BI_PERMISSIONS.value(), permissionList);

          // Compressed and encoded in base 64
          byte[] appRoleListCompressed = BISecurityCompressionUtils.compress(appRoleList);
          Base64.Encoder encoder = Base64.getEncoder();
          byte[] appRoleListEncoded = encoder.encode(appRoleListCompressed);
          // Attribute names are the base name plus ".compressed" or ".encoded", and readers must
          // build the same names.
          session.setAttribute(SecurityAttribute.BI_APP_ROLES.value() + ".compressed", appRoleListEncoded);

          // Encoded in base 64
          byte[] appRolesEncoded = encoder.encode(appRoleList.getBytes("UTF-8"));
          session.setAttribute(SecurityAttribute.BI_APP_ROLES.value() + ".encoded", appRolesEncoded);

          byte[] permissionListEncoded = encoder.encode(permissionList.getBytes("UTF-8"));
          session.setAttribute(SecurityAttribute.BI_PERMISSIONS.value() + ".encoded", permissionListEncoded);

          byte[] groupListEncoded = encoder.encode(groupList.getBytes("UTF-8"));
          session.setAttribute(SecurityAttribute.BI_GROUPS.value() + ".encoded", groupListEncoded);


        }
        catch (IOException e) {
          // Only the exception's text reaches the log, not its stack trace.
          _logger.log(Level.SEVERE, "BISecurityCompressionUtils failed with exception " + e);
        }
      }
    }
  }


  /**
   * Retrieves the Service Instance Key
   *
   * @param request
   */
  public static String getSIKeyFromCookie(HttpServletRequest request)
  {
    // Stays null when the cookie is missing or its key could not be decrypted.
    String siKey = null;
    Parameters p = readFromCookie(request);
    if(p != null){
      siKey = p.getSIKey();
    }
    return siKey;
  }

}
