package oracle.bi.security.ws;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

import oracle.bi.security.model.BISubject;
import oracle.bi.security.model.BIUserEntry;

/**
 * The BIUser class
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BIUser", propOrder =
{
    "description",
    "displayName",
    "properties"
})
@XmlSeeAlso(
{
    // Lets JAXB bind BIAuthenticatedUser where a BIUser is declared.
    BIAuthenticatedUser.class
})
public class BIUser extends BIPrincipal
{
  /** The description */
  @XmlElement(required = true, nillable = true)
  protected String description;
  
  /** The display name */
  @XmlElement(required = true, nillable = true)
  protected String displayName;

  /** The properties */
  @XmlElement(nillable = true)
  protected List<BIProperty> properties;

  /**
   * Default constructor
   */
  public BIUser()
  {
    // For JAXB; properties stays null until read.
    super();
  }

  /**
   * Constructor specifying user name, display name, description and properties.
   * 
   * @param name
   * @param displayName
   * @param description
   * @param properties
   */
  public BIUser(String name, String displayName, String description, List<BIProperty> properties)
  {
    super(name);
    setDisplayName(displayName);
    setDescription(description);
    // Keeps the caller's list, not a copy. A null list is replaced on the first getProperties
    // call.
    setProperties(properties);
  }
  
  /**
   * Constructor specifying user name, display name and description.
   * 
   * @param name
   * @param displayName
   * @param description
   */
  public BIUser(String name, String displayName, String description)
  {
    super(name);
    setDisplayName(displayName);
    setDescription(description);
    // Starts with an empty, not null, property list.
    properties = new ArrayList<BIProperty>();
  }
  
  /**
   * Constructs a user from BIUserEntry.
   * 
   * @param user
   */
  public BIUser(BIUserEntry user)
  {
    // Name and GUID come from the entry name.
    super(user);
    setDisplayName(user.getDisplayName());
    setDescription(user.getDescription());

    // Initializing BI properties
    properties = new ArrayList<BIProperty>();

    Map<String, String> userProperties = user.getProperties();
    if (userProperties != null)
    {
      // One single-valued BIProperty per entry, in the map's iteration order. A null map leaves
      // the list empty.
      userProperties.forEach( (name, value) -> properties.add(new BIProperty(name, value)));
    }
  }
  
  /**
   * Constructs a user from BISubject.
   * 
   * @param subject
   */
  protected BIUser(BISubject subject)
  {
    // Protected for BIAuthenticatedUser. properties is not filled here and stays null until read.
    super(subject);
    setDisplayName(subject.getProperty("displayname"));
    setDescription(subject.getProperty("description"));
  }

  /**
   * Gets the value of the description property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getDescription()
  {
    return description;
  }

  /**
   * Sets the value of the description property.
   * 
   * @param value
   *          allowed object is {@link String }
   * 
   */
  public void setDescription(String value)
  {
    this.description = value;
  }
  
  /**
   * Gets user's display name.
   * 
   * @return String
   */
  public String getDisplayName()
  {
    return displayName;
  }
  
  /**
   * Sets user's display name.
   * 
   * @param value
   */
  public void setDisplayName(String value)
  {
    this.displayName = value;
  }
  
  /**
   * Gets the list of BIProperty objects. This is a "live" list, objects can be added to or deleted from the list.
   * 
   * @return properties
   */
  public List<BIProperty> getProperties()
  {
    // Never returns null; returns the field itself.
    if (properties == null)
    {
      properties = new ArrayList<BIProperty>();
    }
    return properties;
  }
  
  /**
   * Sets a list of BIProperty object
   * 
   * @param properties
   */
  private void setProperties(List<BIProperty> properties)
  {
    this.properties = properties;
  }
  
}
