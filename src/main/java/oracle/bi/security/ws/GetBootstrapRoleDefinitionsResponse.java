/*
 * Holds the BIRole list returned for getBootstrapRoleDefinitions, marshalled as one result element
 * per list entry.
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
@XmlRootElement(name = "getBootstrapRoleDefinitionsResponse")
public class GetBootstrapRoleDefinitionsResponse {

    @XmlElement(nillable = true)
    protected List<BIRole> result;

    // Creates the list on the first call and then returns that same live instance, so the result
    // is never null. Callers add roles to it directly, since no setter exists.
    public List<BIRole> getResult() {
        if (result == null) {
            result = new ArrayList<BIRole>();
        }
        return this.result;
    }

}
