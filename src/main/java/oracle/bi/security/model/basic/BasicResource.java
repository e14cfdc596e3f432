/*
 * Describes a named resource with a resource type and an optional version, built on
 * BasicInternalEntry. It is read from JSON or from XML through readExtendedVariables, and written
 * to JSON or to a resource element through createXMLTag. The version takes part only in the XML
 * path. merge combines two resource maps.
 */
package oracle.bi.security.model.basic;

import java.util.Map;

import javax.json.Json;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;

import oracle.bi.security.model.BIResource;
import oracle.bi.security.model.json.InvalidJSONException;
import oracle.bi.util.StringUtils;
import oracle.bi.util.xml.XMLElementParser;

import org.w3c.dom.Element;

public class BasicResource extends BasicInternalEntry implements BIResource{

	protected String _resourceType;
	protected String _version;

	/**
	 * Creates a basic resource entry
	 * @param name
	 * @param resourceType
	 */
	public BasicResource(String name, String resourceType) {
		super(name);
		this._resourceType = resourceType;
	}

	/**
	 * Creates a basic resource entry
	 * @param name
	 * @param displayName
	 * @param description
	 * @param resourceType
	 */
	public BasicResource(String name, String displayName, String description, String resourceType) {
		super(name, displayName, description);
		this._resourceType = resourceType;
	}
	
	/**
	 * Creates a basic resource entry from json object
	 * @param json
	 */
	public BasicResource(JsonObject json) throws InvalidJSONException {
		fromJSONObject(json);
	}

	@Override
	public String getResourceTypeName() {
		return _resourceType;
	}

	public void setResourceType(String resourceType) {
		this._resourceType = resourceType;
	}

	public String getVersion() {
		return _version;
	}

	public void setVersion(String version) {
		this._version = version;
	}
	
	@Override
	public JsonObjectBuilder toJSONObject() {
		JsonObjectBuilder builder = Json.createObjectBuilder();
		
    	builder.add("name", _name);
    	// An empty display name is written as the name, so the output carries a displayName either
    	// way; the description key is left out when empty.
    	if (StringUtils.isEmpty(_displayName)) {
    		builder.add("displayName", _name);
    	} else {
    		builder.add("displayName", _displayName);	
    	}
    	if (!StringUtils.isEmpty(_description)) {
    		builder.add("description", _description);
    	}
		builder.add( "resourceType", _resourceType);
    	return builder;
	}

	
	@Override
	public void fromJSONObject(JsonObject json) throws InvalidJSONException {
		// Name and resourceType are mandatory, and the absence of either throws
		// InvalidJSONException. A resourceType that is not a JSON string becomes the empty string.
		// displayName falls back to the name, description to the empty string, and the version is
		// left unchanged.
		if (json.containsKey("name")) {
			_name = json.getString("name");
			_displayName = json.getString("displayName", "");
			if (StringUtils.isEmpty(_displayName)) {
	    		_displayName = _name;
	    	}
			_description = json.getString("description", "");
			if (json.containsKey("resourceType")) {
				_resourceType = json.getString("resourceType", "");
			} else {
				throw new InvalidJSONException("OBI-SEC-09112","Resource Type is a mandatory field");
			}
		} else {
			throw new InvalidJSONException("OBI-SEC-09112","Name is a mandatory field");
		}	
	}

	@Override
	void readExtendedVariables(Element node) {
		// Reads the type-name-ref and version child tags, the same tags createXMLTag writes.
		this.setResourceType(XMLElementParser.getTagValue("type-name-ref", node, 0));
		this.setVersion(XMLElementParser.getTagValue("version", node, 0));
	}

	@Override
	public String createXMLTag() {
		StringBuilder stringBuilder = new StringBuilder();

		stringBuilder.append("<resource>\n");

		stringBuilder.append(super.createXMLTag() + "\n");
		
		// Type and version elements are written only when non-empty and with special characters
		// escaped, so a version of 1&2 becomes 1&amp;2.
		if (!StringUtils.isEmpty(this._resourceType)) {
			stringBuilder.append("<type-name-ref>").append(escapeXml(this._resourceType)).append("</type-name-ref>").append("\n");
		}
		if (!StringUtils.isEmpty(this._version)) {
			stringBuilder.append("<version>").append(escapeXml(this._version)).append("</version>").append("\n");
		}

		stringBuilder.append("</resource>\n");

		return stringBuilder.toString();
	}
	
	/**
	 * Copies every entry of resources2 into resources in place; for a key present in both, the
	 * value from resources2 wins.
	 */
	public static void merge(Map<String, BIResource> resources, Map<String, BIResource> resources2) {
		resources.putAll(resources2);
	}

	/**
	 * Same five-entity escaping as in BasicPermissionEntry; the value must not be null, so callers
	 * check it with isEmpty first.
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
