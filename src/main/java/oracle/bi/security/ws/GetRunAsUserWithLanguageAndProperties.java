/*
 * Request for getRunAsUserWithLanguageAndProperties: a run-as user name, a language and a list of
 * property names, marshalled by JAXB from the fields in that order. The strings are set through
 * setters, the list through its getter.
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
    "runAsUsername",
    "language",
    "requiredProperties"
})
@XmlRootElement(name = "getRunAsUserWithLanguageAndProperties")
public class GetRunAsUserWithLanguageAndProperties {

    // Both strings are required but not nillable, so unlike the property list entries they cannot
    // be sent as xsi:nil.
    @XmlElement(required = true)
    protected String runAsUsername;
    @XmlElement(required = true)
    protected String language;
    @XmlElement(nillable = true)
    protected List<String> requiredProperties;

    public String getRunAsUsername() {
        return runAsUsername;
    }

    public void setRunAsUsername(String value) {
        this.runAsUsername = value;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String value) {
        this.language = value;
    }

    // Built on the first call and reused afterwards, this list is the one place to add property
    // names. Every call returns the same instance.
    public List<String> getRequiredProperties() {
        if (requiredProperties == null) {
            requiredProperties = new ArrayList<String>();
        }
        return this.requiredProperties;
    }

}
