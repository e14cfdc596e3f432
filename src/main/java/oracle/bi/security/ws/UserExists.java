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
 *         &lt;element name="searchCriterion" type="{http://oracle/bi/security/}BISearchFilter" form="qualified" nillable="true"/>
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
    "searchCriterion"
})
@XmlRootElement(name = "userExists")
public class UserExists {

  // Required and nillable: the element is always written, and a null filter is sent as xsi:nil
  // rather than left out.
  @XmlElement(required = true, nillable = true)
  protected BISearchFilter searchCriterion;

  /**
   * Gets the value of the searchCriterion property.
   *
   * @return
   *     possible object is
   *     {@link BISearchFilter }
   *
   */
  public BISearchFilter getSearchCriterion() {
    return searchCriterion;
  }

  /**
   * Sets the value of the searchCriterion property.
   *
   * @param value
   *     allowed object is
   *     {@link BISearchFilter }
   *
   */
  public void setSearchCriterion(BISearchFilter value) {
    // Stores the reference as given. Later changes to the filter object show up in this request.
    this.searchCriterion = value;
  }

}
