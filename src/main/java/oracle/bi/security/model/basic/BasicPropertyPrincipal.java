/*
 * Holds one immutable key and value pair and renders it as a JSON object builder with fields "key"
 * and, when present, "value".
 */
package oracle.bi.security.model.basic;

import javax.json.Json;
import javax.json.JsonObjectBuilder;

import oracle.bi.security.model.BIPropertyPrincipal;

/**
 * A subject's property, a key and its value.
 */
public class BasicPropertyPrincipal implements BIPropertyPrincipal {

	private final String _key;
	private final String _value;

	public BasicPropertyPrincipal(String key, String value) {
		_key = key;
		_value = value;
	}

	@Override
	public String getKey() { return _key; }

	@Override
	public String getValue() { return _value; }

	@Override
	public JsonObjectBuilder toJSONObject() {
		JsonObjectBuilder builder = Json.createObjectBuilder();
		builder = builder.add("key", _key);
		// A null value is left out because JsonObjectBuilder.add rejects null. The key is added
		// unconditionally, so a null key throws NullPointerException.
		if (_value != null) {
			builder = builder.add("value", _value);
		}
		return builder;
	}
}
