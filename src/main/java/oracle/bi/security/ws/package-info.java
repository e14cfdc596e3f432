/**
 * Sets the default XML namespace for this package's JAXB-bound classes.
 */
@XmlSchema(namespace = "http://oracle/bi/security/")
package oracle.bi.security.ws;

import javax.xml.bind.annotation.XmlSchema;
