/*
 * Request wrapper bound to the proxyUserWithLanguageAndProperties element. It carries a run-as
 * user name, a language and a list of wanted property names, serialized in the order propOrder
 * fixes.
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
@XmlRootElement(name = "proxyUserWithLanguageAndProperties")
public class ProxyUserWithLanguageAndProperties {

    @XmlElement(required = true, nillable = true)
    protected String runAsUsername;
    @XmlElement(required = true)
    protected String language;
    // Optional and repeatable: each name becomes its own element, and a null entry is written as
    // an xsi:nil element.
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

    // Creates the list on first call and hands back the live list. With no setter, callers add
    // names to the returned list directly, and JAXB fills the field itself through field access.
    public List<String> getRequiredProperties() {
        if (requiredProperties == null) {
            requiredProperties = new ArrayList<String>();
        }
        return requiredProperties;
    }

}
