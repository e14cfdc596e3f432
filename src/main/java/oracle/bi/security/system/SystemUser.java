/*
 * Holds the process-wide identity of the virtual BI system user and uses it to check credentials
 * and tokens and to encrypt data. The single instance is built on the first getInstance call. It
 * reads hashing settings from the security configuration, then loads the name and password from
 * environment variables, system properties or the credential store. It keeps two iterated salted
 * hashes: one of the password under a random per-instance salt, and one of a Base64
 * "name:password" token salted with the password bytes. The match methods rehash their input the
 * same way and compare, and the encrypt and decrypt methods derive a symmetric key from the token
 * hash.
 */
package oracle.bi.security.system;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.security.AccessController;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import oracle.bi.security.BISecurityException;
import oracle.bi.security.config.SecurityConfiguration;
import oracle.bi.security.config.SecurityConfigurationFactory;
import oracle.bi.security.config.SecurityConfigurationProperties;
import oracle.bi.security.context.SecurityContextFactory;
import oracle.bi.security.credential.BICredentialStore;
import oracle.bi.security.credential.BICredentialStoreFactory;
import oracle.bi.security.credential.BIPasswordCredential;
import oracle.bi.security.logging.SecurityLoggerFactory;
import oracle.bi.security.logging.SecurityLoggers;
import oracle.bi.security.model.BISecurityContext;
import oracle.bi.security.opss.BICredentialKey;
import oracle.bi.security.opss.BICredentialMap;
import oracle.bi.security.ws.BIAuthenticatedUser;
import oracle.bi.security.ws.BIPermission;
import oracle.bi.security.ws.BIPrincipal;
import oracle.bi.security.ws.BIRole;
import oracle.bi.security.ws.BIUser;
import oracle.bi.util.MethodTimer;
import oracle.bi.util.StringUtils;

public final class SystemUser
{
	/**
	 * Fallback property names, consulted only when the matching BI_SYSTEM_USER_* name yields an
	 * empty value.
	 */
	private static final String ORACLE_BISECURITY_SYSUSER_CRED = "oracle.bisecurity.sysuser.cred";
	private static final String ORACLE_BISECURITY_SYSUSER_NAME = "oracle.bisecurity.sysuser.name";

	private static final String BI_SYSTEM_USER_NAME = "biSecuritySystemUserName";
	private static final String BI_SYSTEM_USER_CRED = "biSecuritySystemUserCredential";

	private static SystemUser _instance;
	/**
	 * Built lazily under the class lock; if the constructor throws, _instance stays null and the
	 * next call tries again.
	 */
	public synchronized static SystemUser getInstance()
	{
		if (_instance == null) {
			_instance = new SystemUser();
		}
		return _instance;
	}

	private Logger _log = SecurityLoggerFactory.getLogger(SecurityLoggers.SERVICE_LOGGER);
	private String _hashAlgorithm;
	private int	   _hashIterationCount;
	private String _systemUserName;
	private char[] _systemUserPassword;
	/**
	 * Salted with the random _theSalt, so it differs on every start and is only compared in
	 * memory.
	 */
	private byte[] _systemUserPasswordHash;
	/**
	 * Deterministic for given credentials, algorithm and iteration count, which keeps the derived
	 * encryption key the same across restarts.
	 */
	private byte[] _systemUserTokenHash;
	/**
	 * UTF-8 bytes of the password, used as the salt for the token hash and for the public
	 * generateHash(byte[]).
	 */
	private byte[] _systemUserTokenSalt;
	private byte[] _theSalt;
	private int    _hashLength;

	private SystemUser()
	{
		// Order matters: the salt, algorithm and iteration count must all be set before initialise
		// hashes the password.
		initSalt();

		// Get the hashing algorithm and count.
		SecurityConfiguration config = SecurityConfigurationFactory.getSecurityConfigurationInstance();
		_hashAlgorithm = config.getPropertyValueWithDefault(SecurityConfigurationProperties.HASH_ALGORITHM, "SHA-256");
		if (_hashAlgorithm == null)
			throw new RuntimeException("No hash algorithm specified in BI Security configuration.");
		_log.log(Level.FINE, "System User Hash Algorithm=" + _hashAlgorithm);

		try
		{
			String hashIterationValue = config.getPropertyValueWithDefault(SecurityConfigurationProperties.HASH_ITERATION_COUNT, "1000");
			// A non-integer value aborts construction, so getInstance throws; a negative value
			// parses and makes the rehash loop run zero times.
			_hashIterationCount = Integer.parseInt(hashIterationValue);
			_log.log(Level.FINE, "System User Hash Iteration count=" + _hashIterationCount);
		}
		catch (NumberFormatException ex)
		{
			throw new RuntimeException("Missing or invalid hash iteration count specified in BI Security configuration.");
		}

		initialise();
	}

	/**
	 * @param usernames
	 * @return true if usernames contains the system user name
	 * @throws BISecurityException
	 */

	public boolean containsSystemUserName(List<String> usernames) throws BISecurityException
	{
		// List.contains uses equals, so this match is case-sensitive, unlike the name check in
		// matchesSystemUserCredentials.
		boolean result = usernames.contains(_systemUserName);
		return result;
	}

	/**
	 * @param usernames
	 * @throws BISecurityException
	 */
	public void removeSystemUserName(List<String> usernames) throws BISecurityException
	{
		// List.remove(Object) drops only the first occurrence; further copies stay in the list.
		usernames.remove(_systemUserName);
	}

	/**
	 * @param username
	 * @return true if username matches the system user name
	 * @throws BISecurityException
	 */
	public boolean matchesSystemUserName(String username) throws BISecurityException
	{
		// Case-sensitive; a null username returns false.
		return _systemUserName.equals(username);
	}

	/**
	 * @param token
	 * @return true if token matches the system user token
	 * @throws BISecurityException
	 */
	public boolean matchesSystemUserToken(String token) throws BISecurityException
	{
		boolean result = false;
		// The token must equal the URL-safe Base64 text of the UTF-8 "name:password" that
		// initialise hashed; for name "a" and password "b" that is "YTpi".
		if (!StringUtils.isEmpty(token))
		{
			final char[] tokenChars = token.toCharArray();
			result = compareToHash(_systemUserTokenHash, tokenChars, _systemUserTokenSalt);
		}
		return result;
	}

	/**
	 * @param username
	 * @param password
	 * @return true if both arguments match the system user credentials
	 * @throws BISecurityException
	 */
	public boolean matchesSystemUserCredentials( String username, char[] password)
			throws BISecurityException
	{
		boolean result = false;
		// A null name or password returns false without hashing; the name compares
		// case-insensitively, and the password must reproduce the hash made with the per-instance
		// random salt.
		if ( username != null && password != null)
		{
			boolean namesMatch = username.equalsIgnoreCase(_systemUserName);
			if (namesMatch) {
				result = compareToHash(_systemUserPasswordHash, password, _theSalt);
			}
		}
		return result;
	}

	static byte[] getEncryptionKey(String keyLength, byte[]systemuserToken)
	{

		// keyLength is a decimal byte count from configuration; a non-numeric value throws
		// NumberFormatException.
		int keylen = Integer.parseInt(keyLength);
		final byte[] out = new byte[keylen];
		int len = 0;
		// Repeat the token bytes until the key is filled
		for (int i = 0; i < keylen; i++)
		{
			// Token bytes are cycled: with a 32-byte SHA-256 hash and key length 16 the key is
			// bytes 0 to 15; with key length 40 it is bytes 0 to 31 followed by bytes 0 to 7.
			if (len >= systemuserToken.length)
			{
				len = 0;
			}
			out[i] = systemuserToken[len];
			len++;
		}
		return out;
	}

	private Cipher getCipher(int cipherMode) throws Exception
	{
		// Get encryption algorithm and the size.
		SecurityConfiguration config = SecurityConfigurationFactory.getSecurityConfigurationInstance();
		// Configuration is read on each call and a fresh Cipher is built, so calls share no cipher
		// state.
		String encryptionAlgorithm = config.getPropertyValueWithDefault(SecurityConfigurationProperties.ENCRYPTION_ALGORITHM, "AES");
		String keyLength = config.getPropertyValueWithDefault(SecurityConfigurationProperties.ENCRYPTION_ALGORITHM_KEY_SIZE, "16");

		// Secret key derived from the system user token hash
		final SecretKeySpec keySpecification = new SecretKeySpec( getEncryptionKey( keyLength, _systemUserTokenHash ), encryptionAlgorithm );
		// With a bare algorithm name such as "AES", the provider's default mode and padding apply,
		// so both directions must resolve the same configuration.
		final Cipher cipher = Cipher.getInstance(encryptionAlgorithm);

		cipher.init(cipherMode, keySpecification);

		return cipher;
	}

	/**
	 * @param plainText
	 * @return the encrypted text
	 * @throws BISecurityException
	 */
	public String encryptWithSystemUserToken(String plainText) throws BISecurityException
	{
		try
		{
			// Text is encoded as UTF-8 before encryption; decryptWithSystemUserToken decodes with
			// UTF-8 to match.
			return encryptWithSystemUserToken(plainText.getBytes("utf-8"));
		}
		catch (UnsupportedEncodingException e)
		{
			throw new SystemUserException("OBI-SEC-99999", e);
		}

	}
	
	/**
	 * @param bufferToEncrypt
	 * @return the encrypted text
	 * @throws SystemUserException
	 */
	public String encryptWithSystemUserToken(byte[] bufferToEncrypt) throws SystemUserException
	{
		String encryptedText;
		try
		{
			Cipher cipher = getCipher(Cipher.ENCRYPT_MODE);

			byte[] encryptedBytes = cipher.doFinal(bufferToEncrypt);

			// Output uses the URL-safe Base64 alphabet with padding, which base64Decode expects on
			// the way back.
			encryptedText = base64Encode(encryptedBytes);
			return encryptedText;
		}
		catch (Exception e)
		{
			throw new SystemUserException("OBI-SEC-99999",e );
		}
	}

	/**
	 * @param encryptedText
	 * @return the decrypted bytes
	 * @throws SystemUserException
	 */
	public byte[] decryptToBytesWithSystemUserToken(String encryptedText) throws SystemUserException 
	{
		try
		{
			Cipher cipher = getCipher(Cipher.DECRYPT_MODE);
			// Any failure, such as text outside the URL-safe Base64 alphabet or a key or padding
			// mismatch, is wrapped in a SystemUserException.
			return cipher.doFinal( base64Decode(encryptedText));
		}
		catch( Exception e)
		{
			throw new SystemUserException("OBI-SEC-99999", e);
		}
	}

	/**
	 * @param encryptedText
	 * @return the decrypted text
	 * @throws BISecurityException
	 */
	public String decryptWithSystemUserToken(String encryptedText) throws BISecurityException
	{
		try
		{
			byte[] plainBytes =  decryptToBytesWithSystemUserToken(encryptedText);
			return new String( plainBytes, "utf-8");
		}
		catch( Exception e)
		{
			throw new SystemUserException("OBI-SEC-99999", e);
		}
	}

	/**
	 * Read the system user credential from the credential store as a privileged action.
	 *
	 * @throws BISecurityException
	 */
	private BIPasswordCredential readSystemUserCredential() throws BISecurityException
	{
		try
		{
			// Running the lookup under doPrivileged limits the permission check to this class's
			// protection domain rather than its callers'.
			PrivilegedExceptionAction<BIPasswordCredential> action = () -> {
				BISecurityContext globalSecurityContext = SecurityContextFactory.getGlobalSecurityContext();
				BICredentialStore credentialStore = new BICredentialStoreFactory().getBICredentialStore(
						BICredentialMap.OBI_SYSTEM_MAP.toString(), globalSecurityContext);
				return credentialStore.getPasswordCredential(BICredentialKey.SYSTEM_USER.toString());
			};
			BIPasswordCredential systemUserCredential = AccessController.doPrivileged(action);

			return systemUserCredential;
		}
		catch (PrivilegedActionException ex)
		{
			// doPrivileged wraps checked exceptions from the action, so the cause is unwrapped and
			// the logged and rethrown error names the real failure.
			Throwable cause = ex.getCause();
			_log.log(Level.SEVERE, "OBI-SEC-00024", cause);
			throw new SystemUserException("OBI-SEC-00024", cause);
		}
	}

	/**
	 * @param securityContext
	 * @return the authenticated system user with its roles and permissions
	 * @throws BISecurityException
	 */
	public BIAuthenticatedUser getAuthenticatedSystemUser(BISecurityContext securityContext) throws BISecurityException
	{
		// A new object is built on each call, with the user name repeated as the display name.
		BIAuthenticatedUser systemUser = new BIAuthenticatedUser( _systemUserName, _systemUserName, "The virtual BI system user.");
		List<BIRole> appRoles = systemUser.getRoles();
		// Roles and permissions are copied from the enums in declaration order; each role gets an
		// empty fourth argument.
		for( BISysUserRolesAndPermissions.ROLES role: BISysUserRolesAndPermissions.ROLES.values())
		{
		  appRoles.add( new BIRole( role.getName(), role.getDisplayName(), role.getDescription(), ""));
		}

		List<BIPermission> permissions = systemUser.getPermissions();
		for( BISysUserRolesAndPermissions.PERMISSIONS permission: BISysUserRolesAndPermissions.PERMISSIONS.values())
		{
		  permissions.add( new BIPermission(permission.getResourceType(), 
		                                    permission.getResourceName(), 
		                                    permission.getActions()));
		}

		// No tenant GUID or service name; the tenant name is the internal tenant.
		if( securityContext != null)
		{
		  systemUser.setTenantGUID( null);
		  systemUser.setTenantName("OBIEE_INTERNALTENANTGUID");
		  systemUser.setServiceName( null);
		}
		return systemUser;
	}

	/**
	 * Get the name as <code>String</code> of the system user of this
	 * instance of BISecurity
	 */
	public String getSystemUserName()
	{
		return _systemUserName;
	}

	/**
	 * Get the password <code>char[]</code> of the system user of this
	 * instance of BISecurity
	 */
	public char[] getSystemUserPassword()
	{
		// A copy, so a caller that clears its array does not wipe the stored password.
		return _systemUserPassword.clone();
	}

	/**
	 * Get the system user of this instance of BISecurity
	 */
	public BIUser getSystemUser() throws BISecurityException
	{
		return new BIUser(_systemUserName, _systemUserName, "The virtual BI system user.");
	}

	/**
	 * Get BISystem role
	 */
	public static BIRole getSystemRole() throws BISecurityException
	{
		// Same name as ROLES.BI_SYSTEM, but with a different display name and an empty
		// description.
		return new BIRole("BISystem", "BI System","","");
	}

	/**
	 * @param roleNames
	 * @return true if roleNames contains the system role name
	 * @throws BISecurityException
	 */
	public static boolean containsSystemRoleName(List<String> roleNames) throws BISecurityException
	{
		// Case-sensitive exact match on "BISystem".
		return roleNames.contains("BISystem");
	}

	/**
	 * @param roleNames
	 * @throws BISecurityException
	 */
	public static void removeSystemRoleName(List<String> roleNames) throws BISecurityException
	{
		// Removes only the first occurrence of "BISystem".
		roleNames.remove("BISystem");
	}

	/**
	 * Get principal of the system user of this instance of BISecurity
	 */
	public BIPrincipal getSystemUserPrincipal() throws BISecurityException
	{
		return new BIPrincipal(_systemUserName);
	}

	/**
	 * Get the hash length used by the system user hashing
	 */
	public int getHashLength()
	{
		// Digest length in bytes of the configured algorithm, for example 32 for SHA-256; set
		// during construction by computeHashLength.
		return _hashLength;
	}

	private void initSalt()
	{
		// 20 fresh random bytes per instance, so the password hash cannot be reproduced by another
		// process.
		_theSalt = new byte[20];
		SecureRandom random = new SecureRandom();
		random.nextBytes(_theSalt);
	}

	/**
	 * Apply hash and iterations
	 */
	private byte[] generateHash(byte[] bytes, byte[] salt) throws BISecurityException
	{
		// Time this method at FINEST level.
		MethodTimer t = new MethodTimer("generateHash", _log, Level.FINEST);

		try
		{
			try
			{
				// Hash the input with a salt
				MessageDigest digest = MessageDigest.getInstance(_hashAlgorithm);
				digest.reset();
				// The salt is fed before the input, so the first digest covers the salt followed
				// by the bytes.
				digest.update(salt);
				byte[] input = digest.digest(bytes);

				// We have to loop to hash _hashIterationCount times to increase
				// compute time to slow down brute force attacks.
				for (int i = 0; i < _hashIterationCount; i++)
				{
					// Each pass hashes only the previous digest, without salt; the default count
					// of 1000 gives 1001 digest operations in all.
					digest.reset();
					input = digest.digest(input);
				}
				return input;
			}
			catch (NoSuchAlgorithmException ex)
			{
				// An unknown algorithm name surfaces as a SystemUserException with an empty
				// message id.
				throw new SystemUserException("", ex);
			}
		}
		finally
		{
			// Stopping in finally records the timing even when the algorithm lookup fails.
			t.stop();
		}
	}

	public byte[] generateHash(byte[] bytes) throws BISecurityException {
		// Uses the token salt and iteration count, so it reproduces the token hash when given the
		// same encoded token bytes.
		return generateHash(bytes, _systemUserTokenSalt);
	}

	private byte[] generateHash(char[] chars, byte[] salt) throws BISecurityException {
		// Characters go through UTF-8, so char and byte inputs of the same text hash alike.
		byte[] bytes = toBytes(chars);
		byte[] hash = generateHash(bytes, salt);
		return hash;
	}

	private void initialise() {
		// _systemUserName is null on a fresh instance, so this body runs in full at construction.
		if (_systemUserName == null )
		{
			_log.log(Level.INFO, "OBI-SEC-00001", this.getClass().getName());
			try{
				_systemUserName = getValueOfProperty1OrProperty2(BI_SYSTEM_USER_NAME, ORACLE_BISECURITY_SYSUSER_NAME);
				String password = getValueOfProperty1OrProperty2(BI_SYSTEM_USER_CRED, ORACLE_BISECURITY_SYSUSER_CRED);
				// Both values must come from the environment or system properties; otherwise the
				// credential store supplies the name and password, replacing any name already
				// found.
				if (_systemUserName != null && password != null) {
					_systemUserPassword = password.toCharArray();
				} else
				{
					BIPasswordCredential theSecret = readSystemUserCredential();
					_systemUserName = theSecret.getName();
					_systemUserPassword = theSecret.getPassword();
				}
				// Because the password doubles as the token salt, the token hash, and the
				// encryption key taken from it, stay the same across restarts.
				_systemUserTokenSalt = toBytes(_systemUserPassword);
				_systemUserPasswordHash = generateHash(_systemUserPassword, _theSalt);

				// Capacity is exactly name, colon and password, so array() holds only the token;
				// "admin" and "pw" give "admin:pw" in 8 characters.
				CharBuffer tokenBuffer = CharBuffer.allocate(_systemUserName.length() + _systemUserPassword.length + 1);
				tokenBuffer.append(_systemUserName);
				tokenBuffer.append(':');
				tokenBuffer.append(CharBuffer.wrap(_systemUserPassword));
				final char[] tokenChars = tokenBuffer.array();
				byte[] tokenBytes = toBytes(tokenChars);
				// The URL-safe Base64 form of the UTF-8 token is what gets hashed, so callers of
				// matchesSystemUserToken must send that encoded form.
				Base64.Encoder encoder  = Base64.getUrlEncoder();
				byte[] encodedTokenBytes = encoder.encode(tokenBytes);
				_systemUserTokenHash = generateHash(encodedTokenBytes, _systemUserTokenSalt);

				// Reads the digest size of the same algorithm, for getHashLength.
				computeHashLength();

				// Clear the token characters; getSystemUserPassword returns a copy of the password.
				Arrays.fill( tokenChars, '\0');

			} catch (BISecurityException excSysUserAuthFail) {
				// Any credential or hashing failure becomes a RuntimeException, so construction
				// and getInstance fail and no instance is kept.
				_log.log(Level.SEVERE, "OBI-SEC-00004", this.getClass().getName());
				// do not attempt to recover or proceed if the system user fails
				// authentication.
				throw new RuntimeException(excSysUserAuthFail);
			}
			_log.log(Level.INFO, "OBI-SEC-00002", this.getClass().getName());
		}
	}

	private String getValueOfProperty1OrProperty2(String property1, String property2)
	{
		// The first property name wins; the second is tried only when the first is empty or unset.
		String value = getPropValFromEnvVariableOrSystemProperties(property1);
		if (StringUtils.isEmpty(value)) {
			value = getPropValFromEnvVariableOrSystemProperties(property2);
		}
		return value;
	}

	String getPropValFromEnvVariableOrSystemProperties(String property) {
		// An environment variable overrides a Java system property of the same name.
		String propertyValue = System.getenv(property);
		if (StringUtils.isEmpty(propertyValue)) {
			propertyValue = System.getProperty(property);
		}
		return propertyValue;
	}

	private void computeHashLength() throws BISecurityException
	{
		try
		{
			_hashLength = MessageDigest.getInstance(_hashAlgorithm).getDigestLength();
		}
		catch (NoSuchAlgorithmException ex)
		{
			throw new SystemUserException("", ex);
		}
	}

	private boolean compareToHash(byte[] baseHash, char[] chars, byte [] salt) throws BISecurityException
	{
		byte[] hash = generateHash(chars, salt);

		// Unequal lengths return false before comparing; MessageDigest.isEqual then checks the
		// whole arrays without stopping at the first differing byte.
		boolean digestsAreEqual = (baseHash.length == hash.length);
		if (digestsAreEqual)
		{
			digestsAreEqual = MessageDigest.isEqual( baseHash, hash);
		}
		return digestsAreEqual;
	}

	private byte[] toBytes(char[] chars)
	{
		CharBuffer charBuffer = CharBuffer.wrap(chars);

		// Charset.encode may return a buffer whose backing array is larger than its content, so
		// only position to limit is copied; "é" yields exactly 2 bytes.
		ByteBuffer byteBuffer = Charset.forName("UTF-8").encode(charBuffer);
		byte[] bytes = Arrays.copyOfRange(byteBuffer.array(), byteBuffer.position(), byteBuffer.limit());
		return bytes;
	}

	private byte[] base64Decode( String s)
	{
		// The URL-safe decoder rejects '+' and '/', throwing IllegalArgumentException for text in
		// the standard alphabet.
		Base64.Decoder d = Base64.getUrlDecoder();
		return d.decode( s);
	}

	private String base64Encode( byte[] bytes)
	{
		final Base64.Encoder enc = Base64.getUrlEncoder();
		String value = enc.encodeToString( bytes);
		return value;
	}
}
