/*
 * Static helpers shared by the store classes: opening a SecureStore from the Oracle and BI domain
 * homes, reading whether the BI credential store is enabled, and converting between SecureStore
 * secrets and BI credentials. Pair secrets become TransientPasswordCredential objects. Binary
 * secrets hold one Java-serialized object, which is read back into a SimpleGenericCredential and
 * written from a generic credential's object. Each converter returns null for null input, and each
 * conversion failure becomes a BICredentialStoreException with its own OBI-SEC code.
 */
package oracle.bi.security.securestore;

import com.oracle.bi.securestore.BinarySecret;
import com.oracle.bi.securestore.PairSecret;
import com.oracle.bi.securestore.SecureStore;
import com.oracle.bi.securestore.SecureStoreException;
import com.oracle.bi.securestore.impl.SecureStoreFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.logging.Logger;

import oracle.bi.security.config.SecurityConfiguration;
import oracle.bi.security.config.SecurityConfigurationFactory;
import oracle.bi.security.credential.BICredentialStoreException;
import oracle.bi.security.credential.BIGenericCredential;
import oracle.bi.security.credential.BIPasswordCredential;
import oracle.bi.security.credential.SimpleGenericCredential;
import oracle.bi.security.credential.TransientPasswordCredential;
import oracle.bi.security.logging.SecurityLoggerFactory;
import oracle.bi.security.logging.SecurityLoggers;
import oracle.bi.util.BISecurityCoreUtils;

/**
 * SecureStore and serialization failures are mapped into
 * BICredentialStoreExceptions.
 */
public final class SecureStoreUtils
{
    private static Logger _credentialLog = SecurityLoggerFactory.getLogger(SecurityLoggers.CREDENTIAL_STORE_LOGGER);

    /**
     * Both homes are set in the static initializer below and reused by every getSecureStore call.
     */
    private static String _oracleHome = null;
    private static String _domainHome = null;

    private SecureStoreUtils()
    {
    }

    /**
     * Runs once at class load, so later changes to either home are not seen by this class.
     */
    static
    {
        _oracleHome = BISecurityCoreUtils.getOracleHome();
        _domainHome = BISecurityCoreUtils.getBIDomainHome();
    }

    public static SecureStore getSecureStore() throws BICredentialStoreException
    {
        SecureStore secureStore = null;
        try
        {
            _credentialLog.fine("Connecting to SecureStore...");
            SecureStoreFactory secureStoreFactory = SecureStoreFactory.getInstance(_domainHome, _oracleHome);
            // Each call goes through the factory; PodStore keeps the result, so this runs once per
            // PodStore object.
            secureStore = secureStoreFactory.getSecureStore();
        }
        catch (SecureStoreException ex)
        {
            // Only SecureStoreException is mapped here, to OBI-SEC-01500.
            throw new BICredentialStoreException("OBI-SEC-01500", ex);
        }
        return secureStore;
    }

    public static boolean isSecureStoreEnabled()
    {
        // The flag is read from the configuration instance on every call; nothing here caches it.
        SecurityConfiguration config = SecurityConfigurationFactory.getSecurityConfigurationInstance();
        return config.isBICredentialStoreEnabled();
    }

    public static BIGenericCredential convertToBIGenericCredential(BinarySecret binarySecret) throws BICredentialStoreException
    {
        BIGenericCredential cred = null;
        try
        {
            // Null input gives a null result with no deserialization, which PodStore passes on as
            // not found.
            if (binarySecret!=null)
            {
                byte[] bytes = binarySecret.getSecretData();
                // The bytes must hold one Java-serialized object. A class missing from the
                // classpath raises ClassNotFoundException, which is mapped to OBI-SEC-01509 along
                // with IOException.
                Object obj = convertToObject(bytes);
                cred = new SimpleGenericCredential(obj);
            }
        }
        catch (IOException | ClassNotFoundException e)
        {
            throw new BICredentialStoreException("OBI-SEC-01509", e);
        }
        return cred;
    }

    /**
     * Declares no checked exception because a pair secret needs only wrapping, not decoding.
     */
    public static BIPasswordCredential convertToBIPasswordCredential(PairSecret pairSecret)
    {
        BIPasswordCredential cred = null;
        if (pairSecret!=null)
        {
            String name = pairSecret.getName();
            char[] password = pairSecret.getValue();
            cred = new TransientPasswordCredential(name, password);
        }
        return cred;
    }

    public static BinarySecret convertToBinarySecret(BIGenericCredential credential) throws BICredentialStoreException
    {
        BinarySecret secret = null;
        try
        {
            if (credential!=null)
            {
                Object cred = credential.getCredential();
                // Produces the format that convertToObject reads back; a non-Serializable object
                // makes ObjectOutputStream throw NotSerializableException, an IOException, which
                // is mapped to OBI-SEC-01508.
                byte[] bytes = convertToBytes(cred);
                secret = new BinarySecret(bytes);
            }
        }
        catch (IOException e)
        {
            throw new BICredentialStoreException("OBI-SEC-01508", e);
        }
        return secret;
    }

    private static Object convertToObject(byte[] bytes) throws IOException, ClassNotFoundException
    {
        // Try-with-resources closes the stream whether readObject succeeds or throws.
        try (ObjectInput in = new ObjectInputStream(new ByteArrayInputStream(bytes)) )
        {
          return in.readObject();
        }
    }

    private static byte[] convertToBytes(Object obj) throws IOException
    {
        try (ByteArrayOutputStream bos = new ByteArrayOutputStream();
                ObjectOutput out = new ObjectOutputStream(bos) )
        {
            out.writeObject(obj);
            // The flush moves the object stream's buffered data into bos before toByteArray runs;
            // the streams are closed only after the returned array has been taken.
            out.flush();
            return bos.toByteArray();
        }
    }
}
