package oracle.bi.security.ws;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The BIProperty class provides a way to convey the name/multivalue of a BI property. This is easier
 * to transfer than the Java Prop convention which provides for only one value per property name.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BIProperty", propOrder =
{
    "values",
    "name"
})
public class BIProperty
{
  /** The value */
  @XmlElement(nillable = true)
  protected List<String> values;

  /** The name of the property */
  @XmlElement(required = true, nillable = true)
  protected String name;

  /**
   * Constructs an empty BIProperty
   * 
   */
  public BIProperty()
  {
    // For JAXB; values stays null until getValues is called.
    super();
  }

  /**
   * Constructs a BIProperty with a name and an empty list of values
   * 
   * @param propName
   */
  public BIProperty(String propName)
  {
    super();
    this.name = propName;
    // Empty, not null, so values can be appended at once.
    values = new ArrayList<String>();
  }
  
  /**
   * Constructs a BIProperty with a name and value
   * 
   * @param propName
   * @param value
   */
  public BIProperty(String propName, String value)
  {
    super();
    this.name = propName;
    values = new ArrayList<String>();
    // Added even when null, giving a one-element list.
    values.add(value);
  }

  /**
   * Gets the list of values. This is a live list, new values may be added to the list
   * 
   * @return values
   */
  public List<String> getValues()
  {
    // Never returns null. Several values may share one name, unlike java.util.Properties.
    if (values == null)
    {
      values = new ArrayList<String>();
    }
    return values;
  }

  /**
   * Gets the name of the property.
   * 
   * @return name
   */
  public String getName()
  {
    return name;
  }

  /**
   * Sets the name of the property.
   * 
   * @param value
   */
  public void setName(String value)
  {
    this.name = value;
  }

}
