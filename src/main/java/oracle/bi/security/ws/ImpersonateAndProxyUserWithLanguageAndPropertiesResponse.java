/*
 * Wraps the answer to impersonateAndProxyUserWithLanguageAndProperties as one BIImpersonation
 * bound through its field.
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
@XmlRootElement(name = "impersonateAndProxyUserWithLanguageAndPropertiesResponse")
public class ImpersonateAndProxyUserWithLanguageAndPropertiesResponse {

    // Required and nillable, so a null result is still marshalled as an element marked xsi:nil.
    @XmlElement(required = true, nillable = true)
    protected BIImpersonation result;

    public BIImpersonation getResult() {
        return result;
    }

    public void setResult(BIImpersonation value) {
        this.result = value;
    }

}
