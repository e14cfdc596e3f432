/*
 * Holds the BIUser list returned for getUsersWithPropertiesByTenant, one result element per user.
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
    "result"
})
@XmlRootElement(name = "getUsersWithPropertiesByTenantResponse")
public class GetUsersWithPropertiesByTenantResponse {

    @XmlElement(nillable = true)
    protected List<BIUser> result;

    // Creates the list on the first call and returns the same live instance afterwards. With no
    // setter, callers add users directly.
    public List<BIUser> getResult() {
        if (result == null) {
            result = new ArrayList<BIUser>();
        }
        return this.result;
    }

}
