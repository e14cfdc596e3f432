/*
 * Response wrapper bound to proxyUserWithLanguageAndPropertiesResponse, holding one
 * BIImpersonation as its result element.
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
@XmlRootElement(name = "proxyUserWithLanguageAndPropertiesResponse")
public class ProxyUserWithLanguageAndPropertiesResponse {

    // Emitted even when null, as an xsi:nil element, because it is both required and nillable.
    @XmlElement(required = true, nillable = true)
    protected BIImpersonation result;

    public BIImpersonation getResult() {
        return result;
    }

    public void setResult(BIImpersonation value) {
        this.result = value;
    }

}
