package oracle.bi.security.token;

/**
 * Implementations are created reflectively by TokenConverterFactory, so they need a public
 * no-argument constructor.
 */
public interface TokenConverter
{
  /**
   * Converts given token (in the sourceTokenType) into target token.
   * 
   * @param sourceTokenType
   * @param token
   * @param targetTokenType
   * @return converted token
   * @throws TokenConverterException
   */
  public String convertToken(TokenType sourceTokenType, String token, TokenType targetTokenType) throws TokenConverterException;
  
}
