package oracle.bi.security.model;

import oracle.bi.security.model.json.JSONable;

/**
 * High-level interface for ValueObjects which map to Identity Assets.
 *
 * e.g., User, Group, AppRole, Certificate, etc.
 */
public interface BIEntry extends JSONable {
  public String getName();

  public String getDescription();
  
  public String getDisplayName();    
  
  /**
   * Compare two BIEntries by name
   */
   static public int compareByName(BIEntry principalOne, BIEntry principalTwo) {      
     // Throws NullPointerException if either entry or its name is null. Ordering is case-sensitive
     // String order.
     return principalOne.getName().compareTo(principalTwo.getName());      
   }
   
}
