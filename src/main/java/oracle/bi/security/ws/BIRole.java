package oracle.bi.security.ws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import oracle.bi.security.model.BIApplicationRoleEntry;
import oracle.bi.security.model.BIPrincipalTreeNode;

/**
 * The BIRole class
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BIRole", propOrder =
{
    "description",
    "displayName",
    "category"
})
public final class BIRole extends BIPrincipal
{
  /** The description */
  @XmlElement(required = true, nillable = true)
  protected String description;
  
  /** The display name */
  @XmlElement(required = true, nillable = true)
  protected String displayName;
  
  /** The BI Application Role category */
  @XmlElement(required = false, nillable = true)
  protected String category;

  /**
   * Default constructor
   */
  public BIRole()
  {
    // For JAXB; all fields stay null.
    super();
  }
  
  /**
   * Constructor specifying role name, display name, description and category.
   * 
   * @param name
   * @param displayName
   * @param description
   * @param category
   */
  public BIRole(String name, String displayName, String description, String category)
  {
    super(name);
    setDisplayName(displayName);
    setDescription(description);
    setCategory(category);
  }
  
  /**
   * Constructs a BIRole from BIApplicationRoleEntry
   * 
   * @param appRole
   */
  public BIRole(BIApplicationRoleEntry appRole)
  {
    // Name and GUID come from the application role entry's name.
    super(appRole);
    setDisplayName(appRole.getDisplayName());
    setDescription(appRole.getDescription());
    // Empty string rather than null, so the category element is written empty instead of nil.
    setCategory("");
  }

  /**
   * Constructs a BIRole from BIPrincipalTreeNode
   * 
   * @param appRoleNode
   */
  public BIRole(BIPrincipalTreeNode appRoleNode)
  {
    // Only name and GUID are set. Description, display name and category stay null and marshal as
    // nil.
    super(appRoleNode);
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
   * @param value allowed object is {@link String }
   * 
   */
  public void setDescription(String value)
  {
    this.description = value;
  }
  
  /**
   * Gets role's display name.
   * 
   * @return String
   */
  public String getDisplayName()
  {
    return displayName;
  }
  
  /**
   * Sets role's display name.
   * 
   * @param value
   */
  public void setDisplayName(String value)
  {
    this.displayName = value;
  }
  
  /**
   * Gets role's category.
   * 
   * @return String
   */
  public String getCategory()
  {
    return category;
  }
  
  /**
   * Sets role's category.
   * 
   * @param value
   */
  public void setCategory(String value)
  {
    this.category = value;
  }
  
}
