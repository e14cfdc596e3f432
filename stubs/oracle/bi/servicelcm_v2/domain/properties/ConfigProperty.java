/*
 * Stand-in for the outside library oracle.bi.servicelcm_v2 (and its
 * oracle.bi.servicelcm.ServiceLCMException), written for this project from its callers
 * (oracle.bi.util.ServiceLCMAPIUtil, oracle.bi.security.authtoken.IDCSTokenService).
 */
package oracle.bi.servicelcm_v2.domain.properties;

/** An immutable configuration property: a key and its text value (which may be null). */
public class ConfigProperty
{
    private final String _key;
    private final String _textValue;

    private ConfigProperty(String key, String textValue)
    {
        _key = key;
        _textValue = textValue;
    }

    public String getKey()
    {
        return _key;
    }

    public String getTextValue()
    {
        return _textValue;
    }

    public static class Builder
    {
        private String _key;
        private String _value;

        public Builder setKey(String key)
        {
            _key = key;
            return this;
        }

        public Builder setValue(String value)
        {
            _value = value;
            return this;
        }

        /** @throws IllegalStateException when no key was set */
        public ConfigProperty build()
        {
            if (_key == null || _key.isEmpty())
            {
                throw new IllegalStateException("config property key is not set");
            }
            return new ConfigProperty(_key, _value);
        }
    }
}
