package oracle.bi.security.model.basic;

import javax.json.JsonObject;

/**
 * A grant of a resource and its actions that names no permission. The policy store gives it a
 * generated permission name when it is added to an application role.
 */
public class AnonymousPermissionGrant extends BasicPrincipalGrant {

	private String resource;
	private String actions;

	public AnonymousPermissionGrant(JsonObject json) {
		setGrantType(GrantType.Permission);
		resource = json.getString("resource", null);
		actions = json.getString("actions", null);
	}

	public String getResource() {
		return resource;
	}

	public String getActions() {
		return actions;
	}
}
