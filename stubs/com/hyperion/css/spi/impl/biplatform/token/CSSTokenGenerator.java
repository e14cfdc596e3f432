/*
 * Stand-in for the CSS token generator of another product, which is not available here, written
 * for this project from its caller (oracle.bi.security.token.TokenConverterFactory, registered for
 * JPS to CSS). A JPS token is a user name; the CSS token made from it is that name behind a "CSS:"
 * marker in URL-safe Base64, and a CSS token converts back to the name.
 */
package com.hyperion.css.spi.impl.biplatform.token;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import oracle.bi.security.token.TokenConverter;
import oracle.bi.security.token.TokenConverterException;
import oracle.bi.security.token.TokenType;

public class CSSTokenGenerator implements TokenConverter
{
  private static final String CSS_MARKER = "CSS:";

  @Override
  public String convertToken(TokenType sourceTokenType, String token, TokenType targetTokenType) throws TokenConverterException
  {
    if (sourceTokenType == TokenType.JPS && targetTokenType == TokenType.CSS)
    {
      return Base64.getUrlEncoder().withoutPadding().encodeToString((CSS_MARKER + token).getBytes(StandardCharsets.UTF_8));
    }
    if (sourceTokenType == TokenType.CSS && targetTokenType == TokenType.JPS)
    {
      try
      {
        String decoded = new String(Base64.getUrlDecoder().decode(token), StandardCharsets.UTF_8);
        if (decoded.startsWith(CSS_MARKER))
        {
          return decoded.substring(CSS_MARKER.length());
        }
      }
      catch (IllegalArgumentException ex)
      {
        // not Base64: reported below
      }
      throw new TokenConverterException("OBI-SEC-00034", token);
    }
    throw new TokenConverterException("OBI-SEC-00031", String.valueOf(sourceTokenType), String.valueOf(targetTokenType));
  }
}
