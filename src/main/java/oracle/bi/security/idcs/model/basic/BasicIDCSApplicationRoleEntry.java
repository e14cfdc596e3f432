/*
 * Represents an IDCS application role entry as a BasicEntry. It reuses the parent's name, display
 * name, description and JSON parsing, and only adds a type marker when serialising to JSON.
 */
package oracle.bi.security.idcs.model.basic;

import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;

import oracle.bi.security.idcs.model.IDCSApplicationRoleEntry;
import oracle.bi.security.model.basic.BasicEntry;
import oracle.bi.security.model.json.InvalidJSONException;
import oracle.bi.security.policy.BIPolicyStore;

/**
 * 
 * A default instance of a BIEntry
 *
 */
public class BasicIDCSApplicationRoleEntry extends BasicEntry implements IDCSApplicationRoleEntry{


  public BasicIDCSApplicationRoleEntry(String name) {
    super(name);
  }

  public BasicIDCSApplicationRoleEntry(String name, String displayName, String description) {
    super(name, displayName, description);
  }

  /**
   * All parsing is left to BasicEntry, so any InvalidJSONException comes from the parent.
   */
  public BasicIDCSApplicationRoleEntry(JsonObject json) throws InvalidJSONException {
    super(json);
  }

  @Override
  public JsonObjectBuilder toJSONObject() {
    JsonObjectBuilder builder = super.toJSONObject();
    
    // Added after the inherited properties, this marks the output with the IDCSAppRoleEntry member
    // type so it can be told apart from other entry kinds.
    addJsonPropertyToBuilder("type", BIPolicyStore.MemberType.IDCSAppRoleEntry.toString(), builder);

    return builder;
  }

  
  
}
