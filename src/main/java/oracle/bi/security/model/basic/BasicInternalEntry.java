package oracle.bi.security.model.basic;

import java.util.HashMap;
import java.util.Map;

import javax.json.Json;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;

import oracle.bi.security.exception.BISecurityInvalidInputException;
import oracle.bi.security.model.json.InvalidJSONException;
import oracle.bi.util.StringUtils;
import oracle.bi.util.xml.XMLElementParser;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The Class BasicInternalEntry.
 */
abstract class BasicInternalEntry
{

  /** The name. */
  protected String _name = "";

  /** The description. */
  protected String _description = "";

  /** The display name. */
  protected String _displayName = "";

  /**
   * Leaves all three fields as "", for subclasses that fill them afterwards from JSON or XML.
   */
  protected BasicInternalEntry()
  {

  }

  /**
   * Instantiates a new basic internal entry.
   *
   * @param name
   *          the name
   */
  protected BasicInternalEntry(String name)
  {
    this._name = name;
  }

  /**
   * Instantiates a new basic internal entry.
   *
   * @param name
   *          the name
   * @param displayName
   *          the display name
   * @param description
   *          the description
   */
  protected BasicInternalEntry(String name, String displayName, String description)
  {
    this._name = name;
    this._displayName = displayName;
    this._description = description;
  }

  /**
   * Instantiates a new basic internal entry.
   *
   * @param json
   *          the json
   * @throws InvalidJSONException
   *           the invalid json exception
   */
  protected BasicInternalEntry(JsonObject json) throws InvalidJSONException
  {
    // fromJSONObject dispatches to the subclass override before that subclass's field initializers
    // have run.
    fromJSONObject(json);
  }

  /**
   * Read extended variables.
   *
   * @param node
   *          the node
   */
  abstract void readExtendedVariables(Element node);

  /**
   * Gets the name.
   *
   * @return the name
   */
  public String getName()
  {
    return _name;
  }

  /**
   * Sets the name.
   *
   * @param name
   *          the name to set
   */
  public void setName(String name)
  {
    this._name = name;
  }

  /**
   * Gets the description.
   *
   * @return the description
   */
  public String getDescription()
  {
    return _description;
  }

  /**
   * Sets the description.
   *
   * @param description
   *          the description to set
   */
  public void setDescription(String description)
  {
    this._description = description;
  }

  /**
   * Gets the display name.
   *
   * @return the displayName
   */
  public String getDisplayName()
  {
    return _displayName;
  }

  /**
   * Sets the display name.
   *
   * @param displayName
   *          the displayName to set
   */
  public void setDisplayName(String displayName)
  {
    this._displayName = displayName;
  }

  /**
   * From JSON object.
   *
   * @param json
   *          the json
   * @throws InvalidJSONException
   *           the invalid json exception
   */
  public void fromJSONObject(JsonObject json) throws InvalidJSONException
  {
    // Only "name" is required. The other fields fall back to defaults.
    if (json.containsKey("name"))
    {
      // getString throws ClassCastException if "name" is not a JSON string, including JSON null.
      this._name = json.getString("name");
      // "displayName" is read first, then lower-case "displayname". An empty result becomes the
      // name.
      this._displayName = json.getString("displayName", json.getString("displayname", ""));
      if (StringUtils.isEmpty(this._displayName))
      {
        this._displayName = this._name;
      }
      this._description = json.getString("description", "");
    }
    else
    {
      throw new InvalidJSONException("OBI-SEC-09112", "Name is a mandatory field");
    }
  }

  /**
   * To JSON object.
   *
   * @return the json object builder
   */
  public JsonObjectBuilder toJSONObject()
  {
    JsonObjectBuilder builder = Json.createObjectBuilder();
    builder.add("name", this._name);
    // The display name is always written, falling back to the name when empty.
    if (StringUtils.isEmpty(this._displayName))
    {
      builder.add("displayName", this._name);
    }
    else
    {
      builder.add("displayName", this._displayName);
    }
    addMandatoryJsonPropertyToBuilder("description", this._description, builder);
    return builder;
  }

  /**
   * Adds the mandatory json property to builder.
   *
   * @param name
   *          the name
   * @param value
   *          the value
   * @param builder
   *          the builder
   */
  protected void addMandatoryJsonPropertyToBuilder(String name, String value,
      JsonObjectBuilder builder)
  {
    // The key is always written, with "" whenever StringUtils.isEmpty holds for the value.
    if (!StringUtils.isEmpty(value))
    {
      builder.add(name, value);
    }
    else
    {
      builder.add(name, "");
    }
  }

  /* (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString()
  {
    StringBuilder str = new StringBuilder("\n name=" + _name
        + ",\n displayName=" + _displayName
        + ",\n description=" + _description);
    return str.toString();
  }

  /**
   * Reads all elements with the given tag name into entries of the given class, keyed by name.
   *
   * @param doc
   *          the document to read
   * @param tagName
   *          the tag name of the elements
   * @param tagClass
   *          the class of the entries to create
   * @return the entries by name, or null if an entry cannot be instantiated
   * @throws BISecurityInvalidInputException
   */
  protected static <T extends BasicInternalEntry> Map<String, T> readFromXMLTag(Document doc, String tagName, Class<T> tagClass) throws BISecurityInvalidInputException
  {
    // getElementsByTagName matches elements at any depth, in document order.
    NodeList roleCategoryList = doc.getElementsByTagName(tagName);
    Map<String, T> basicTagMap = new HashMap<>();
    if (roleCategoryList != null && roleCategoryList.getLength() > 0)
    {
      for (int i = 0; i < roleCategoryList.getLength(); i++)
      {
        Node node = roleCategoryList.item(i);
        if (node.getNodeType() == Node.ELEMENT_NODE)
        {
          T basicTag;
          try
          {
            // tagClass needs an accessible no-argument constructor. Without one, the whole read
            // returns null, not a partial map.
            basicTag = tagClass.newInstance();
          }
          catch (InstantiationException | IllegalAccessException e)
          {
            return null;
          }
          basicTag.setName(XMLElementParser.getTagValue("name", (Element) node, 0));
          basicTag.setDisplayName(XMLElementParser.getTagValue("display-name", (Element) node, 0));
          if (((Element) node).getElementsByTagName("description").getLength() > 0)
          {
            basicTag.setDescription(XMLElementParser.getTagValue("description", (Element) node, 0));
          }
          // Subclasses read their own extra fields after the common ones are set.
          basicTag.readExtendedVariables((Element) node);
          // Entries are keyed by name, so a later element with the same name replaces the earlier
          // one.
          basicTagMap.put(basicTag.getName(), basicTag);
        }
      }
    }
    return basicTagMap;
  }

  /**
   * Writes the name, display name and description as XML elements.
   *
   * @return the XML text
   */
  public String createXMLTag()
  {
    // Produces sibling elements with no enclosing tag, each ending in a newline. The name is
    // always written; display name and description only when non-empty.
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append("<" + "name" + ">" + escapeXmlText(_name) + "</" + "name" + ">" + "\n");
    if (!StringUtils.isEmpty(_displayName))
    {
      stringBuilder.append("<" + "display-name" + ">" + escapeXmlText(_displayName) + "</" + "display-name" + ">" + "\n");
    }
    if (!StringUtils.isEmpty(_description))
    {
      stringBuilder.append("<" + "description" + ">" + escapeXmlText(_description) + "</" + "description" + ">" + "\n");
    }
    return stringBuilder.toString();
  }

  /**
   * Escapes the five predefined XML entities, e.g. a<b & 'c' becomes a&lt;b &amp; &apos;c&apos;. A
   * null value comes back as null.
   */
  private static String escapeXmlText(String value)
  {
    if (value == null)
    {
      return null;
    }
    StringBuilder escaped = new StringBuilder(value.length());
    for (int i = 0; i < value.length(); i++)
    {
      char c = value.charAt(i);
      switch (c)
      {
        case '&':
          escaped.append("&amp;");
          break;
        case '<':
          escaped.append("&lt;");
          break;
        case '>':
          escaped.append("&gt;");
          break;
        case '"':
          escaped.append("&quot;");
          break;
        case '\'':
          escaped.append("&apos;");
          break;
        default:
          escaped.append(c);
      }
    }
    return escaped.toString();
  }
}
