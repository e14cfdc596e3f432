/*
 * Stand-in for the outside library com.oracle.bi.securestore, written for this project
 * from its callers (oracle.bi.security.securestore.*).
 */
package com.oracle.bi.securestore.impl;

import java.io.File;

import com.oracle.bi.securestore.SecureStore;
import com.oracle.bi.securestore.SecureStoreException;

/**
 * Opens the secure store of a domain: the JSON file
 * {@code <domainHome>/bi-security/securestore.json} (format described in SecureStore).
 */
public class SecureStoreFactory
{
    static final String STORE_DIR = "bi-security";
    static final String STORE_FILE = "securestore.json";

    private final File _storeFile;

    private SecureStoreFactory(File storeFile)
    {
        _storeFile = storeFile;
    }

    /**
     * The domain home is required. The oracle home is accepted for the callers' sake but not
     * needed: everything lives under the domain home.
     */
    public static SecureStoreFactory getInstance(String domainHome, String oracleHome) throws SecureStoreException
    {
        if (domainHome == null || domainHome.trim().isEmpty())
        {
            throw new SecureStoreException("domain home is not set");
        }
        File home = new File(domainHome);
        if (!home.isDirectory())
        {
            throw new SecureStoreException("domain home " + home + " is not a directory");
        }
        return new SecureStoreFactory(new File(new File(home, STORE_DIR), STORE_FILE));
    }

    /** Each call opens the store afresh, reading the current file. */
    public SecureStore getSecureStore() throws SecureStoreException
    {
        return new SecureStore(_storeFile);
    }
}
