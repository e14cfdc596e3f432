/*
 * Request for getUsersWithPropertiesByTenant: search filters, names of properties to return and a
 * tenant GUID, written in that order. The lists are filled by adding to what their getters return;
 * only the GUID has a setter.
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
@XmlRootElement(name = "getUsersWithPropertiesByTenant")
public class GetUsersWithPropertiesByTenant {

    // Each filter maps to a separate searchCriteria element, and a null entry is allowed as
    // xsi:nil.
    @XmlElement(nillable = true)
    protected List<BISearchFilter> searchCriteria;
    @XmlElement(nillable = true)
    protected List<String> requiredProperties;
    // The only required member, so its element appears even when the GUID is null, marked xsi:nil.
    @XmlElement(required = true, nillable = true)
    protected GUID tenantGUID;

    // Creates the list once and hands back the same instance on each call, so earlier additions
    // persist.
    public List<BISearchFilter> getSearchCriteria() {
        if (searchCriteria == null) {
            searchCriteria = new ArrayList<BISearchFilter>();
        }
        return searchCriteria;
    }

    // Same lazy creation as the criteria list; left empty, it produces no requiredProperties
    // elements.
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
