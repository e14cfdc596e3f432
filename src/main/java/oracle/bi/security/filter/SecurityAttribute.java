package oracle.bi.security.filter;

/**
 * Defines the security related attributes associated with an HttpServletRequest by the security
 * filter.
 */
public enum SecurityAttribute {

  /**
   * Private attribute containing the BISubject that will be passed to the next item in the filter
   * chain.
   */
  SUBJECT("oracle.bi.security.subject"),

  /**
   * Holds the identity token of the current user. Use this attribute to obtain the current
   * user's identity data.
   */
  SUBJECT_TOKEN("oracle.bi.security.subject.token"),

  /**
   * Session token. {@link #SUBJECT_TOKEN} is read-only. It's expected that {@link #SUBJECT_TOKEN}
   * is mapped to {@link #SESSION_TOKEN}.
   */
  SESSION_TOKEN("oracle.bi.security.session.token"),

  /**
   * Expiry time in milliseconds, -1 if it never expires.
   */
  SUBJECT_VALID_UNTIL_TIME("oracle.bi.security.subject.token.expiryTime"),

  /**
   * The BISecurityContext instance associated with the current request.
   */
  SECURITY_CONTEXT("oracle.bi.security.context"),

  /**
   * The service instance key for the current request.
   */
  SERVICE_INSTANCE_KEY("oracle.bi.security.context.serviceInstanceKey"),

  /**
   * Indicates whether the current call should take the locale settings from the request or use the
   * users settings.
   */
  LOGIN_PARAM_SESS_LANG("oracle.bi.security.request.lang"),

  /**
   * Indicates whether the current call should turn on accessibility.
   */
  LOGIN_PARAM_SESS_ACCESSIBILITY("oracle.bi.security.request.accessibility"),

  /**
   * Session Param
   */
  LOGIN_PARAMS_SESS("oracle.bi.security.session.preferences"),

  /**
   * Session Param
   */
  LOGIN_USER_PROFILE_MUST("oracle.bi.security.userprofile.lookup.must"),

  /**
   * Attribute containing a list of String containing the BI Application Roles associated with the
   * current Subject
   */
  BI_APP_ROLES("oracle.bi.security.approles"),

  /**
   * Attribute containing a list of String containing the permissions associated with the current
   * Subject
   */
  BI_PERMISSIONS("oracle.bi.security.permissions"),

  /**
   * Attribute containing a list of String containing the groups associated with the current Subject
   */
  BI_GROUPS("oracle.bi.security.groups"),

  /**
   * Attribute containing the user profile associated with the current Authn subject
   */
  USER_PROFILE("oracle.bi.security.userProfile");

  private final String value;

  private SecurityAttribute(String v) {
    value = v;
  }

  public String value() {
    return value;
  }

  public static SecurityAttribute fromValue(String v) {
    for (SecurityAttribute c : SecurityAttribute.values()) {
      if (c.value.equals(v)) {
        return c;
      }
    }
    throw new IllegalArgumentException(v);
  }
}
