/*
 * Stand-in for the outside library oracle.bi.servicelcm_v2 (and its
 * oracle.bi.servicelcm.ServiceLCMException), written for this project from its callers
 * (oracle.bi.util.ServiceLCMAPIUtil, oracle.bi.security.authtoken.IDCSTokenService).
 */
package oracle.bi.servicelcm_v2.domain.reference;

import oracle.bi.servicelcm_v2.domain.properties.Properties;

/** An immutable named reference: a key, an optional display name and its properties. */
public class Reference
{
    private final String _key;
    private final String _displayName;
    private final Properties _properties;

    private Reference(String key, String displayName, Properties properties)
    {
        _key = key;
        _displayName = displayName;
        _properties = properties;
    }

    public String getKey()
    {
        return _key;
    }

    public String getDisplayName()
    {
        return _displayName;
    }

    /** A copy of the properties; changing it does not change the reference. */
    public Properties getProperties()
    {
        return new Properties(_properties);
    }

    @Override
    public String toString()
    {
        return "Reference[" + _key + ", properties " + _properties.getPropertyNames() + "]";
    }

    public static class Builder
    {
        private String _key;
        private String _displayName;
        private final Properties _properties = new Properties();

        public Builder setKey(String key)
        {
            _key = key;
            return this;
        }

        public Builder setDisplayName(String displayName)
        {
            _displayName = displayName;
            return this;
        }

        /** The live properties of the reference being built. */
        public Properties getProperties()
        {
            return _properties;
        }

        /** @throws IllegalStateException when no key was set */
        public Reference build()
        {
            if (_key == null || _key.isEmpty())
            {
                throw new IllegalStateException("reference key is not set");
            }
            return new Reference(_key, _displayName, new Properties(_properties));
        }
    }
}
