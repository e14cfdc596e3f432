package oracle.bi.security.centaurus;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * This is a convenience class to encapsulate the various attributes associated with a {@link DirectoryGroup}.
 * Note that, when creating a directory group entry, the group name attribute is the only mandatory
 * input.
 * 
 * @see DirectoryService#createGroup(DirectoryGroup)
 *
 */
public class DirectoryGroup {
  
  private final String groupName;
  private final Map<OptionalAttributes, String> optionalAttributes = new HashMap<OptionalAttributes, String>();
  public enum OptionalAttributes {
    DISPLAYNAME, 
    DESCRIPTION 
  }
  
  /**
   * Creates a new group object. Sets all passed attribute values.
   * 
   * @param groupName must not be null or blank
   * @param optionalAttributes map containing the optional attribute values
   * @throws DirectoryException in case the groupName is null or blank
   */
  public DirectoryGroup(String groupName, Map<OptionalAttributes, String> optionalAttributes) throws DirectoryException {
    // Rejects only null and zero-length names. The check runs before any field is set.
    if (groupName == null || groupName.isEmpty()) throw new DirectoryException("Invalid groupName attribute for directory group");
    this.groupName = groupName;
    // A null or empty map leaves the optional attributes empty.
    if (optionalAttributes != null && !optionalAttributes.isEmpty()) setOptionalAttributes(optionalAttributes);
  }
  
  //sets validated optional attributes
  private void setOptionalAttributes(Map<OptionalAttributes, String> values) {
    // Copies the entries, so later changes to the caller's map do not reach this group. Null
    // values are kept.
    optionalAttributes.putAll(values);
  }
  
  /**
   * 
   * @return map containing the optionally set attribute values
   */
  public Map<OptionalAttributes, String> getOptionalAttributes() {
    // A read-only view, not a copy. Attempts to modify it throw UnsupportedOperationException.
    return Collections.unmodifiableMap(optionalAttributes);
  }

  public String getGroupName() {
    return groupName;
  }

}
