package oracle.bi.security.model;

import oracle.bi.security.model.json.JSONable;

/**
 * Simple Permission Principal data structure.
 */
public interface BIPermissionPrincipal extends JSONable {
	  /**
	   * Return resource name
	   */	  
	   public String getResourceName();
	 
	  
	  /**
	   * Return resource type
	   */
	   public String getResourceType();
	  
	  /**
	  * Return actions
	  */
	   public String getActions();
}
