/*
 * Empty root element getBootstrapRoleDefinitions; the request carries no values at all.
 */
package oracle.bi.security.ws;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "getBootstrapRoleDefinitions")
public class GetBootstrapRoleDefinitions {
}
