package oracle.bi.security.ws;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import oracle.bi.security.model.BIGroupEntry;

/**
 * The BIGroup class
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BIGroup", propOrder =
{
    "description",
    "displayName",
    "properties"
})
public class BIGroup extends BIPrincipal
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
   * Constructs an empty BIGroup.
   * 
   */
  public BIGroup()
  {
    // For JAXB; properties stays null until getProperties is called.
    super();
  }

  /**
   * Constructs a BIGroup with name, display name, description and properties.
   * 
   * @param name
   * @param displayName
   * @param description
   * @param properties
   */
  public BIGroup(String name, String displayName, String description, List<BIProperty> properties)
  {
    // Name is set first, so the GUID is derived from it.
    super(name);
    setDisplayName(displayName);
    setDescription(description);
    // Keeps the caller's list itself, not a copy. A null list is replaced on the first
    // getProperties call.
    setProperties(properties);
  }
  
  /**
   * Constructs a BIGroup with name, display name and description.
   * 
   * @param name
   * @param displayName
   * @param description
   */
  public BIGroup(String name, String displayName, String description)
  {
    super(name);
    setDisplayName(displayName);
    setDescription(description);
    // Starts with an empty, not null, property list.
    properties = new ArrayList<BIProperty>();
  }
  
  /**
   * Constructs a BIGroup from BIGroupEntry.
   * 
   * @param group
   */
  public BIGroup(BIGroupEntry group)
  {
    // Name and GUID come from the entry name via BIPrincipal(BIEntry).
    super(group);
    setDisplayName(group.getDisplayName());
    setDescription(group.getDescription());

    // Initializing BI properties
    properties = new ArrayList<BIProperty>();

    Map<String, String> groupProperties = group.getGroupExtendedAttributes();
    if (groupProperties != null)
    {
      // One single-valued BIProperty per attribute, in the map's iteration order. A null map
      // leaves the list empty.
      groupProperties.forEach( (name, value) -> properties.add(new BIProperty(name, value)));
    }
  }

  /**
   * Gets the value of the description property.
   * 
   * @return String
   */
  public String getDescription()
  {
    return description;
  }

  /**
   * Sets the value of the description property.
   * 
   * @param value
   */
  public void setDescription(String value)
  {
    this.description = value;
  }
  
  /**
   * Gets group's display name.
   * 
   * @return String
   */
  public String getDisplayName()
  {
    return displayName;
  }
  
  /**
   * Sets group's display name.
   * 
   * @param value
   */
  public void setDisplayName(String value)
  {
    this.displayName = value;
  }

  /**
   * Gets the list of BIProperty objects. This is a "live" list, objects can be added to or deleted from the list
   * 
   * @return properties
   */
  public List<BIProperty> getProperties()
  {
    // Never returns null.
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
