/*
 * Request for getRoles, holding zero or more BISearchFilter criteria.
 */
package oracle.bi.security.ws;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "searchCriteria"
})
@XmlRootElement(name = "getRoles")
public class GetRoles {

    @XmlElement(nillable = true)
    protected List<BISearchFilter> searchCriteria;

    // Returns a list created on first use and then kept. Criteria are added to this instance
    // because no setter exists, and an empty list marshals to no searchCriteria elements.
    public List<BISearchFilter> getSearchCriteria() {
        if (searchCriteria == null) {
            searchCriteria = new ArrayList<BISearchFilter>();
        }
        return this.searchCriteria;
    }

}
