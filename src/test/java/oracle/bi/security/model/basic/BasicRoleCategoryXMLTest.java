/*
 * Writes two role categories with createXMLTag and wraps them in a role-categories root. It parses
 * the result with the JDK DOM parser and reads the categories back with readFromXMLTag. The
 * display name with <, > and & shows that the writer escapes markup. The second category shows
 * that a missing display name reads back as null.
 */
package oracle.bi.security.model.basic;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;

public class BasicRoleCategoryXMLTest
{
  @Test
  public void roleCategoriesRoundTripThroughTheirXML() throws Exception
  {
    // The wrapper gives the document the single root element it needs, since each tag on its own
    // is one element.
    String xml = "<role-categories>"
        + new BasicRoleCategory("Authors", "Content <Authors> & co", null).createXMLTag()
        + new BasicRoleCategory("Viewers").createXMLTag()
        + "</role-categories>";
    Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
        .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));

    // The map is keyed by category name, so each category is looked up below by the name it was
    // written with.
    Map<String, BasicRoleCategory> categories = BasicRoleCategory.readFromXMLTag(doc);

    assertEquals(2, categories.size());
    assertEquals("Content <Authors> & co", categories.get("Authors").getDisplayName());
    assertEquals(null, categories.get("Viewers").getDisplayName());
  }
}
