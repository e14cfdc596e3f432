/*
 * Holds the BIRole list answering getGrantedRolesForUser, written as repeated result elements.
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
@XmlRootElement(name = "getGrantedRolesForUserResponse")
public class GetGrantedRolesForUserResponse {

    @XmlElement(nillable = true)
    protected List<BIRole> result;

    // Creates an empty list on first access and keeps returning the same instance. Callers must
    // mutate this list, because no setter is present.
    public List<BIRole> getResult() {
        if (result == null) {
            result = new ArrayList<BIRole>();
        }
        return this.result;
    }

}
