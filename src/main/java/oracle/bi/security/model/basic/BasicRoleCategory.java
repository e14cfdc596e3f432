/*
 * Represents a role category, a named entry with a display name and description but no fields of
 * its own; JSON construction, XML reading and writing, and toString defer to the base entry and
 * add only the <role-category> wrapper or the RoleCategory label.
 */
package oracle.bi.security.model.basic;

import java.util.Map;

import javax.json.JsonObject;

import oracle.bi.security.exception.BISecurityInvalidInputException;
import oracle.bi.security.model.BIRoleCategory;
import oracle.bi.security.model.json.InvalidJSONException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class BasicRoleCategory
  extends BasicInternalEntry
  implements BIRoleCategory
{

  public BasicRoleCategory()
  {
    super();
  }

  public BasicRoleCategory(String name)
  {
    super(name);
  }

  public BasicRoleCategory(String name, String displayName, String description)
  {
    super(name, displayName, description);
  }

  public BasicRoleCategory(JsonObject json) throws InvalidJSONException
  {
    // Reads entry from a JSON object
    super(json);
  }

  ///////////////////////////////////////////////////////////////////////////////
  // XML serialization / de-serialization methods
  ///////////////////////////////////////////////////////////////////////////////
  @Override
  void readExtendedVariables(Element node)
  {
    // do nothing 
  }

  public String createXMLTag()
  {
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append("<role-category>\n");
    stringBuilder.append(super.createXMLTag() + "\n");
    stringBuilder.append("</role-category>\n");
    return stringBuilder.toString();
  }

  /**
   * Delegates to the base reader with the role-category tag name and this class, so each matching
   * element becomes a BasicRoleCategory in the returned map.
   */
  public static Map<String, BasicRoleCategory> readFromXMLTag(Document doc) throws BISecurityInvalidInputException
  {
    return BasicInternalEntry.readFromXMLTag(doc, "role-category", BasicRoleCategory.class);
  }

  /**
   * Mutates the first map in place: the second map's entries are copied in and win on key clashes,
   * e.g. if both hold key A, the second map's A is kept; the second map is left unchanged.
   */
  public static void merge(Map<String, BasicRoleCategory> roleCategories, Map<String, BasicRoleCategory> roleCategories2)
  {
    roleCategories.putAll(roleCategories2);
  }

  ///////////////////////////////////////////////////////////////////////////////
  // Methods to override Java defaults
  ///////////////////////////////////////////////////////////////////////////////

  public String toString()
  {
    StringBuilder str = new StringBuilder("RoleCategory [\n " + super.toString());

    str.append("\n ]");

    return str.toString();
  }
}
