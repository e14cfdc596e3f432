/*
 * Holds the BIUser list answering getRoleUsersWithPropertiesByTenant, written as repeated result
 * elements.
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
@XmlRootElement(name = "getRoleUsersWithPropertiesByTenantResponse")
public class GetRoleUsersWithPropertiesByTenantResponse {

    @XmlElement(nillable = true)
    protected List<BIUser> result;

    // Creates the list on first access and returns the same live instance afterwards, so callers
    // add users to it rather than set it.
    public List<BIUser> getResult() {
        if (result == null) {
            result = new ArrayList<BIUser>();
        }
        return this.result;
    }

}
