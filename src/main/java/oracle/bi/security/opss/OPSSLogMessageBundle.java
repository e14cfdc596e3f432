/*
 * Resource bundle that maps OPSS log message IDs to their message text, where {0} marks the place
 * of the first message argument.
 */
package oracle.bi.security.opss;

import java.util.ListResourceBundle;

public class OPSSLogMessageBundle extends ListResourceBundle{
  @Override
  protected Object[][] getContents() {
    return contents;
  }
  
  /**
   * Keys match the constants in OPSSLogMessages. The first row maps the logging key resource
   * bundle entry to an empty string.
   */
  final static Object[][] contents = {
     {"oracle.core.ojdl.logging.MessageIdKeyResourceBundle", ""}
    ,{"OBI-SEC-OPSS-00001", "Could not acquire default JPS context"}
    ,{"OBI-SEC-OPSS-00010", "Error getting service application policy '{0}'."}
    ,{"OBI-SEC-OPSS-00011", "Unable to find service application policy '{0}'."}
    ,{"OBI-SEC-OPSS-00012", "Access control error accessing service application policy {0}."}
    ,{"OBI-SEC-OPSS-00020", "Error creating service application policy '{0}'."}
  };
}
