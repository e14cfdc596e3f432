package oracle.bi.util.xml;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads values out of DOM elements.
 */
public class XMLElementParser
{
  private XMLElementParser()
  {
  }

  /**
   * Gets the text of a descendant element.
   *
   * @param tagName the element name
   * @param element the element to search below
   * @param index which of the elements of that name, in document order
   * @return the element's text content, or null when there is no such element
   */
  public static String getTagValue(String tagName, Element element, int index)
  {
    NodeList nodes = element.getElementsByTagName(tagName);
    if (index < 0 || index >= nodes.getLength())
    {
      return null;
    }
    return nodes.item(index).getTextContent();
  }
}
