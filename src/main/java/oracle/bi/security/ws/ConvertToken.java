/*
 * Holds the two request values of the convertToken element, which JAXB reads and writes directly
 * through the fields. A caller sets both values before marshalling, and after unmarshalling the
 * getters return whatever the XML held.
 */
package oracle.bi.security.ws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "sourceToken",
    "targetTokenType"
})
@XmlRootElement(name = "convertToken")
public class ConvertToken {

    // Required and nillable, so the element is always written (as xsi:nil when null), and
    // propOrder places it before targetTokenType.
    @XmlElement(required = true, nillable = true)
    protected BIToken sourceToken;
    @XmlElement(required = true, nillable = true)
    protected BITokenType targetTokenType;

    public BIToken getSourceToken() {
        return sourceToken;
    }

    public void setSourceToken(BIToken value) {
        this.sourceToken = value;
    }

    public BITokenType getTargetTokenType() {
        return targetTokenType;
    }

    public void setTargetTokenType(BITokenType value) {
        this.targetTokenType = value;
    }

}
