package oracle.bi.security.token;

/**
 * This enum defines the list of valid standard token types.
 */
public enum TokenType
{
  CSS, JPS;
  
  /**
   * Case-sensitive match on the constant name, e.g. "JPS" gives JPS but "jps" gives null. Null
   * input also gives null.
   */
  public static TokenType fromString(String value)
  {
    TokenType result = null;
    if (CSS.toString().equals(value))
    {
      result = CSS;
    } else if (JPS.toString().equals(value))
    {
      result = JPS;
    } 
    return result;
  }
}
