/*
 * Holds a security resource type: the actions allowed on it, plus an optional matcher class,
 * actions delimiter, type hierarchy and resource-name delimiter, all kept as plain strings. An
 * object is filled by a constructor, from a JSON object through fromJSONObject, or from an XML
 * element through the readExtendedVariables hook. It is written back out as JSON by toJSONObject
 * or as a <resource-type> XML fragment by createXMLTag. The JSON form carries only name, display
 * name, description and actions. The XML form carries every non-empty field.
 */
package oracle.bi.security.model.basic;

import javax.json.Json;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;

import oracle.bi.security.model.BIResourceType;
import oracle.bi.security.model.json.InvalidJSONException;
import oracle.bi.util.StringUtils;
import oracle.bi.util.xml.XMLElementParser;

import org.w3c.dom.Element;

public class BasicResourceType
  extends BasicInternalEntry
  implements BIResourceType
{
  /**
   * Class name of security matcher.
   */
  protected String _matcherClass;
  
  /**
   * Tokenizer delimiter actions
   */
  protected String _actionsDelimiter;
  
  /**
   * Available actions for this resource type
   */
  protected String _actions;

  /**
   * Hierarchy for resource type
   */
  protected String _resourceTypeHierarchy;

  /**
   * Resource name delimiter
   */
  protected String _resourceNameDelimiter;

  
  /**
   * Leaves the matcher class, both delimiters and the hierarchy null until their setters or
   * readExtendedVariables fill them.
   */
  public BasicResourceType(String name, String actions)
  {
    super(name);
    _actions = actions;
  }

  public BasicResourceType(String name, String displayName, String description, String actions)
  {
    super(name, displayName, description);
    _actions = actions;
  }
  
  /**
   * Construction fails with InvalidJSONException when the object has no name key or no actions
   * key.
   */
  public BasicResourceType(JsonObject json) throws InvalidJSONException
  {
    // Reads entry from a JSON object
    fromJSONObject(json);
  }
  
  
  ///////////////////////////////////////////////////////////////////////////////
  // Get/Set for BI Resource Type Properties
  ///////////////////////////////////////////////////////////////////////////////
  @Override
  public String getActions()
  {
    return _actions;
  }

  public void setActions(String actions)
  {
    _actions = actions;
  }
  
  @Override
  public String getMatcherClass()
  {
    return _matcherClass;
  }

  public void setMatcherClass(String matcherClass)
  {
    _matcherClass = matcherClass;
  }
  
  @Override
  public String getActionsDelimiter()
  {
    return _actionsDelimiter;
  }

  public void setActionsDelimiter(String actionsDelimiter)
  {
    _actionsDelimiter = actionsDelimiter;
  }
  
  @Override
  public String getResourceTypeHierarchy()
  {
    return _resourceTypeHierarchy;
  }

  public void setResourceTypeHierarchy(String resourceTypeHierarchy)
  {
    _resourceTypeHierarchy = resourceTypeHierarchy;
  }
  
  @Override
  public String getResourceNameDelimiter()
  {
    return _resourceNameDelimiter;
  }

  public void setResourceNameDelimiter(String resourceNameDelimiter)
  {
    _resourceNameDelimiter = resourceNameDelimiter;
  }

  ///////////////////////////////////////////////////////////////////////////////
  // Serialize  / De-Serialize
  ///////////////////////////////////////////////////////////////////////////////
  public JsonObjectBuilder toJSONObject()
  {
    // Only name, displayName, description and actions are built here; matcher class, delimiters
    // and hierarchy are left out, so a JSON round trip drops them.
    JsonObjectBuilder builder = Json.createObjectBuilder();
    builder.add("name", _name);
    
    // If display name is empty, i.e. not set, sets it up to be the same value as name
    if (StringUtils.isEmpty(_displayName))
      builder.add("displayName", _name);
    else
      builder.add("displayName", _displayName);
    
    // Description is left out entirely when empty, rather than written as an empty string.
    if (!StringUtils.isEmpty(_description))
      builder.add("description", _description);
    
    builder.add("actions", _actions);
    return builder;
  }  
  
  public void fromJSONObject(JsonObject json) throws InvalidJSONException
  {
    // Name is checked before actions, so JSON lacking both reports the name error.
    if (json.containsKey("name"))
      _name = json.getString("name");
    else
      throw new InvalidJSONException("OBI-SEC-09112", "Name is a mandatory field");

    // Display name falls back to name when absent or empty, e.g.
    // {"name":"report","actions":"read"} gives displayName "report" and description "".
    _displayName = json.getString("displayName", "");
    if (StringUtils.isEmpty(_displayName)) _displayName = _name;
    
    _description = json.getString("description", "");
    // Actions must be present as a key, but an empty value is accepted, and a value that is not a
    // JSON string is read as the "" default.
    if (json.containsKey("actions"))
      _actions = json.getString("actions", "");
    else
      throw new InvalidJSONException("OBI-SEC-09112", "Actions is a mandatory field");
  }  
  
  ///////////////////////////////////////////////////////////////////////////////
  // XML Methods
  ///////////////////////////////////////////////////////////////////////////////
  @Override
  void readExtendedVariables(Element node)
  {
    // Each child tag is read with index 0 and passed straight to its setter, so whatever
    // getTagValue returns for a missing tag becomes the field value.
    setActions(XMLElementParser.getTagValue("actions", node, 0));
    setMatcherClass(XMLElementParser.getTagValue("matcher-class", node, 0));
    setActionsDelimiter(XMLElementParser.getTagValue("actions-delimiter", node, 0));
    setResourceTypeHierarchy(XMLElementParser.getTagValue("resource-type-hierarchy", node, 0));
    setResourceNameDelimiter(XMLElementParser.getTagValue("resource-name-delimiter", node, 0));
  }
  
  @Override 
  public String createXMLTag()
  {
    StringBuilder stringBuilder = new StringBuilder();
    // The base class output sits inside <resource-type>, followed by each non-empty optional
    // element in a fixed order; an empty field produces no tag at all.
    stringBuilder.append("<resource-type>\n");
    stringBuilder.append(super.createXMLTag() + "\n");
    
    if (!StringUtils.isEmpty(_matcherClass))
      stringBuilder.append("<matcher-class>" + _matcherClass + "</matcher-class>" + "\n");
    
    if (!StringUtils.isEmpty(_actionsDelimiter))
      stringBuilder.append("<actions-delimiter>" + _actionsDelimiter + "</actions-delimiter>" + "\n");
                           
    if (!StringUtils.isEmpty(_actions))
      stringBuilder.append("<actions>" + _actions + "</actions>" + "\n");
    
    if (!StringUtils.isEmpty(_resourceTypeHierarchy))
      stringBuilder.append("<resource-type-hierarchy>" + _resourceTypeHierarchy + "</resource-type-hierarchy>" + "\n");
    
    if (!StringUtils.isEmpty(_resourceNameDelimiter))
      stringBuilder.append("<resource-name-delimiter>" + _resourceNameDelimiter + "</resource-name-delimiter>" + "\n");
    
    stringBuilder.append("</resource-type>\n");
    
    return stringBuilder.toString();
  }
}
