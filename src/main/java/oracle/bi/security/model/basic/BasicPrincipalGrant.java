/*
 * Holds one grant as a name, a GrantType and optional string attributes, filled through setters or
 * from JSON. fromJSONObject supplies the type default and merges attributes into a map created on
 * first use. equals and hashCode compare all three fields.
 */
package oracle.bi.security.model.basic;

import java.util.HashMap;
import java.util.Map;

import javax.json.JsonObject;

import oracle.bi.security.model.BIPrincipalGrant;
import oracle.bi.security.model.json.InvalidJSONException;

public class BasicPrincipalGrant implements BIPrincipalGrant {

	private String name;
	private GrantType type;
	private Map<String,String> grantAttributes;


	public BasicPrincipalGrant(JsonObject json) throws InvalidJSONException {
		fromJSONObject(json);
	}
	public BasicPrincipalGrant() {

	}
	@Override
	public String getGrantName() {
		return name;
	}

	public void setGrantName(String grantName) {
		this.name = grantName;
	}

	@Override
	public GrantType getGrantType() {
		return type;
	}

	public void setGrantType(GrantType grantType) {
		this.type = grantType;
	}

	@Override
	public Map<String, String> getGrantAttributes() {
		// Returns the live map itself, or null when no attributes were set or read.
		return grantAttributes;
	}

	public void setGrantAttributes(Map<String, String> grantAttributes) {
		this.grantAttributes = grantAttributes;
	}

	private void addGrantAttribute(String name, String value) {
		if(grantAttributes == null) {
			grantAttributes = new HashMap<>();
		}
		grantAttributes.put(name, value);
	}

	public void fromJSONObject(JsonObject json) throws InvalidJSONException {

		// A missing type means PermissionSet; an unknown type string makes valueOf throw
		// IllegalArgumentException.
		if(json.containsKey("type")) {
			this.type = GrantType.valueOf(json.getString("type"));
		} else {
			this.type = GrantType.PermissionSet;
		}

		// Without a name key the existing name is kept, which is null for a newly constructed
		// grant.
		if (json.containsKey("name")) {
			this.name = json.getString("name");
		}

		JsonObject grantAttrs = json.getJsonObject("grantAttributes");
		if (grantAttrs != null) {
			// Attributes are added to any existing map, so repeated calls merge and a later key
			// overwrites an earlier one. Each value must be a JSON string.
			for (String attribute : grantAttrs.keySet()) {
				addGrantAttribute(attribute, grantAttrs.getString(attribute));
			}
		}
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((grantAttributes == null) ? 0 : grantAttributes.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((type == null) ? 0 : type.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		BasicPrincipalGrant other = (BasicPrincipalGrant) obj;
		if (grantAttributes == null) {
			if (other.grantAttributes != null)
				return false;
		} else if (!grantAttributes.equals(other.grantAttributes))
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		if (type != other.type)
			return false;
		return true;
	}
}
