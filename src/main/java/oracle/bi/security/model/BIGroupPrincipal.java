/*
 * Principal for a group that exposes its group name and a JSON form.
 */
package oracle.bi.security.model;

import java.security.Principal;

import oracle.bi.security.model.json.JSONable;

public interface BIGroupPrincipal extends JSONable, Principal {
  
  public String getGroupName();
 
}
