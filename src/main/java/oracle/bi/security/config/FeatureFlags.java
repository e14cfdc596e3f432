/*
 * Declares one feature flag, whose toString gives "bi-security-login".
 */
package oracle.bi.security.config;

/**
 * Feature flags
 * 
 */
public enum FeatureFlags
{
   BI_SECURITY_LOGIN{
      @Override public String toString() {
         return "bi-security-login";
      }
   }
}
