/*
 * Wraps the answer to getRunAsUserWithLanguageAndProperties as one BIAuthenticatedUser, which JAXB
 * binds through its field.
 */
package oracle.bi.security.ws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "result"
})
@XmlRootElement(name = "getRunAsUserWithLanguageAndPropertiesResponse")
public class GetRunAsUserWithLanguageAndPropertiesResponse {

    // Required and nillable, so a null result is still written as an element marked xsi:nil.
    @XmlElement(required = true, nillable = true)
    protected BIAuthenticatedUser result;

    public BIAuthenticatedUser getResult() {
        return result;
    }

    public void setResult(BIAuthenticatedUser value) {
        this.result = value;
    }

}
