package oracle.bi.security.ws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import oracle.bi.security.token.TokenType;

/**
 * The BITokenType is a bean wrapper of BI security token types
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BITokenType", propOrder =
{
    "value"
})
public class BITokenType
{
  /** The token type value */
  @XmlElement(required = true, nillable = true)
  protected String value;
  
  /**
   * Default constructor
   */
  public BITokenType()
  {
    super();
  }
  
  /**
   * Constructs BITokenType using token type.
   * 
   * @param tokenType
   */
  public BITokenType(TokenType tokenType)
  {
    // Stores the constant name, e.g. JPS becomes "JPS". tokenType must be non-null.
    setValue(tokenType.toString());
  }
  
  /**
   * Gets the value of the value property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getValue()
  {
    return this.value;
  }

  /**
   * Sets the value of the value property.
   * 
   * @param value
   *          allowed object is {@link String }
   * 
   */
  public void setValue(String value)
  {
    this.value = value;
  }
  
  public TokenType toTokenType()
  {
    // Returns null when value is null or not an exact constant name.
    return TokenType.fromString(value);
  }
}
