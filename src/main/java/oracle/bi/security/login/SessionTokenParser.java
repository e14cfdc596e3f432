/*
 * Builds and reads encrypted session tokens. encode lays out 32 random bytes, an 8-byte expiry and
 * the UTF-8 username, appends a hash of those bytes from SystemUser, and encrypts the result.
 * decode decrypts the token and slices the expiry and username out by fixed offsets; it does not
 * compare the hash. isValid is the method that recomputes the hash over everything before the
 * trailing hash and compares it. ParsedToken carries the decoded username and expiry and checks
 * expiry against the system clock.
 */
package oracle.bi.security.login;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.bi.security.BISecurityException;
import oracle.bi.security.logging.SecurityLoggerFactory;
import oracle.bi.security.logging.SecurityLoggers;
import oracle.bi.security.system.SystemUser;

class SessionTokenParser
{
    /**
     * Length of the random prefix; every offset in encode, decode and isValid depends on it, so
     * changing it makes tokens already issued unreadable.
     */
    private static final int knRandomBytes = 32;

    private static final Logger _log  =  SecurityLoggerFactory.getLogger(SecurityLoggers.FILTER_LOGGER);

    String encode(String username, long validUntil) throws BISecurityException
    {
        SystemUser systemuser = SystemUser.getInstance();

        try {
            // Create token "value"
            byte[] usernameBytes = username.getBytes("utf-8");
            // The first buffer holds only the hashed part: for username "ab" it is 32 + 8 + 2 = 42
            // bytes.
            int length = knRandomBytes + Long.BYTES + usernameBytes.length;
            ByteBuffer dataBuffer = ByteBuffer.allocate(length);

            byte[] randomBytes = new byte[knRandomBytes];
            SecureRandom random = new SecureRandom();
            random.nextBytes(randomBytes);
            dataBuffer.put(randomBytes);

            // putLong writes the expiry big-endian at offset 32, right after the random bytes,
            // where decode reads it back.
            dataBuffer.putLong(validUntil);
            dataBuffer.put(usernameBytes);

            // Generate hash
            byte[] hash = systemuser.generateHash(dataBuffer.array());

            // Append generated hash
            length = knRandomBytes + Long.BYTES + hash.length + usernameBytes.length;
            // A fresh buffer is needed because the first one's capacity is fixed; the same random
            // bytes are reused so the appended hash matches the prefix. The final layout is random
            // | expiry | username | hash.
            dataBuffer = ByteBuffer.allocate(length);
            dataBuffer.put(randomBytes);
            dataBuffer.putLong(validUntil);
            dataBuffer.put(usernameBytes);
            dataBuffer.put(hash);

            // Encrypt the "value"
            return systemuser.encryptWithSystemUserToken(dataBuffer.array());
        } catch (UnsupportedEncodingException e) {
            // The Java platform must support UTF-8, so this path is not expected in practice.
            throw new SessionTokenException("OBI-SEC-99999", e);
        }
    }

    ParsedToken decode(String token) throws BISecurityException
    {
        SystemUser systemuser = SystemUser.getInstance();

        // Decrypt the value
        byte[] decryptedBytes = systemuser.decryptToBytesWithSystemUserToken(token);

        try {
            ByteBuffer dataBuffer = ByteBuffer.wrap(decryptedBytes);
            // An absolute read at offset 32 that leaves the buffer position untouched.
            long validUntil = dataBuffer.getLong(knRandomBytes);
            int hashLen = systemuser.getHashLength();
            // Username length is total minus 40 minus the hash length: a 74-byte token with a
            // 32-byte hash gives 2 bytes. This relies on getHashLength equalling the length
            // generateHash returns.
            String username =
                new String(decryptedBytes, knRandomBytes + Long.BYTES, decryptedBytes.length - (knRandomBytes + Long.BYTES + hashLen),
                           "utf-8");
            return new ParsedToken(username, validUntil);
        } catch (UnsupportedEncodingException e) {
            throw new SessionTokenException("OBI-SEC-99999", e);
        }
    }

    /**
     * Validate if session token is not tampered with.
     * Of course, there could be some pre validation
     * done on the value parameter in the token and
     * validation period, if any.
     *
     * @param token
     * @return true if session token value is not tampered
     */
    public static boolean isValid(String token)
    {
        boolean valid = false;
        try {
            SystemUser systemuser = SystemUser.getInstance();
            byte[] decryptedBytes = systemuser.decryptToBytesWithSystemUserToken(token);

            ByteBuffer dataBuffer = ByteBuffer.wrap(decryptedBytes);
            int hashLen = systemuser.getHashLength();
            // Everything before the trailing hash is the data that was hashed in encode.
            int datalen = (decryptedBytes.length - hashLen);
            byte[] tokendata = new byte[datalen];
            // This relative get moves the position to datalen, so the next get reads exactly the
            // trailing hash.
            dataBuffer.get(tokendata, 0, datalen);

            // Generate a fresh hash and don't use the stored one
            byte[] computedHash = systemuser.generateHash(tokendata);

            byte[] hash = new byte[hashLen];
            dataBuffer.get(hash, 0, hashLen);

            if (Arrays.equals(hash, computedHash)) {
                valid = true;
            } else {
                _log.warning("Session token value probably tampered!");
            }
        } catch (Exception e) {
            // Any failure, such as a token too short for the hash (negative array size or buffer
            // underflow) or a decryption error, is logged and reported as invalid rather than
            // thrown.
            valid = false;
            _log.log(Level.WARNING, "Exception while validating session token", e);
        }
        return valid;

    }

    /**
     * Decoded token contents: the username as _value and the expiry as epoch milliseconds.
     */
    static class ParsedToken
    {
        long _validUntil;
        String _value;

        public ParsedToken(String value, long validUntil)
        {
            super();
            _value = value;
            _validUntil = validUntil;
        }

        public long getValidUntil()
        {
            return _validUntil;
        }

        public String getValue()
        {
            return _value;
        }

        /**
         * Expired unless the current time is strictly before _validUntil, so a token is already
         * expired at the exact expiry millisecond.
         */
        public boolean isExpired()
        {
            boolean expired = true;
            if (System.currentTimeMillis() < _validUntil) {
                expired = false;
            }
            return expired;
        }
    }
}
