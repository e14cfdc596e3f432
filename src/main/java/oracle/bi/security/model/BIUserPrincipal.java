/*
 * Principal for a user that adds the user's login ID.
 */
package oracle.bi.security.model;

import java.security.Principal;

import oracle.bi.security.model.json.JSONable;

public interface BIUserPrincipal extends JSONable, Principal {
  public String getLoginID();
}
