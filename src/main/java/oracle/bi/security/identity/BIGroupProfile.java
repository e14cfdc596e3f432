package oracle.bi.security.identity;

import oracle.bi.security.model.json.JSONable;

/**
 * Represents a BI Group Identity Profile
 *
 */
public interface BIGroupProfile  extends JSONable{

  /**
   * Retrieve the display name of the group, if it is available.
   * Can return null or empty String
   *  
   */  
  String getDisplayName();
  
  /**
   * Retrieve the description of the group, if it is available.
   * Can return null or empty String
   *  
   */  
  String getDescription();
  
  
  /**
   * Retrieve the ID of the Identity Domain to which the group
   * belongs to, in the case that it is a federated Identity Store 
   * and multiple Identity Domains are supported (e.g Oracle Identity Cloud Stores.
   * 
   * Can be null
   *  
   */  
  String getIdentityDomainGUID();
  
  
 /**
  * Retrieve the Display Name of the Identity Domain to which the group
  * belongs to, in the case that it is a federated Identity Store 
  * and multiple Identity Domains are supported.
  * 
  * Can be null
  *  
  */  
  String getIdentityDomainName();

  /**
   * Retrieve the Unique Name of the group
   *  
   */  
  String getUniqueName();
}
