/*
 * Holds the BIPrincipal list returned for getIdentitiesWithPropertiesByTenant, one result element
 * per entry.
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
@XmlRootElement(name = "getIdentitiesWithPropertiesByTenantResponse")
public class GetIdentitiesWithPropertiesByTenantResponse {

    @XmlElement(nillable = true)
    protected List<BIPrincipal> result;

    // Instantiates the list on first use and returns that same instance each time, so it is never
    // null and it is filled by adding to it.
    public List<BIPrincipal> getResult() {
        if (result == null) {
            result = new ArrayList<BIPrincipal>();
        }
        return this.result;
    }

}
