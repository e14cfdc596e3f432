package oracle.bi.security.ws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import oracle.bi.security.model.BIPermissionPrincipal;

/**
 * The BIPermission JAXB Bean class
 * <p>
 * 
 * This class is used to model an object permission assigned to an application role. This object
 * permission object is a triple of resource name, resource type and actions permitted for
 * this resource type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BIPermission", propOrder =
{
    "resourceName",
    "resourceType",
    "actions"
})
public final class BIPermission
{
  /** The name of resource */
  @XmlElement(required = true, nillable = true)
  protected String resourceName;

  /** The type of resource */
  @XmlElement(required = true, nillable = true)
  protected String resourceType;

  /** The permitted actions on resource */
  @XmlElement(required = true, nillable = true)
  protected String actions;

  /**
   * Default constructor
   */
  public BIPermission()
  {
    // For JAXB. All fields stay null until the setters are called.
    super();
  }

  /**
   * Constructs BIPermission with given resource type, name and actions.
   * 
   * @param resourceType
   * @param resourceName
   * @param actions
   */
  public BIPermission(String resourceType, String resourceName, String actions)
  {
    // Parameter order is type, name, actions, unlike the field and XML order of name, type,
    // actions.
    setResourceType(resourceType);
    setResourceName(resourceName);
    setActions(actions);
  }
  
  /**
   * Constructs BIPermission from a BIPermissionPrincipal entity.
   * 
   * @param permission
   */
  public BIPermission(BIPermissionPrincipal permission)
  {
    // Copies the three strings from the principal, which must be non-null.
    setResourceType(permission.getResourceType());
    setResourceName(permission.getResourceName());
    setActions(permission.getActions());
  }

  /**
   * Gets resourceName property.
   * 
   * @return resourceName
   */
  public String getResourceName()
  {
    return resourceName;
  }

  /**
   * Sets resourceName property.
   * 
   * @param value
   */
  public void setResourceName(String value)
  {
    this.resourceName = value;
  }

  /**
   * Gets resourceType property.
   * 
   * @return resourceType
   */
  public String getResourceType()
  {
    return resourceType;
  }

  /**
   * Sets resourceType property.
   * 
   * @param value
   */
  public void setResourceType(String value)
  {
    this.resourceType = value;
  }

  /**
   * Gets actions of this permission.
   * 
   * @return actions
   */
  public String getActions()
  {
    return this.actions;
  }

  /**
   * Sets actions of this permission
   * 
   * @param value
   */
  public void setActions(String value)
  {
    this.actions = value;
  }
  
  @Override
  public String toString()
  {
    return "Type=" + resourceType + ", Name=" + resourceName + ", Actions=" + actions;
  }
  
  @Override
  public boolean equals(Object o)
  {
    if (this == o) return true;
    // Requires an exact class match. BIPermission is final, so no subclass can compare equal.
    if (o == null || getClass() != o.getClass()) return false;

    BIPermission that = (BIPermission) o;

    // All three fields are compared. Two null fields are equal; a null and a non-null field are not.
    if (actions != null ? !actions.equals(that.actions) : that.actions != null) return false;
    if (resourceName != null ? !resourceName.equals(that.resourceName) : that.resourceName != null) return false;
    if (resourceType != null ? !resourceType.equals(that.resourceType) : that.resourceType != null) return false;

    return true;
  }
  
  @Override
  public int hashCode()
  {
    // Uses the same three fields as equals: 31*(31*h(name)+h(type))+h(actions). With hashes 1, 2
    // and 3 the result is 31*(31+2)+3 = 1026.
    int result = resourceName != null ? resourceName.hashCode() : 0;
    result = 31 * result + (resourceType != null ? resourceType.hashCode() : 0);
    result = 31 * result + (actions != null ? actions.hashCode() : 0);
    return result;
  }
}
