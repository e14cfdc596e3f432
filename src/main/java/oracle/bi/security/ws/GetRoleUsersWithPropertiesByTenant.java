/*
 * Request for getRoleUsersWithPropertiesByTenant, combining search filters, wanted property names
 * and a tenant GUID in that XML order. Both lists are populated by adding to what their getters
 * return; the GUID uses its setter.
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
    "searchCriteria",
    "requiredProperties",
    "tenantGUID"
})
@XmlRootElement(name = "getRoleUsersWithPropertiesByTenant")
public class GetRoleUsersWithPropertiesByTenant {

    // Nillable list: each filter is its own element, and a null entry is written as xsi:nil.
    @XmlElement(nillable = true)
    protected List<BISearchFilter> searchCriteria;
    @XmlElement(nillable = true)
    protected List<String> requiredProperties;
    // Required, so the tenant element is always emitted, marked xsi:nil when the field is null.
    @XmlElement(required = true, nillable = true)
    protected GUID tenantGUID;

    // Lazily created and then shared. Repeated calls return one instance, and there is no setter
    // to replace it.
    public List<BISearchFilter> getSearchCriteria() {
        if (searchCriteria == null) {
            searchCriteria = new ArrayList<BISearchFilter>();
        }
        return searchCriteria;
    }

    // Works the same way: the first call creates an empty list, and leaving it empty yields no
    // requiredProperties elements.
    public List<String> getRequiredProperties() {
        if (requiredProperties == null) {
            requiredProperties = new ArrayList<String>();
        }
        return this.requiredProperties;
    }

    public GUID getTenantGUID() {
        return tenantGUID;
    }

    public void setTenantGUID(GUID value) {
        this.tenantGUID = value;
    }

}
