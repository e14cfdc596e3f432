package oracle.bi.security.model.basic;

import java.util.ArrayList;
import java.util.Collection;

import javax.json.Json;
import javax.json.JsonArray;
import javax.json.JsonArrayBuilder;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;

import oracle.bi.security.model.BILogicalOperator;
import oracle.bi.security.model.BISearchAttribute;
import oracle.bi.security.model.BISearchDescriptor;
import oracle.bi.security.model.json.JSONable;

/**
 * Holds an attribute with its values plus sub-descriptors joined by a logical operator. Each
 * constructor fills one side and leaves the other at its defaults: NAME, empty lists, OR.
 */
public class BasicSearchDescriptor
  implements BISearchDescriptor, JSONable
{
   /** Search attribute. */
  protected BISearchAttribute _searchProperty = BISearchAttribute.NAME;
  
  /** Search return properties. */
  private Collection<String> _requiredProperties = new ArrayList<String>();
  
  /** Search values. */
  protected Collection<String> _values = new ArrayList<String>();

  /** Search sub-descriptors. */
  private Collection<BISearchDescriptor> _descriptors = new ArrayList<BISearchDescriptor>();

  /** Descriptors logical operator. */
  private BILogicalOperator _operator = BILogicalOperator.OR;
  
  /** JSON properties for search descriptor.  */
  private static final String SEARCH_ATTRIBUTE = "SearchAttribute";
  private static final String REQUIRED_PROPERTIES = "RequiredProperties";
  private static final String VALUES = "Values";
  private static final String SUB_DESCRIPTORS = "SubDescriptors";
  private static final String LOGICAL_OPERATOR = "LogicalOperator";

  /**
   * Constructor. 
   */
  public BasicSearchDescriptor()
  {
    // Default search is by name with the single value "*".
    this(BISearchAttribute.NAME, "*");
  }
  
  /**
   * Constructor with one or more search values.
   * @param property search attribute.
   * @param values search values.
   */
  public BasicSearchDescriptor(BISearchAttribute property, String... values)
  {
    _searchProperty = property;
    _values = new ArrayList<String>();
    for (String value : values) 
    {
      _values.add(value);  
    }
  }

  /**
   * Constructor with a list/collection of search values.
   * @param property search attribute.
   * @param values list/collection of search values.
   */
  public BasicSearchDescriptor(BISearchAttribute property, Collection<String> values)
  {
    _searchProperty = property;
    // Values are copied, so later changes to the caller's collection do not reach this descriptor;
    // a null collection throws.
    _values = new ArrayList<String>(values);
  }
  
  /**
   * Constructor with a list/collection of search values and a list/collection of required properties.
   * @param property search attribute.
   * @param values list/collection of search values.
   * @param requiredProperties list/collection of required search return properties.
   */
  public BasicSearchDescriptor(BISearchAttribute property, Collection<String> values, Collection<String> requiredProperties)
  {
    _searchProperty = property;
    _values = new ArrayList<String>(values);
    // Required properties are kept by reference, not copied as the values are.
    _requiredProperties = requiredProperties;
  }
  
  /**
   * Constructor with multiple sub-descriptors.
   * @param operator logical operator.
   * @param descriptors sub-descriptors.
   */
  public BasicSearchDescriptor(BILogicalOperator operator, BISearchDescriptor... descriptors)
  {
    _operator = operator;
    _descriptors = new ArrayList<BISearchDescriptor>();
    for (BISearchDescriptor descriptor : descriptors)
    {
      _descriptors.add(descriptor);
    }
  }
  
  /**
   * Constructor with multiple sub-descriptors.
   * @param operator logical operator.
   * @param descriptors sub-descriptors.
   */
  public BasicSearchDescriptor(BILogicalOperator operator, Collection<BISearchDescriptor> descriptors)
  {
    this._operator = operator;
    // The collection is kept by reference; the varargs constructor copies instead.
    this._descriptors = descriptors;
  }
  
  /**
   * Constructor with JSON. 
   * @param json search descriptor serialized as JSON.
   */
  public BasicSearchDescriptor(JsonObject json)
  {
    // Field initializers run before this, so keys missing from the JSON leave the defaults NAME,
    // OR and empty lists in place.
    fromJSONObject(json);
  }
  
  /**
   * @see oracle.bi.security.model.BISearchDescriptor#getAttribute().
   */
  public BISearchAttribute getAttribute()
  {
    return _searchProperty;
  }

  /**
   * @see oracle.bi.security.model.BISearchDescriptor#getValues().
   */
  public Collection<String> getValues()
  {
    return _values;
  }
  
  /**
   * @see oracle.bi.security.model.BISearchDescriptor#getRequiredProperties().
   */
  public Collection<String> getRequiredProperties()
  {
    return _requiredProperties;
  }
  
  /**
   * @see oracle.bi.security.model.BISearchDescriptor#getSubDescriptors().
   */
  public Collection<BISearchDescriptor> getSubDescriptors()
  {
    return _descriptors;
  }

  /**
   * @see oracle.bi.security.model.BISearchDescriptor#getLogicalOperator().
   */
  public BILogicalOperator getLogicalOperator()
  {
    return _operator;
  }
  
  /**
   * @see oracle.bi.security.model.json.JSONable#toJSONObject().
   */
  public JsonObjectBuilder toJSONObject()
  {
    return toJSONObject(this);
  }
  
  /**
   * Serialize a search descriptor as JSON.
   * @param descriptor search descriptor to serialize.
   * @return JSON object builder.
   */
  private static JsonObjectBuilder toJSONObject(BasicSearchDescriptor descriptor)
  {
    JsonObjectBuilder descriptorBuilder = Json.createObjectBuilder();

    // search attribute
    descriptorBuilder.add(SEARCH_ATTRIBUTE, descriptor.getAttribute().value());
    
    // required search return properties.
    JsonArrayBuilder propertiesBuilder = Json.createArrayBuilder();
    for (String prop : descriptor.getRequiredProperties())
    {
      propertiesBuilder.add(prop);
    }
    // Empty collections are still written as empty arrays, so every key is present in the output.
    descriptorBuilder.add(REQUIRED_PROPERTIES, propertiesBuilder);
    
    // search value(s).
    JsonArrayBuilder valueBuilder = Json.createArrayBuilder();
    for (String value : descriptor.getValues())
    {
      valueBuilder.add(value);
    }
    descriptorBuilder.add(VALUES, valueBuilder);
    
    // search sub-descriptors. 
    JsonArrayBuilder subDescriptorBuilder = Json.createArrayBuilder();
    for (BISearchDescriptor desc : descriptor.getSubDescriptors())
    {
      // Every sub-descriptor must be a BasicSearchDescriptor; any other implementation fails this
      // cast. Nested descriptors are serialized recursively to any depth.
      subDescriptorBuilder.add(toJSONObject((BasicSearchDescriptor) desc));
    }
    descriptorBuilder.add(SUB_DESCRIPTORS, subDescriptorBuilder);
    
    // logical operator between sub-descriptors
    descriptorBuilder.add(LOGICAL_OPERATOR, descriptor.getLogicalOperator().name());
    return descriptorBuilder;
  }

  /**
   * Reads this search descriptor from JSON. 
   * @param json search descriptor serialized as JSON.
   */
  private void fromJSONObject(JsonObject json)
  {
    // read search attribute.
    String attr = json.getString(SEARCH_ATTRIBUTE, null);
    if (attr != null && !attr.isEmpty())  
    {      
      // An unknown attribute name throws IllegalArgumentException from valueOf.
      _searchProperty = BISearchAttribute.valueOf(attr);
    }
    
    // read value(s).
    JsonArray values = json.getJsonArray(VALUES);
    if (values != null && !values.isEmpty())
    {
      for (int i = 0; i < values.size(); i++)
      {
        // Each element must be a JSON string, or getString throws ClassCastException. Values are
        // appended to the list, which is still empty here.
        _values.add(values.getString(i));
      }
    }
    
    // read required search return properties.
    JsonArray properties = json.getJsonArray(REQUIRED_PROPERTIES);
    if (properties != null && !properties.isEmpty())
    {
      for (int i = 0; i < properties.size(); i++)
      {
        _requiredProperties.add(properties.getString(i));
      }
    }
    
    // read sub-descriptors.
    JsonArray subDescriptors = json.getJsonArray(SUB_DESCRIPTORS);
    if (subDescriptors != null && !subDescriptors.isEmpty())
    {
      for (int i = 0; i < subDescriptors.size(); i++)
      {
        // Each sub-descriptor is read through this same constructor, recursively.
        _descriptors.add(new BasicSearchDescriptor(subDescriptors.getJsonObject(i)));
      }
    }
    
    // read logical operator (if any)
    String op = json.getString(LOGICAL_OPERATOR, null);
    // The operator is written with name(), so valueOf here restores the same constant; an unknown
    // name throws IllegalArgumentException.
    if (op != null && !op.isEmpty())
    {
      _operator = BILogicalOperator.valueOf(op);
    }
  }
}
