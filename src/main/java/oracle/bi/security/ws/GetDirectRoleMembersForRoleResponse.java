/*
 * Holds the BIRole entries returned for getDirectRoleMembersForRole, each marshalled as its own
 * result element.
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
@XmlRootElement(name = "getDirectRoleMembersForRoleResponse")
public class GetDirectRoleMembersForRoleResponse {

    @XmlElement(nillable = true)
    protected List<BIRole> result;

    // Builds the list lazily and reuses it on every call, so it is never null. Adding to the
    // returned list is the only way to fill it, as there is no setter.
    public List<BIRole> getResult() {
        if (result == null) {
            result = new ArrayList<BIRole>();
        }
        return this.result;
    }

}
