/*
 * Shared base for the security SOAP handlers, providing a recursive DOM search that collects the
 * text of elements whose qualified names are in a target set; subclasses pass a header node and
 * get back a map from each matched QName to its text.
 */
package oracle.bi.security.handler;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;
import javax.xml.soap.Node;
import javax.xml.ws.handler.soap.SOAPHandler;
import javax.xml.ws.handler.soap.SOAPMessageContext;

import org.w3c.dom.NodeList;

public abstract class SecurityHandlerBase implements SOAPHandler<SOAPMessageContext>
{

  /**
   * Search is depth-first. A matching node's whole text content is taken and its children are not
   * searched further, while non-matching nodes of the given type with children are searched
   * recursively. Nodes of other types are skipped along with their descendants. Duplicate matches
   * overwrite earlier ones, so the last match in document order wins, and a null header yields an
   * empty map.
   */
  protected Map<QName, String> searchHeader(Node header,
                                          Set<QName> targetQNames,
                                          short nodeType)
  {
    final Map<QName, String> ret = new HashMap<QName, String>(targetQNames.size());
    if (header == null)
    {
      return ret;
    }

    final NodeList childNodes = header.getChildNodes();
    for (int i = 0; i < childNodes.getLength(); i++)
    {
      final Node child = (Node)childNodes.item(i);
      if (child.getNodeType() == nodeType)
      {
        final QName currentName = new QName(child.getNamespaceURI(), child.getLocalName());
        if (targetQNames.contains(currentName))
        {
          final String value = child.getTextContent();
          ret.put(currentName, value);
        }
        else
        {
          if (child.getChildNodes().getLength() > 0)
          {
            // recurse over this child, looking for entries ...
            final Map<QName, String> matches =
              searchHeader(child, targetQNames, nodeType);
            if (!matches.isEmpty())
            {
              ret.putAll(matches);
            }
          }
        }
      }
    }
    return ret;
  }



}
