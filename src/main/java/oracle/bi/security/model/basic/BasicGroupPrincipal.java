package oracle.bi.security.model.basic;

import javax.json.Json;
import javax.json.JsonObjectBuilder;

import oracle.bi.security.model.BIGroupPrincipal;

/**
 * This class implements a Group Principal based on a named group.
 */
public class BasicGroupPrincipal implements BIGroupPrincipal
{
  /**
   * Serves as both the principal name and the group name, so setGroupName changes both.
   */
  private String groupName;

  /**
   * Instantiates a new basic group principal.
   *
   * @param groupName
   *          A String representing the group name
   */
  public BasicGroupPrincipal(String groupName)
  {
    this.groupName = groupName;
  }

  @Override
  public String getName()
  {
    return groupName;
  }

  @Override
  public String getGroupName()
  {
    return groupName;
  }

  public void setGroupName(String groupName)
  {
    this.groupName = groupName;
  }

  @Override
  public JsonObjectBuilder toJSONObject()
  {
    JsonObjectBuilder builder = Json.createObjectBuilder();
    // The key is "groupName". A null name throws NullPointerException on add.
    builder = builder.add("groupName", groupName);
    return builder;
  }
}
