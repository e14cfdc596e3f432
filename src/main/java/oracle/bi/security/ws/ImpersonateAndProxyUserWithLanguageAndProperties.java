/*
 * Request for impersonateAndProxyUserWithLanguageAndProperties: a search filter, a run-as user
 * name, a language and property names, marshalled by JAXB from its fields in that order. The
 * single values go through setters and the property list through its getter.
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
    "searchCriterion",
    "runAsUser",
    "language",
    "requiredProperties"
})
@XmlRootElement(name = "impersonateAndProxyUserWithLanguageAndProperties")
public class ImpersonateAndProxyUserWithLanguageAndProperties {

    // Required and nillable, so the filter element appears even when null, marked xsi:nil.
    @XmlElement(required = true, nillable = true)
    protected BISearchFilter searchCriterion;
    // This string and language are required but not nillable, so they have no xsi:nil form, unlike
    // searchCriterion.
    @XmlElement(required = true)
    protected String runAsUser;
    @XmlElement(required = true)
    protected String language;
    @XmlElement(nillable = true)
    protected List<String> requiredProperties;

    public BISearchFilter getSearchCriterion() {
        return searchCriterion;
    }

    public void setSearchCriterion(BISearchFilter value) {
        this.searchCriterion = value;
    }

    public String getRunAsUser() {
        return runAsUser;
    }

    public void setRunAsUser(String value) {
        this.runAsUser = value;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String value) {
        this.language = value;
    }

    // Lazily created and then shared. Add property names to the returned list, because no setter
    // exists; an empty list writes no requiredProperties elements.
    public List<String> getRequiredProperties() {
        if (requiredProperties == null) {
            requiredProperties = new ArrayList<String>();
        }
        return this.requiredProperties;
    }

}
