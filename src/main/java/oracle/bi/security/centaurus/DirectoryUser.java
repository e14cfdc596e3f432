package oracle.bi.security.centaurus;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * This is a convenience class to encapsulate the various attributes associated with a {@link DirectoryUser}.
 * Note that, when creating a directory user entry, the username, firstname and lastname attributes are mandatory
 * inputs.
 * 
 * @see DirectoryService#createUser(DirectoryUser)
 */
@Deprecated
public class DirectoryUser {
  
  private final String userName;
  private final String firstName;
  private final String lastName;
  private final Map<OptionalAttributes, String> optionalAttributes = new HashMap<OptionalAttributes, String>();
  
  public enum OptionalAttributes {
    DISPLAYNAME, 
    DESCRIPTION,
    MAIL,
    TITLE
  }

  /**
   * Creates a new user object. Sets all passed attribute values.
   * 
   * @param userName must not be null or blank
   * @param firstName must not be null or blank
   * @param lastName must not be null or blank
   * @param optionalAttributes map containing the optional attribute values
   * @throws DirectoryException in case any one of the above is null or blank
   */
  public DirectoryUser(String userName, String firstName, String lastName, Map<OptionalAttributes, String> optionalAttributes) throws DirectoryException {
    // Checked in the order userName, firstName, lastName. Only the first invalid one is reported,
    // and only null or zero-length values are rejected.
    if (userName==null || userName.isEmpty()) throw new DirectoryException("Invalid userName attribute for directory user");
    if (firstName==null || firstName.isEmpty()) throw new DirectoryException("Invalid firstName attribute for directory user");
    if (lastName==null || lastName.isEmpty()) throw new DirectoryException("Invalid lastName attribute for directory user");
    
    this.userName = userName;
    this.firstName = firstName;
    this.lastName = lastName;
    
    // A null or empty map leaves the optional attributes empty.
    if (optionalAttributes != null && !optionalAttributes.isEmpty()) {
      setOptionalAttributes(optionalAttributes);
    }
  }
  

  private void setOptionalAttributes(Map<OptionalAttributes, String> values) throws DirectoryException {
    // Copies the entries, so later changes to the caller's map do not reach this user. Null values
    // are kept.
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

  public String getUserName() {
    return userName;
  }

  public String getFirstName() {
    return firstName;
  }

  public String getLastName() {
    return lastName;
  }
  
}
