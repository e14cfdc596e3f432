/*
 * Stand-in for the outside library com.oracle.bi.securestore, written for this project
 * from its callers (oracle.bi.security.securestore.*).
 */
package com.oracle.bi.securestore;

/**
 * Checked failure of the secure store: the store file cannot be read, parsed or written, or a
 * request is malformed (null map name, key or secret).
 */
public class SecureStoreException extends Exception
{
    private static final long serialVersionUID = 1L;

    public SecureStoreException(String message)
    {
        super(message);
    }

    public SecureStoreException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
