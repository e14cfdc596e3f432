package oracle.bi.security.ws;

import javax.security.auth.Subject;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

import oracle.bi.security.BISecurityException;
import oracle.bi.security.centaurus.BISubjectUtils;
import oracle.bi.security.model.BIEntry;
import oracle.bi.security.model.BIPrincipalTreeNode;
import oracle.bi.security.model.BISubject;
import oracle.bi.security.model.BIUserPrincipal;

/**
 * The BIPrincipal JAXB Bean class
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BIPrincipal", propOrder =
{
    "guid",
    "name"
})
@XmlSeeAlso(
{
    // Lets a JAXB context built on BIPrincipal also bind these subclasses, e.g. through xsi:type.
    BIUser.class,
    BIRole.class
})
public class BIPrincipal
{
  /** The GUID */
  @XmlElement(name = "GUID", required = true, nillable = true)
  protected GUID guid;

  /** The name */
  @XmlElement(required = true, nillable = true)
  protected String name;

  /**
   * Default constructor
   */
  public BIPrincipal()
  {
    // For JAXB; name and GUID stay null.
    super();
  }

  /**
   * Constructor taking a given principal name.
   * 
   * @param name
   */
  public BIPrincipal(String name)
  {
    // Goes through setName so the GUID follows the name.
    setName(name);
  }
  
  /**
   * Constructor taking a single BIEntry object
   * 
   * @param principal
   */
  public BIPrincipal(BIEntry principal)
  {
    setName(principal.getName());
  }
  
  /**
   * Constructor using information from BISubject
   * 
   * @param biSubject
   */
  public BIPrincipal(BISubject biSubject)
  {
    // Uses the login ID, whereas the Subject constructor uses the user principal's getName().
    setName(biSubject.getUser().getLoginID());
  }
  
  /**
   * Constructor taking BIPrincipalTreeNode object.
   * 
   * @param treeNode
   */
  public BIPrincipal(BIPrincipalTreeNode treeNode)
  {
    setName(treeNode.getName());
  }
  
  /**
   * Constructor from a Subject
   * 
   * @param subject
   */
  public BIPrincipal(Subject subject)
  {
    BIUserPrincipal userPrincipal = null;
    try
    {
      // If the subject cannot be resolved, an IllegalArgumentException wrapping the cause is
      // thrown.
      BISubject biSubject = BISubjectUtils.getBISubject(subject);
      userPrincipal = biSubject.getUser();
      setName(userPrincipal.getName());
    } 
    catch (BISecurityException be)
    {
      throw new IllegalArgumentException(be);
    }
  }

  /**
   * Gets the value of the GUID property.
   * 
   * @return possible object is {@link GUID }
   */
  public GUID getGUID()
  {
    return guid;
  }

  /**
   * Gets the value of the name property.
   * 
   * @return possible object is {@link String }
   */
  public String getName()
  {
    return name;
  }

  /**
   * Sets the value of the name property and calculates the associated GUID.
   * 
   * @param value
   */
  public void setName(String value)
  {
    this.name = value;
    // The GUID tracks every name set here, and there is no GUID setter. JAXB field access on
    // unmarshal bypasses this and takes the GUID from the XML.
    this.guid = new GUID(name);
  }

  @Override
  public String toString()
  {
    return name;
  }
}
