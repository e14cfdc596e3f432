package oracle.bi.security.ws;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlType;

/**
 * The BIImpersonation class which encapsulates the Original User and RunAs User.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BIImpersonation", propOrder =
{
    "originalUser",
    "runAsUser"
})
public class BIImpersonation
{

  /** The Original User */
  @XmlElementRef(name = "originalUser", type = JAXBElement.class)
  protected JAXBElement<BIPrincipal> originalUser;

  /** The Run As User */
  @XmlElementRef(name = "runAsUser", type = JAXBElement.class)
  protected JAXBElement<BIAuthenticatedUser> runAsUser;

  /**
   * Gets the Original User.
   * 
   * @return originalUser
   */
  public JAXBElement<BIPrincipal> getOriginalUser()
  {
    // A null field omits the element, while a JAXBElement flagged nil writes an explicit nil
    // element, so callers must tell the two apart.
    return originalUser;
  }

  /**
   * Sets the Original User.
   * 
   * @param value
   */
  public void setOriginalUser(JAXBElement<BIPrincipal> value)
  {
    this.originalUser = value;
  }

  /**
   * Gets the Run As User.
   * 
   * @return runAsUser
   */
  public JAXBElement<BIAuthenticatedUser> getRunAsUser()
  {
    // Typed to BIAuthenticatedUser, whereas originalUser accepts any BIPrincipal.
    return runAsUser;
  }

  /**
   * Sets the Run As User.
   * 
   * @param value
   */
  public void setRunAsUser(JAXBElement<BIAuthenticatedUser> value)
  {
    this.runAsUser = value;
  }

}
