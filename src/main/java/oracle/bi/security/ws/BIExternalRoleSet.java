package oracle.bi.security.ws;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The BIExternalRoleSet class represents a set of External Roles, from which a mixed list of roles and permission may be extracted.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BIExternalRoleSet", propOrder =
{
    "roles",
    "permissions",
    "invalidRoles"
})
public class BIExternalRoleSet
{
  /** The BI Application Roles */
  @XmlElement(nillable = true)
  protected List<BIRole> roles;

  /** The BI Application Permissions */
  @XmlElement(nillable = true)
  protected List<BIPermission> permissions;

  /** The Invalid Roles */
  @XmlElement(nillable = true)
  protected List<String> invalidRoles;

  /**
   * Returns the (live) list of BI Application Roles
   * 
   * @return roles
   */
  public List<BIRole> getRoles()
  {
    // Created on first read, so an untouched set marshals with no roles element. The list returned
    // is the field itself.
    if (roles == null)
    {
      roles = new ArrayList<BIRole>();
    }
    return roles;
  }

  /**
   * Returns the (live) list of BI Application Permissions
   * 
   * @return permissions
   */
  public List<BIPermission> getPermissions()
  {
    // Created on first read, in the same way as getRoles.
    if (permissions == null)
    {
      permissions = new ArrayList<BIPermission>();
    }
    return permissions;
  }
  
  /**
   * Returns the (live) list of Invalid Roles
   * 
   * @return invalidRoles
   */
  public List<String> getInvalidRoles()
  {
    // Holds plain role names rather than beans, and is created on first read like the other lists.
    if (invalidRoles == null)
    {
      invalidRoles = new ArrayList<String>();
    }
    return invalidRoles;
  }
}
