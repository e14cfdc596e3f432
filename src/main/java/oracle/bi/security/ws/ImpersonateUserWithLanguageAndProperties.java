/*
 * Request for impersonateUserWithLanguageAndProperties: a search filter, a language and property
 * names, written by JAXB in that order. It has the same members as the proxy variant except for
 * the run-as user name.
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
    "language",
    "requiredProperties"
})
@XmlRootElement(name = "impersonateUserWithLanguageAndProperties")
public class ImpersonateUserWithLanguageAndProperties {

    // Required and nillable, so a null filter still yields an element, marked xsi:nil.
    @XmlElement(required = true, nillable = true)
    protected BISearchFilter searchCriterion;
    // Required but not nillable, so it cannot be sent as xsi:nil the way the filter can.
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

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String value) {
        this.language = value;
    }

    // Creates an empty list on first access and then returns that same instance. Callers add
    // property names to it, since there is no setter to replace it.
    public List<String> getRequiredProperties() {
        if (requiredProperties == null) {
            requiredProperties = new ArrayList<String>();
        }
        return this.requiredProperties;
    }

}
