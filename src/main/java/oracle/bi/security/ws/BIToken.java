package oracle.bi.security.ws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import oracle.bi.security.token.TokenType;

/**
 * The BIToken is a bean wrapper of BI security token objects
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BIToken", propOrder =
{
    "tokenType",
    "value"
})
public class BIToken
{
  /** The token type */
  @XmlElement(required = true, nillable = true)
  protected BITokenType tokenType;

  /** The token value */
  @XmlElement(required = true, nillable = true)
  protected String value;
  
  /**
   * Default constructor
   */
  public BIToken()
  {
    // For JAXB; type and value stay null.
    super();
  }
  
  /**
   * Constructs BIToken using token type and value.
   * 
   * @param type
   * @param tokenValue
   */
  public BIToken(TokenType type, String tokenValue)
  {
    // type must be non-null because BITokenType calls toString() on it. The enum is kept only as
    // its name string.
    setTokenType(new BITokenType(type));
    setValue(tokenValue);
  }

  /**
   * Gets the value of the tokenType property.
   * 
   * @return possible object is {@link BITokenType }
   * 
   */
  public BITokenType getTokenType()
  {
    return tokenType;
  }

  /**
   * Sets the value of the tokenType property.
   * 
   * @param value
   *          allowed object is {@link BITokenType }
   * 
   */
  public void setTokenType(BITokenType value)
  {
    this.tokenType = value;
  }
  
  /**
   * Gets token value.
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
}
