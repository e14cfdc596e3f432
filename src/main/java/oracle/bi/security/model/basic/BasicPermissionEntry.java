/*
 * Represents a permission as a resource type, a resource name and a comma-separated action string,
 * on top of the fields of BasicEntry. implies decides whether this permission covers another one,
 * with "*" as a wildcard for name and actions on this side only. The three fields go to JSON
 * through toJSONObject and fromJSONObject. They go to XML as a member-resource element whose child
 * tags are the ones BasicPermissionSetEntry reads back.
 */
package oracle.bi.security.model.basic;

import java.util.Arrays;
import java.util.List;

import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;

import oracle.bi.security.model.BIPermissionEntry;
import oracle.bi.security.model.json.InvalidJSONException;
import oracle.bi.util.StringUtils;

public class BasicPermissionEntry extends BasicEntry implements BIPermissionEntry {

	protected String _resourceName;
	protected String _resourceType;
	protected String _actions;

	/**
	 * Default constructor, creates a basic BIPermissionEntry
	 */
	public BasicPermissionEntry() {
	}

	/**
	 * Creates a basic BIPermissionEntry
	 * @param name
	 */
	public BasicPermissionEntry(String name) {
		// Passes the name to the parent entry; the resource name, type and actions stay null.
		super(name);

	}

	/**
	 * Creates a basic permission entry.
	 * @param resourceName - resource name
	 * @param resourceType - resource type
	 * @param actions - actions
	 */
	public BasicPermissionEntry( String resourceName, String resourceType, String actions) {
		this._resourceName = resourceName;
		this._resourceType = resourceType;
		this._actions = actions;
	}


	@Override
	public String getResourceName() { return _resourceName; }
	public void setResourceName( String value) { _resourceName = value; }

	@Override
	public String getResourceType() { return _resourceType; }
	public void setResourceType( String value) { _resourceType = value; }

	@Override
	public String getActions() { return _actions; }
	public void setActions( String value) { _actions = value; }

	/**
	 * Returns true if the specified permission is implied by this object.
	 */
	@Override
	public boolean implies ( BIPermissionEntry permission) {
		if (permission == this)
			return true;
		// Resource types must match exactly; there is no wildcard for the type.
		if (!permission.getResourceType().equals(_resourceType))
			return false;
		// A "*" resource name here matches any requested name, but a "*" in the argument gets no
		// special meaning. So a name of report does not imply a requested name of *.
		if (!_resourceName.equals("*") &&
			!permission.getResourceName().equals(_resourceName)) {
			return false;
		}
		if (permission.getActions().equals(_actions)) {
			return true;
		}
		if (_actions.equals("*")) {
			return true;
		}

		// Falls back to a subset check on the comma-split lists. For example, "read,write" implies
		// "write", while "read" does not imply "read,write". Parts are not trimmed, so "read,
		// write" yields " write", which does not equal "write".
		List<String> thisActionsList = Arrays.asList(_actions.split(","));
		List<String> permActionsList = Arrays.asList(permission.getActions().split(","));
		return thisActionsList.containsAll(permActionsList);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + ((_actions == null) ? 0 : _actions.hashCode());
		result = prime * result + ((_resourceName == null) ? 0 : _resourceName.hashCode());
		result = prime * result + ((_resourceType== null) ? 0 : _resourceType.hashCode());
		return result;
	}

	@Override
	public boolean equals (Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		BasicPermissionEntry other = (BasicPermissionEntry) obj;
		// Compares the concrete class and the three resource fields, with null equal only to null;
		// parent entry fields are not compared.
		if (_actions == null) {
			if (other._actions != null)
				return false;
		} else if (!_actions.equals(other._actions))
			return false;
		if (_resourceName == null) {
			if (other._resourceName != null)
				return false;
		} else if (!_resourceName.equals(other._resourceName))
			return false;
		if (_resourceType == null) {
			if (other._resourceType != null)
				return false;
		} else if (!_resourceType.equals(other._resourceType))
			return false;
		return true;

	}

	@Override
	public JsonObjectBuilder toJSONObject() {
		JsonObjectBuilder builder = super.toJSONObject();
    	// If the parent builder already holds a name key, JsonObjectBuilder.add replaces it with
    	// the resource name.
    	builder = builder.add("resource", _resourceType);
    	builder = builder.add("name", _resourceName);
    	builder = builder.add("actions", _actions);
    	return builder;
	}

	@Override
	public void fromJSONObject(JsonObject json) throws InvalidJSONException {
		super.fromJSONObject(json);
		// Name is required, since getString without a default throws NullPointerException when the
		// key is missing. Resource and actions fall back to the empty string.
		this._resourceName = json.getString("name");
		this._resourceType = json.getString("resource", "");
		this._actions = json.getString("actions", "");
	}

	@Override
	public String createXMLTag() {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("<member-resource>\n");

		// Each child is written only for a non-empty field, in the order type-name-ref,
		// resource-name, actions. Values are escaped first, so an action of a<b becomes a&lt;b.
		if (!StringUtils.isEmpty(this._resourceType)) {
			stringBuilder.append("<type-name-ref>").append(escapeXml(this._resourceType)).append("</type-name-ref>").append("\n");
		}
		if (!StringUtils.isEmpty(this._resourceName)) {
			stringBuilder.append("<resource-name>").append(escapeXml(this._resourceName)).append("</resource-name>").append(
			"\n");
		}
		if (!StringUtils.isEmpty(this._actions)) {
			stringBuilder.append("<actions>").append(escapeXml(this._actions)).append("</actions>").append("\n");
		}

		stringBuilder.append("</member-resource>\n");

		return stringBuilder.toString();
	}

	/**
	 * Replaces the five characters XML predefines as entities and copies all others unchanged; the
	 * value must not be null, so callers check it first.
	 */
	private static String escapeXml(String value) {
		StringBuilder sb = new StringBuilder(value.length());
		for (char c : value.toCharArray()) {
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
