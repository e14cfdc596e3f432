/*
 * Holds one BIEntry member plus optional string membership attributes, and converts them to and
 * from JSON. The JSON constructor and fromJSONObject rebuild the member through getBIEntry from a
 * name and a MemberType. toJSONObject writes the same name, type and membershipAttributes keys
 * back out. Equality and hashing depend on the member alone, so entries with different attributes
 * still compare equal.
 */
package oracle.bi.security.model.basic;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.json.Json;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;

import oracle.bi.security.idcs.model.basic.BasicIDCSApplicationRoleEntry;
import oracle.bi.security.model.BIEntry;
import oracle.bi.security.model.BIMemberEntry;
import oracle.bi.security.policy.BIPolicyStore.MemberType;

/**
 * Basic implementation of BIMemberEntry
 */
public class BasicMemberEntry	implements BIMemberEntry {

	private BIEntry member;
	/**
	 * The JSON and single-entry constructors start with this empty map. The two-argument
	 * constructor instead keeps the caller's map by reference, so later changes to that map show
	 * through getMembershipAttributes.
	 */
	private Map<String, String> membershipAttrs  = new HashMap<>();

	/**
	 * Creates a basic BIMemberEntry
	 */
	public BasicMemberEntry(JsonObject json) {
		fromJSONObject(json);
	}

	/**
	 * Creates a basic BIMemberEntry
	 * @param entry
	 */
	public BasicMemberEntry(BIEntry entry) {
		this.member = entry;
	}

	/**
	 * Creates a basic BIMemberEntry
	 * @param entry
	 * @param membershipAttrs
	 */
	public BasicMemberEntry(BIEntry entry, Map<String, String> membershipAttrs) {
		this.member = entry;
		this.membershipAttrs = membershipAttrs;
	}

	/**
	 * Creates a basic BIMemberEntry
	 * @param memberName
	 * @param type
	 */
	public BasicMemberEntry(String memberName, MemberType type) {
		// Builds the member from its name; a type outside the four handled by getBIEntry leaves
		// the member null.
		member = getBIEntry(memberName, type);
	}

	@Override
	public BIEntry getMember() {
		return member;
	}

	@Override
	public Map<String, String> getMembershipAttributes() {
		// Read-only view over the live map, not a copy, so attributes added later through
		// fromJSONObject appear in views already handed out.
		return Collections.unmodifiableMap(membershipAttrs);
	}

	private void addMembershipAttribute(String name, String value) {
		membershipAttrs.put(name, value);
	}

	@Override
	public JsonObjectBuilder toJSONObject() {
		JsonObjectBuilder builder = Json.createObjectBuilder();
		builder.add("name", member.getName());
		builder.add("type", MemberType.getMemberType(member).toString());

		// The membershipAttributes key is written only when attributes exist, matching
		// fromJSONObject, which treats the key as optional.
		if(!membershipAttrs.isEmpty()) {
			JsonObjectBuilder  membershipAttrBuilder = Json.createObjectBuilder();
			membershipAttrs.forEach( (key, value) -> { membershipAttrBuilder.add(key, value); });
			builder.add("membershipAttributes", membershipAttrBuilder);
		}
		return builder;
	}

	public void fromJSONObject(JsonObject json) {

		// A missing name becomes the empty string and a missing type defaults to AppRoleEntry. A
		// type string that names no MemberType constant makes valueOf throw
		// IllegalArgumentException.
		String memberName = json.getString("name", "");
		MemberType memberType = MemberType.valueOf(json.getString("type", "AppRoleEntry"));

		this.member = getBIEntry(memberName, memberType);

		JsonObject membershipAttrs = json.getJsonObject("membershipAttributes");
		if (membershipAttrs != null) {
			// Attributes are added to whatever the map already holds, so calling fromJSONObject
			// again merges rather than replaces. Each value must be a JSON string, or getString
			// throws ClassCastException.
			for(String attribute : membershipAttrs.keySet()) {
					addMembershipAttribute(attribute, membershipAttrs.getString(attribute));
			}
		}
	}

	/**
	 * Maps each of the four handled member types to its basic entry class; any other type returns
	 * null.
	 */
	private BIEntry getBIEntry(String memberName, MemberType memberType) {
		BIEntry entry = null;

		if(memberType == MemberType.AppRoleEntry) {
			entry = new BasicApplicationRoleEntry(memberName);
		} else if(memberType == MemberType.UserEntry) {
			entry = new BasicUserEntry(memberName);
		} else if(memberType == MemberType.GroupEntry) {
			entry = new BasicGroupEntry(memberName);
		} else if(memberType == MemberType.IDCSAppRoleEntry) {
			entry = new BasicIDCSApplicationRoleEntry(memberName);
		}

		return entry;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((member == null) ? 0 : member.hashCode());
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
		BasicMemberEntry other = (BasicMemberEntry) obj;
		if (member == null) {
			if (other.getMember() != null) {
				return false;
			}
		}else {
			// Members match only when they share the same concrete class and have equal names, so
			// a UserEntry and a GroupEntry both named admins are not equal. Membership attributes
			// are not compared.
			if(other.getMember() != null && member.getClass().equals(other.getMember().getClass())) {
				if(member.getName().equals(other.getMember().getName())) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		}

		return true;
	}
}
