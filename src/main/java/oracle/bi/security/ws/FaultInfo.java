/*
 * Holds a message and a log text, bound as the named complex type FaultInfo. It has no root
 * element annotation, so it is marshalled only inside some enclosing element.
 */
package oracle.bi.security.ws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FaultInfo", propOrder = {
    "message",
    "log"
})
public class FaultInfo {

    // Both strings are required but nillable, and they are written in propOrder sequence: message
    // first, then log.
    @XmlElement(required = true, nillable = true)
    protected String message;
    @XmlElement(required = true, nillable = true)
    protected String log;

    public String getMessage() {
        return message;
    }

    public void setMessage(String value) {
        this.message = value;
    }

    public String getLog() {
        return log;
    }

    public void setLog(String value) {
        this.log = value;
    }

}
