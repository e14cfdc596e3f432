/*
 * Request for getIdentitiesWithPropertiesByTenant: a list of search filters, a list of property
 * names and a tenant GUID, marshalled in that order. The two lists are filled through their
 * getters and the GUID through its setter.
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
@XmlRootElement(name = "getIdentitiesWithPropertiesByTenant")
public class GetIdentitiesWithPropertiesByTenant {

    // Each entry becomes its own searchCriteria element, and nillable lets a null entry appear as
    // xsi:nil.
    @XmlElement(nillable = true)
    protected List<BISearchFilter> searchCriteria;
    @XmlElement(nillable = true)
    protected List<String> requiredProperties;
    // Unlike the lists, the GUID is required, so its element is written even when null, as
    // xsi:nil.
    @XmlElement(required = true, nillable = true)
    protected GUID tenantGUID;

    // Creates the list on the first call and returns the live instance, so additions made by one
    // caller are seen by every later call.
    public List<BISearchFilter> getSearchCriteria() {
        if (searchCriteria == null) {
            searchCriteria = new ArrayList<BISearchFilter>();
        }
        return this.searchCriteria;
    }

    // Same lazy pattern as getSearchCriteria; an empty list marshals to no requiredProperties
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
