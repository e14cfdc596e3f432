/*
 * Carries the single result of a convertTokenResponse element, which JAXB binds through the field
 * rather than the accessors.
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
@XmlRootElement(name = "convertTokenResponse")
public class ConvertTokenResponse {

    // Required and nillable, so a null result is still emitted as an element marked xsi:nil
    // instead of being left out.
    @XmlElement(required = true, nillable = true)
    protected BIToken result;

    public BIToken getResult() {
        return result;
    }

    public void setResult(BIToken value) {
        this.result = value;
    }

}
