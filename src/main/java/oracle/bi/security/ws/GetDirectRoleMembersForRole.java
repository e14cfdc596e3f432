/*
 * Request for getDirectRoleMembersForRole, carrying a single BISearchFilter that the caller sets
 * before marshalling.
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
@XmlRootElement(name = "getDirectRoleMembersForRole")
public class GetDirectRoleMembersForRole {

    // Required and nillable, so a null filter is still written, as an element marked xsi:nil.
    @XmlElement(required = true, nillable = true)
    protected BISearchFilter searchCriterion;

    public BISearchFilter getSearchCriterion() {
        return searchCriterion;
    }

    public void setSearchCriterion(BISearchFilter value) {
        this.searchCriterion = value;
    }

}
