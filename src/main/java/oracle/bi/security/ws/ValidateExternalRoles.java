package oracle.bi.security.ws;

import java.util.ArrayList;
import java.util.List;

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
 *         &lt;element name="roleNames" type="{http://www.w3.org/2001/XMLSchema}string" maxOccurs="unbounded" minOccurs="0" form="qualified" nillable="true"/>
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
    "roleNames"
})
@XmlRootElement(name = "validateExternalRoles")
public class ValidateExternalRoles {

  // Optional and repeatable: an empty list writes no elements, and null entries are written as nil
  // elements.
  @XmlElement(nillable = true)
  protected List<String> roleNames;

  /**
   * Gets the value of the roleNames property.
   *
   * <p>This accessor method returns a reference to the live list,
   * not a snapshot. Therefore any modification you make to the
   * returned list will be present inside the JAXB object.
   * This is why there is not a <CODE>set</CODE> method for the roleNames property.
   *
   * <p>For example, to add a new item, do as follows:
   * <pre>
   *    getRoleNames().add(newItem);
   * </pre>
   *
   *
   * <p>Objects of the following type(s) are allowed in the list
   * {@link String }
   *
   *
   */
  public List<String> getRoleNames() {
    // Lazily created so this getter never returns null. With no setter, callers fill the request
    // through the returned list.
    if (roleNames == null) {
      roleNames = new ArrayList<String>();
    }
    return this.roleNames;
  }

}
