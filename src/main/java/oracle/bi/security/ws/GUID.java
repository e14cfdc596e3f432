package oracle.bi.security.ws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * The GUID JAXB Bean class. A principal's GUID follows its name (see BIPrincipal.setName), so a
 * GUID search filter is a name search (SearchPredicate.toSearchAttribute).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "GUID", propOrder = {
    "value"
})
public class GUID {

    @XmlValue
    protected String value;

    public GUID() {
    }

    public GUID(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
