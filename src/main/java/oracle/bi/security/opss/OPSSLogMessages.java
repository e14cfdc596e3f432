/*
 * Constants for OPSS log message IDs. Each value is a key in OPSSLogMessageBundle, which holds the
 * message text that the ID selects.
 */
package oracle.bi.security.opss;

public class OPSSLogMessages {
  public static final String DEFAULT_CONTEXT_ERROR = "OBI-SEC-OPSS-00001";
  
  public static final String APPLICATION_POLICY_ERROR = "OBI-SEC-OPSS-00010";
  
  public static final String APPLICATION_POLICY_MISSING = "OBI-SEC-OPSS-00011"; 
  
  public static final String APPLICATION_POLICY_ACCESS_CONTROL_ERROR = "OBI-SEC-OPSS-00012";
  
  public static final String APPLICATION_POLICY_LIFECYCLE_CREATION_ERROR = "OBI-SEC-OPSS-00020";
  
}
