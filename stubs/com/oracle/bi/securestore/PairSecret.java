/*
 * Stand-in for the outside library com.oracle.bi.securestore, written for this project
 * from its callers (oracle.bi.security.securestore.*).
 */
package com.oracle.bi.securestore;

/**
 * A name and password pair. The name may be null; the password array is copied in and out.
 */
public class PairSecret
{
    private final String _name;
    private final char[] _value;

    public PairSecret(String name, char[] value)
    {
        _name = name;
        _value = value == null ? null : value.clone();
    }

    public String getName()
    {
        return _name;
    }

    public char[] getValue()
    {
        return _value == null ? null : _value.clone();
    }
}
