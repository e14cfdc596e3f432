/*
 * Maps a source token type and a target token type to a converter class name, seeded with the
 * JPS-to-CSS entry. getTokenConverter resolves that name under the instance lock, checks the class
 * loads, then instantiates and type-checks it, and each failure gets its own message ID.
 */
package oracle.bi.security.token;

import java.util.HashMap;
import java.util.Map;

public final class TokenConverterFactory
{
  static final String    JPS_TO_CSS_CONVERTER_CLASS = "com.hyperion.css.spi.impl.biplatform.token.CSSTokenGenerator";
  
  /**
   * Maps source type to a map of target type to converter class name. Writes happen under the
   * instance lock in registerConverter; getConverterClassName reads under the same lock.
   */
  private Map<TokenType, Map<TokenType, String>> _converters = new HashMap<TokenType, Map<TokenType, String>>();
  
  /**
   * Shared lazily created instance; the constructor stays public, so other instances with their
   * own tables can exist.
   */
  private static TokenConverterFactory _instance;
  
  public static synchronized TokenConverterFactory getInstance()
  {
    if (_instance == null)
    {
      _instance = new TokenConverterFactory();
    }
    return _instance;
  }
  
  public TokenConverterFactory()
  {
    registerConverter(TokenType.JPS, TokenType.CSS, JPS_TO_CSS_CONVERTER_CLASS);
  }
  
  /**
   * Each call loads and constructs a new converter object; nothing is cached.
   */
  public TokenConverter getTokenConverter(TokenType sourceType, TokenType targetType) throws TokenConverterException
  {
    TokenConverter converter = null;
    
    String converterClassName = getConverterClassName(sourceType, targetType);
    boolean classAvailable = isConverterClassAvailable(converterClassName);
    if(classAvailable)
    {
      Class<?> converterClass;
      Object converterObject;
      try
      {
        converterClass = Class.forName(converterClassName);
        // Needs a public no-argument constructor; any failure while loading or constructing
        // becomes OBI-SEC-00032.
        converterObject = converterClass.newInstance();
      } catch (Exception ex)
      {
        throw new TokenConverterException("OBI-SEC-00032", converterClassName);
      } 
      if (!(converterObject instanceof TokenConverter))
      {
        throw new TokenConverterException("OBI-SEC-00033", converterClassName);
      }
      converter = (TokenConverter) converterObject;
    }
    return converter;
  }
  
  /**
   * Either returns true or throws OBI-SEC-00030 when the class cannot be found, so it never
   * returns false.
   */
  private boolean isConverterClassAvailable(String converterClassName) throws TokenConverterException
  {
    try
    {
      Class.forName(converterClassName);
    } catch (ClassNotFoundException ex)
    {
      throw new TokenConverterException("OBI-SEC-00030", converterClassName);
    }
    return true;
  }
  
  public synchronized void registerConverter(TokenType sourceType, TokenType targetType, String converterClassName)
  {
    Map<TokenType, String> availableConverters = _converters.get(sourceType);
    if (availableConverters == null)
    {
      availableConverters = new HashMap<TokenType, String>();
      _converters.put(sourceType, availableConverters);
    }
    
    // First registration for a pair wins: later calls with the same source and target are ignored,
    // so the JPS-to-CSS default cannot be replaced this way.
    if (!availableConverters.containsKey(targetType))
    {
      availableConverters.put(targetType, converterClassName);
    }
  }
  
  synchronized String getConverterClassName(TokenType sourceType, TokenType targetType) throws TokenConverterException
  {
    String converterClassName = null;
    Map<TokenType, String> availableConverters = _converters.get(sourceType);
    if (availableConverters != null)
    {
      converterClassName = availableConverters.get(targetType); 
    }    
    // An unknown source type and a known source without this target both end here as
    // OBI-SEC-00031.
    if (converterClassName == null)
    {
      throw new TokenConverterException("OBI-SEC-00031", sourceType.toString(), targetType.toString());
    }    
    return converterClassName;
  }
  
}
