/*
 * Request bean for the getAuthenticatedUserWithLanguageAndProperties element. It holds a language
 * string and a list of property names, which JAXB binds through the fields in that order.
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
    "language",
    "requiredProperties"
})
@XmlRootElement(name = "getAuthenticatedUserWithLanguageAndProperties")
public class GetAuthenticatedUserWithLanguageAndProperties {

    // Required but not nillable, so unlike entries of the property list it has no xsi:nil form.
    @XmlElement(required = true)
    protected String language;
    @XmlElement(nillable = true)
    protected List<String> requiredProperties;

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String value) {
        this.language = value;
    }

    // There is no setter. The list is created empty on the first call and the same live instance
    // is returned afterwards, so callers add names to it directly, and unmarshalling fills it
    // through the field.
    public List<String> getRequiredProperties() {
        if (requiredProperties == null) {
            requiredProperties = new ArrayList<String>();
        }
        return this.requiredProperties;
    }

}
