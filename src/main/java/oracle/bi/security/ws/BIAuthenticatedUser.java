package oracle.bi.security.ws;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import oracle.bi.security.model.BIApplicationRoleEntry;
import oracle.bi.security.model.BIGroupEntry;
import oracle.bi.security.model.BIPermissionPrincipal;
import oracle.bi.security.model.BISubject;

/**
 * The authenticatedUser class
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BIAuthenticatedUser", propOrder =
{
    "language",
    "timezone",
    "tenantGUID",
    "tenantName",
    "serviceName",
    "roles",
    "permissions",
    "groups"
})
public class BIAuthenticatedUser extends BIUser
{
  /** The language */
  @XmlElement(required = true, nillable = true)
  protected String language;
  
  /** The timezone */
  @XmlElement(required = true, nillable = true)
  protected String timezone;
  
  /** The tenantGUID */
  @XmlElement(required = true, nillable = true)
  protected GUID tenantGUID;
  
  /** The tenantName */
  @XmlElement(required = true, nillable = true)
  protected String tenantName;
  
  /** The serviceName */
  @XmlElement(required = true, nillable = true)
  protected String serviceName;
  
  /** The BIRoles */
  @XmlElement(nillable = true)
  protected List<BIRole> roles;
  
  /** The Permissions */
  @XmlElement(nillable = true)
  protected List<BIPermission> permissions;
  
  /** The Groups */
  @XmlElement(nillable = true)
  protected List<BIGroup> groups;

  /**
   * Default constructor
   */
  public BIAuthenticatedUser()
  {
    // Used by JAXB when unmarshalling. All fields stay null until set or, for the lists, until
    // first read.
    super();
  }
  
  /**
   * Constructor specifying user name, display name and description.
   * 
   * @param name
   * @param displayName
   * @param description
   */
  public BIAuthenticatedUser(String name, String displayName, String description)
  {
    // Leaves language, timezone, tenant, service and the three lists null; the list getters create
    // the lists on demand.
    super(name, displayName, description);
  }
    
  /**
   * Constructs from BISubject
   * 
   * @param bisubject
   */
  public BIAuthenticatedUser(BISubject bisubject)
  {
    // Sets name and GUID from the login ID, and display name and description from subject
    // properties. The subject and its role, permission and group collections must be non-null.
    super(bisubject);
    
    // Required elements
    setLanguage(bisubject.getProperty("preferredlanguage"));
    // Values are stored as returned. A null is marshalled as an explicit nil element because these
    // fields are nillable.
    setTimezone(bisubject.getProperty("timezone"));
    // The tenant name comes from the identity domain. tenantGUID and serviceName are not set here
    // and stay null.
    setTenantName(bisubject.getIdentityDomainName());
    
    // Populate the list of BIRoles
    Collection<BIApplicationRoleEntry> appRoles = bisubject.getBIAppRoles();
    // One BIRole per application role in iteration order. The inherited properties list is not
    // filled on this path.
    roles = new ArrayList<BIRole>(appRoles.size());
    for (BIApplicationRoleEntry appRole : appRoles)
    {
      BIRole role = new BIRole(appRole);
      roles.add(role);
    }
    
    // Populate the list of BIPermissions
    List<BIPermissionPrincipal> perms = bisubject.getPermissions();
    // Each permission is copied into a new bean, and duplicates in the source are kept.
    permissions = new ArrayList<BIPermission>(perms.size());
    for (BIPermissionPrincipal perm : perms)
    {
      BIPermission permission = new BIPermission(perm);
      permissions.add(permission);
    }
    
    // Populate the list of BIGroups
    Collection<BIGroupEntry> biGroups = bisubject.getBIGroups();
    // Groups carry their extended attributes as properties, see BIGroup(BIGroupEntry).
    groups = new ArrayList<BIGroup>(biGroups.size());
    for (BIGroupEntry biGroup : biGroups)
    {
      BIGroup group = new BIGroup(biGroup);
      groups.add(group);
    }
  }
  
  /**
   * Gets the value of the language property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getLanguage()
  {
    return language;
  }

  /**
   * Sets the value of the language property.
   * 
   * @param value
   *          allowed object is {@link String }
   * 
   */
  public void setLanguage(String value)
  {
    this.language = value;
  }

  /**
   * Gets the value of the timezone property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getTimezone()
  {
    return timezone;
  }

  /**
   * Sets the value of the timezone property.
   * 
   * @param value
   *          allowed object is {@link String }
   * 
   */
  public void setTimezone(String value)
  {
    this.timezone = value;
  }

  /**
   * Gets the value of the tenantGUID property.
   * 
   * @return possible object is {@link GUID }
   * 
   */
  public GUID getTenantGUID()
  {
    return tenantGUID;
  }

  /**
   * Sets the value of the tenantGUID property.
   * 
   * @param value
   *          allowed object is {@link GUID }
   * 
   */
  public void setTenantGUID(GUID value)
  {
    this.tenantGUID = value;
  }

  /**
   * Gets the value of the tenantName property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getTenantName()
  {
    return tenantName;
  }

  /**
   * Sets the value of the tenantName property.
   * 
   * @param value
   *          allowed object is {@link String }
   * 
   */
  public void setTenantName(String value)
  {
    this.tenantName = value;
  }

  /**
   * Gets the value of the service name property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getServiceName()
  {
    return serviceName;
  }

  /**
   * Sets the value of the serviceName property.
   * 
   * @param value
   *          allowed object is {@link String }
   * 
   */
  public void setServiceName(String value)
  {
    this.serviceName = value;
  }

  /**
   * Returns the (live) list of user's roles
   * 
   * @return roles
   */
  public List<BIRole> getRoles()
  {
    // Never returns null. The list returned is the field itself, so changes made by callers are
    // what gets marshalled.
    if (roles == null)
    {
      roles = new ArrayList<BIRole>();
    }
    return roles;
  }

  /**
   * Returns the (live) list of user's permissions
   * 
   * @return permissions
   */
  public List<BIPermission> getPermissions()
  {
    // Never returns null; returns the field itself.
    if (permissions == null)
    {
      permissions = new ArrayList<BIPermission>();
    }
    return permissions;
  }
  

  /**
   * Returns the (live) list of user's BI Groups
   * 
   * @return groups
   */
  public List<BIGroup> getGroups()
  {
    // Never returns null; returns the field itself.
    if (groups == null)
    {
      groups = new ArrayList<BIGroup>();
    }
    return groups;
  }

  /**
   * Constructs BIAuthenticatedUser using information from BISubject
   * 
   * @param biSubject
   * @return the constructed user
   */
  @SuppressWarnings("unused")
  private static BIAuthenticatedUser fromBISubject(BISubject biSubject)
  {
    BIAuthenticatedUser user = new BIAuthenticatedUser();
    user.setName(biSubject.getUser().getLoginID());
    user.setDisplayName(biSubject.getProperty("displayname"));
    user.setDescription(biSubject.getProperty("description"));
    return user;
  }
  
  @Override
  public String toString()
  {
    // Only identity and locale fields are printed; tenant, service, roles, permissions and groups
    // are left out.
    StringBuilder result = new StringBuilder("BIAuthenticatedUser: name=" + this.name);
    result.append(", guid=" + this.guid);
    result.append(", displayName=" + this.displayName);
    result.append(", description=" + this.description);
    result.append(", language=" + this.language);
    result.append(", timezone=" + this.timezone);
    return result.toString();
  }
}
