/*
 * Groups permission entries into a named permission set built on BasicInternalEntry. Permissions
 * arrive through addPermission in three ways: directly, from a JSON array of strings in
 * fromJSONObject, or from member-resource elements in readExtendedVariables. They are kept in a
 * lazily created HashSet. createXMLTag writes the parent's tag followed by one member-resource
 * element per stored permission.
 */
package oracle.bi.security.model.basic;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.json.JsonArray;
import javax.json.JsonObject;
import javax.json.JsonString;

import oracle.bi.security.model.BIPermissionEntry;
import oracle.bi.security.model.BIPermissionSetEntry;
import oracle.bi.security.model.json.InvalidJSONException;
import oracle.bi.util.xml.XMLElementParser;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BasicPermissionSetEntry extends BasicInternalEntry implements BIPermissionSetEntry {

	/**
	 * Stays null until the first addPermission; the HashSet drops entries that are equal under the
	 * entries' own equals and hashCode.
	 */
	private Set<BIPermissionEntry> permissions;

	/**
	 * Default constructor, creates a basic BIPermissionSetEntry 
	 */
	public BasicPermissionSetEntry() {
		
	}
	
	/**
	 * Creates a basic BIPermissionSetEntry from json object
	 */
	public BasicPermissionSetEntry(JsonObject json) throws InvalidJSONException {
		fromJSONObject(json);
	}

	/**
	 * Creates a basic BIPermissionSetEntry
	 * @param name
	 */
	public BasicPermissionSetEntry(String name) {
		super(name);
	}

	/**
	 * Creates a basic BIPermissionSetEntry
	 * @param name
	 * @param displayName
	 * @param description
	 */
	public BasicPermissionSetEntry(String name, String displayName, String description) {
		super(name, displayName, description);
	}

	@Override
	public Collection<BIPermissionEntry> getPermissions() {
		if(permissions == null) {
			// Returns an empty list rather than null when nothing was added; otherwise a read-only
			// view of the live set.
			return Collections.emptyList();
		}
		return Collections.unmodifiableCollection(permissions);
	}

	public void addPermission(BIPermissionEntry permission) {
		if(permissions == null) {
			permissions = new HashSet<>();
		}
		permissions.add(permission);
	}

	@Override
	public void fromJSONObject(JsonObject json) throws InvalidJSONException {
		super.fromJSONObject(json);

		JsonArray permArray = json.getJsonArray("permissions");
		if(permArray != null) {
			// Each array element must be a JSON string, or the cast throws ClassCastException. The
			// string goes to the single-name constructor, which sets the parent entry name rather
			// than the resource fields.
			permArray.forEach(permission ->  addPermission(new BasicPermissionEntry(((JsonString)permission).getString())));
		}
	}	

	@Override
	void readExtendedVariables(Element node) {

		if (node != null) {
			// getElementsByTagName matches member-resource elements at any depth below the node,
			// in document order.
			NodeList memberResourceNodeList = node.getElementsByTagName("member-resource");

			if (memberResourceNodeList != null) {
				for (int i = 0; i < memberResourceNodeList.getLength(); i++) {
					Node memberResourceNode = memberResourceNodeList.item(i);
					if (memberResourceNode.getNodeType() == Node.ELEMENT_NODE) {

						BasicPermissionEntry memberResource = new BasicPermissionEntry();
						String typeNameRef = XMLElementParser.getTagValue("type-name-ref", (Element) memberResourceNode,
								0);

						// Empty or missing child tags leave the matching field null instead of
						// setting an empty string.
						if (typeNameRef != null && !typeNameRef.isEmpty()) {
							memberResource.setResourceType(typeNameRef);
						}
						String resourceName = XMLElementParser.getTagValue("resource-name",
								(Element) memberResourceNode, 0);
						if (resourceName != null && !resourceName.isEmpty()) {
							memberResource.setResourceName(resourceName);
						}
						String actions = XMLElementParser.getTagValue("actions", (Element) memberResourceNode, 0);
						if (actions != null && !actions.isEmpty()) {
							memberResource.setActions(actions);
						}

						this.addPermission(memberResource);
					}
				}
			}
		}
	}
	
	@Override
	public String createXMLTag() {
		StringBuilder stringBuilder = new StringBuilder();

		stringBuilder.append("<permission-set>\n");

		stringBuilder.append(super.createXMLTag() + "\n");

		stringBuilder.append("<member-resources>\n");
		if (this.permissions != null)
			this.permissions.forEach(v -> stringBuilder.append(((BasicPermissionEntry)v).createXMLTag()));
		stringBuilder.append("</member-resources>\n");

		stringBuilder.append("</permission-set>\n");

		return stringBuilder.toString();
	}
}
