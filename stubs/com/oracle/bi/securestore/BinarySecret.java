/*
 * Stand-in for the outside library com.oracle.bi.securestore, written for this project
 * from its callers (oracle.bi.security.securestore.*).
 */
package com.oracle.bi.securestore;

/**
 * An opaque binary secret. The bytes are copied in and out, so a caller cannot change a
 * secret after handing it over.
 */
public class BinarySecret
{
    private final byte[] _data;

    public BinarySecret(byte[] data)
    {
        if (data == null)
        {
            throw new IllegalArgumentException("secret data is null");
        }
        _data = data.clone();
    }

    public byte[] getSecretData()
    {
        return _data.clone();
    }
}
