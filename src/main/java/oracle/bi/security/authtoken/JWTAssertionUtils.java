package oracle.bi.security.authtoken;

import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.JWSSigner;
import com.nimbusds.jose.crypto.RSASSASigner;
import com.nimbusds.jose.util.Base64URL;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.SignedJWT;

import java.io.ByteArrayInputStream;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.commons.codec.binary.Base64;

/**
 * Static helpers for building and signing RS256 JWT assertions from a Base64 DER certificate and a
 * PKCS8 private key.
 */
class JWTAssertionUtils
{

  /**
   * Generate JWT signed assertion
   * 
   * @param privateKey    PKCS8EncodedKey containing base 64 encoded private key.
   * @param certificate   X509 Encoded Certificate containing a base 64 encoded
   *                      certificate.
   * @param keyID         key id placed in the JWS header.
   * @param claimsSet     JWTClaimsSet containing claims.
   * @return              JWT Assertion containing the signed JWT token.
   * 
   * @throws InvalidKeySpecException  if key spec cannot be generated from the private key
   * @throws CertificateException     if a X509 certificate cannot be generated
   * @throws JOSEException            if there is an issue with the claims or header signing
   * @throws NoSuchAlgorithmException     if an algorithm used cannot be found
   */
  public static String generateAndSignJWTAssertion(String privateKey, String certificate, String keyID, JWTClaimsSet claimsSet)
      throws JOSEException, CertificateException, InvalidKeySpecException, NoSuchAlgorithmException
  {
    CertificateFactory cf = CertificateFactory.getInstance("X.509");
    X509Certificate cert = (X509Certificate) cf.generateCertificate(
          new ByteArrayInputStream(Base64.decodeBase64(certificate)));

    KeyFactory kf = KeyFactory.getInstance("RSA");
    PrivateKey privKey = kf.generatePrivate(
        new PKCS8EncodedKeySpec(Base64.decodeBase64(privateKey)));
    
    // The header carries both the SHA-1 (x5t) and SHA-256 (x5t#S256) thumbprints of the
    // certificate, so the receiver can match the signing certificate either way.
    Base64URL base64X5TUrl = base64urlThumbprint(cert, "SHA-1");
    Base64URL base64X5T256Url = base64urlThumbprint(cert, "SHA-256");
    
    // The cast holds because an "RSA" KeyFactory yields RSA private keys. RS256 in the header
    // requires an RSA signer.
    RSAPrivateKey rsaPrivateKey = (RSAPrivateKey) privKey;
    JWSSigner signer = new RSASSASigner(rsaPrivateKey);
    JWSHeader jwsHeader = new JWSHeader.Builder(JWSAlgorithm.RS256).keyID(keyID).x509CertThumbprint(base64X5TUrl).x509CertSHA256Thumbprint(base64X5T256Url).build();
    
    return signJWTAssertion(jwsHeader, claimsSet, signer);
  }

  private static String signJWTAssertion(JWSHeader jwsHeader, JWTClaimsSet claimsSet, JWSSigner jwsSigner) throws JOSEException {

    SignedJWT signedJWT = new SignedJWT(jwsHeader, claimsSet);
    
    // Signing must happen before serialize(); an unsigned SignedJWT cannot be serialized.
    signedJWT.sign(jwsSigner);
    
    return signedJWT.serialize();
  }
  
  public static String getX5T(String certificate) throws NoSuchAlgorithmException, CertificateException {
    CertificateFactory cf = CertificateFactory.getInstance("X.509");
    X509Certificate cert = (X509Certificate) cf.generateCertificate(
          new ByteArrayInputStream(Base64.decodeBase64(certificate)));
    // Same SHA-1 thumbprint that generateAndSignJWTAssertion places in the x5t header.
    return base64urlThumbprint(cert, "SHA-1").toString();
  }
  
  public static String getThumbPrint(Certificate cert) throws NoSuchAlgorithmException, CertificateEncodingException {
    // The certificate must be an X509Certificate, or the cast throws ClassCastException.
    return base64urlThumbprint((X509Certificate)cert, "SHA-1").toString();
}

  /**
   * The digest is over the DER encoding and is returned as unpadded Base64URL: SHA-1 gives 20
   * bytes, or 27 characters, and SHA-256 gives 32 bytes, or 43 characters.
   */
  public static Base64URL base64urlThumbprint(X509Certificate certificate, String hashAlg)
      throws NoSuchAlgorithmException, CertificateEncodingException {
    byte[] certificateEncoded = certificate.getEncoded();
    MessageDigest msgDigest = MessageDigest.getInstance(hashAlg);
    byte[] digest = msgDigest.digest(certificateEncoded);
    return Base64URL.encode(digest);
}
  public static JWTClaimsSet buildJWTClaimSet(String issuer, String subject, List<String> aud, Date expireTime)
  {
    JWTClaimsSet.Builder jwtClaims = new JWTClaimsSet.Builder();
    jwtClaims.issuer(issuer);
    jwtClaims.subject(subject);
    jwtClaims.audience(aud);
    jwtClaims.expirationTime(expireTime);
    // "Not before" and "issued at" come from separate Date calls and can differ by a millisecond.
    jwtClaims.notBeforeTime(new Date());
    jwtClaims.issueTime(new Date());
    // A random UUID makes each assertion's ID unique, even for identical claims.
    jwtClaims.jwtID(UUID.randomUUID().toString());
    // Repeats the subject under "user_loginid".
    jwtClaims.claim("user_loginid",  subject);
    return jwtClaims.build();
  }
}
