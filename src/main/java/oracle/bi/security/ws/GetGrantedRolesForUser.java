/*
 * Request for getGrantedRolesForUser, holding one BISearchFilter that JAXB binds through its
 * field.
 */
package oracle.bi.security.ws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "searchCriterion"
})
@XmlRootElement(name = "getGrantedRolesForUser")
public class GetGrantedRolesForUser {

    // Required and nillable, so the element is present even when the filter is null, marked
    // xsi:nil.
    @XmlElement(required = true, nillable = true)
    protected BISearchFilter searchCriterion;

    public BISearchFilter getSearchCriterion() {
        return searchCriterion;
    }

    public void setSearchCriterion(BISearchFilter value) {
        this.searchCriterion = value;
    }

}
