/*
 * Holds the BIRole list returned for getRoles, each entry written as a result element.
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
@XmlRootElement(name = "getRolesResponse")
public class GetRolesResponse {

    @XmlElement(nillable = true)
    protected List<BIRole> result;

    // Lazily builds the list and reuses it on every later call, so it is never null. It is filled
    // by adding to the returned instance.
    public List<BIRole> getResult() {
        if (result == null) {
            result = new ArrayList<BIRole>();
        }
        return this.result;
    }

}
