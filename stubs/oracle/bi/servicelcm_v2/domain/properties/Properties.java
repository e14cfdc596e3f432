/*
 * Stand-in for the outside library oracle.bi.servicelcm_v2 (and its
 * oracle.bi.servicelcm.ServiceLCMException), written for this project from its callers
 * (oracle.bi.util.ServiceLCMAPIUtil, oracle.bi.security.authtoken.IDCSTokenService).
 */
package oracle.bi.servicelcm_v2.domain.properties;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/** Named string values, kept in insertion order. A value may be null. */
public class Properties
{
    private final Map<String, String> _values = new LinkedHashMap<String, String>();

    public Properties()
    {
    }

    /** A copy of the given properties. */
    public Properties(Properties other)
    {
        _values.putAll(other._values);
    }

    /** Returns null when there is no such property. */
    public String getProperty(String name)
    {
        return _values.get(name);
    }

    public void setProperty(String name, String value)
    {
        if (name == null)
        {
            throw new IllegalArgumentException("property name is null");
        }
        _values.put(name, value);
    }

    public boolean hasProperty(String name)
    {
        return _values.containsKey(name);
    }

    /** The property names, in order (read-only). */
    public Set<String> getPropertyNames()
    {
        return Collections.unmodifiableSet(_values.keySet());
    }
}
