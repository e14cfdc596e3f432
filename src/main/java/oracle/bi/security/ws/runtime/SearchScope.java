package oracle.bi.security.ws.runtime;

/**
 * This enum defines the search scope types supported by this service.
 * It corresponds to the SearchScope type defined by the securityservice.wsdl.
 */
public enum SearchScope {
   USERS,
   ROLES,
   BOTH;

   /******************************************************************
    * Get the search scope type corresponding to 'value'.
    *
    * @param value     The string value of a search scope type, eg 'USERS'.
    * @return          The search scope type corresponding to the input
    *                  parameter, or null if no search scope type corresponds
    *                  to 'value'.
    */
   static SearchScope getScopeFromString(String value)
   {
      // Compares against the constant names, so matching is exact and case-sensitive. Null or
      // unknown input gives null.
      SearchScope result = null;
      if (USERS.toString().equals(value)) {
         result = USERS;
      } else if (ROLES.toString().equals(value)) {
         result = ROLES;
      } else if (BOTH.toString().equals(value)) {
         result = BOTH;
      }
      return result;
   }
}
