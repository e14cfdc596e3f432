package oracle.bi.security.model;

import java.util.Map;

import oracle.bi.security.model.json.JSONable;

/**
 * A MemberEntry describes the relationship between two entities.
 * 
 * For example, a MemberEntry is used to describe the relationship between a user and a group.
 * 
 */
public interface BIMemberEntry extends JSONable {
  
  public BIEntry getMember();
  
  /**
   * These attributes describe the membership relationship, not the member entry itself.
   */
  public Map<String,String> getMembershipAttributes();
}
