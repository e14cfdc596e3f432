/*
 * Converts a token of one type into another after checking that the caller may impersonate. The
 * factory chooses a converter for the source and target type pair, and the converted string is
 * wrapped in a token of the target type.
 */
package oracle.bi.security.ws.runtime;

import oracle.bi.security.token.TokenConverter;
import oracle.bi.security.token.TokenConverterException;
import oracle.bi.security.token.TokenConverterFactory;
import oracle.bi.security.token.TokenType;
import oracle.bi.security.ws.BIToken;

final class ConvertTokenAction extends AbstractSecurityServiceAction<BIToken> {

  private final TokenType _tokenType;
  private final String _tokenValue;
  private final TokenType _conversionType;

  ConvertTokenAction(final TokenType tokenType, final String tokenValue, final TokenType conversionType) {
    _tokenType = tokenType;
    _tokenValue = tokenValue;
    _conversionType = conversionType;
  }

  @Override
  protected void performAuthorisationChecks() throws UnauthorisedAccessException {
    // Need to have subject with impersonation permission
    super.enforceImpersonation(_tokenValue);
  }

  @Override
  public BIToken execute() throws TokenConverterException {
    final TokenConverterFactory factory = TokenConverterFactory.getInstance();
    final TokenConverter converter = factory.getTokenConverter(_tokenType, _conversionType);

    final String convertedValue = converter.convertToken(_tokenType, _tokenValue, _conversionType);
    final BIToken targetToken = new BIToken(_conversionType, convertedValue);
    return targetToken;
  }

}
