package oracle.bi.security.ws;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The BISearchFilter class
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BISearchFilter", propOrder =
{
    "values",
    "predicate"
})
public class BISearchFilter
{

  /** The filtered values */
  @XmlElement(nillable = true)
  protected List<String> values;

  /** The predicate */
  @XmlElement(required = true, nillable = true)
  protected String predicate;

/**
   * Gets the list of filtered values. This is a "live" list, user-specified values can be added
   * or deleted.
   * 
   * @return values
   */
  public List<String> getValues()
  {
    // Never returns null. The field itself is returned, so values added to it are what gets
    // marshalled.
    if (values == null)
    {
      values = new ArrayList<String>();
    }
    return values;
  }

  /**
   * Gets the value of the predicate property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getPredicate()
  {
    return predicate;
  }

  /**
   * Sets the value of the predicate property.
   * 
   * @param value
   *          allowed object is {@link String }
   * 
   */
  public void setPredicate(String value)
  {
    this.predicate = value;
  }

}
