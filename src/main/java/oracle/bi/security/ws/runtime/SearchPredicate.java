package oracle.bi.security.ws.runtime;

import oracle.bi.security.model.BISearchAttribute;

/**
 * This enum defines the search predicate types supported by this service.
 * It corresponds to the SearchPredicate type defined by the securityservice.wsdl.
 */
public enum SearchPredicate {
   /**
    * Constants are matched by their exact names in getPredicateFromString.
    */
   GUID,
   NAME,
   NAME_PATTERN;

   /******************************************************************
    * Get the search predicate corresponding to 'value'.
    *
    * @param value     The string value of a search predicate, eg 'NAME'.
    * @return          The search predicate corresponding to the input parameter,
    *                  or null if no search predicate corresponds to 'value'.
    */
   static SearchPredicate getPredicateFromString(String value)
   {
      // Matching is exact and case-sensitive. Null or any unlisted string gives null rather than
      // an exception, so callers must handle null.
      SearchPredicate result = null;
      if ("NAME".equals(value)) {
         result = NAME;
      } else if ("NAME_PATTERN".equals(value)) {
         result = NAME_PATTERN;
      } else if ("GUID".equals(value)) {
         result = GUID;
      }
      return result;
   }

   /******************************************************************
    * Get the implementation search attribute of this enum.
    *
    * @return          The implementation search attribute corresponding to
    *                  this enum.
    */
   BISearchAttribute toSearchAttribute()
   {
      // Each constant has its own branch. The result is null only if a constant is added without a
      // matching branch here.
      BISearchAttribute result = null;
      if (this.equals(NAME)) {
         result = BISearchAttribute.NAME;
      } else if (this.equals(NAME_PATTERN)) {
         result = BISearchAttribute.NAME_PATTERN;
      } else if (this.equals(GUID)) {
         result = BISearchAttribute.NAME;
      }
      return result;
   }
}
