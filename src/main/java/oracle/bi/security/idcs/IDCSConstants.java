/*
 * Holds shared string constants for IDCS: configuration property names, a token scope value, a
 * reference key, and the credential map and key names.
 */
package oracle.bi.security.idcs;

public class IDCSConstants {

  public static final String HOST = "host";
  public static final String PORT = "port";
  public static final String CLIENT_TENANT = "clientTenant";
  public static final String PERMANENT_SERVICE_URI = "permanentServiceUri";
  public static final String TOKEN_ISSUER_URL = "tokenIssuerUrl";
  /**
   * Unlike the property-name keys above, this is a literal scope value.
   */
  public static final String TOKEN_SCOPE_VALUE = "urn:opc:resource:consumer::all";
  
  public static final String IDCS_REFERENCE_KEY = "IDCS";
  public static final String CLIENT_CRED_MAP = "oracle.bi.enterprise";
  public static final String CLIENT_CRED_KEY = "idcs.client";
  
}
