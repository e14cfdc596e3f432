/*
 * Response wrapper that JAXB binds to the impersonateUserWithLanguageAndPropertiesResponse
 * element; its single result element carries the BIImpersonation returned by the matching web
 * method.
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
@XmlRootElement(name = "impersonateUserWithLanguageAndPropertiesResponse")
public class ImpersonateUserWithLanguageAndPropertiesResponse {

    // This element is required but nillable, so a null result is still written out, as an xsi:nil
    // element.
    @XmlElement(required = true, nillable = true)
    protected BIImpersonation result;

    public BIImpersonation getResult() {
        return result;
    }

    public void setResult(BIImpersonation value) {
        this.result = value;
    }

}
