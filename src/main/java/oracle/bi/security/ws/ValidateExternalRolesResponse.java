package oracle.bi.security.ws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="result" type="{http://oracle/bi/security/}BIExternalRoleSet" form="qualified" nillable="true"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "result"
})
@XmlRootElement(name = "validateExternalRolesResponse")
public class ValidateExternalRolesResponse {

  // Required but nillable: a null result is written as a nil element, so callers of getResult must
  // handle null.
  @XmlElement(required = true, nillable = true)
  protected BIExternalRoleSet result;

  /**
   * Gets the value of the result property.
   *
   * @return
   *     possible object is
   *     {@link BIExternalRoleSet }
   *
   */
  public BIExternalRoleSet getResult() {
    return result;
  }

  /**
   * Sets the value of the result property.
   *
   * @param value
   *     allowed object is
   *     {@link BIExternalRoleSet }
   *
   */
  public void setResult(BIExternalRoleSet value) {
    this.result = value;
  }
}
