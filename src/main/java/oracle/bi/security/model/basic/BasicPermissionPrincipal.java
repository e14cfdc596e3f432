/*
 * Holds a resource name, resource type and action string as a plain value with getters and
 * setters. It lacks the parent entry fields, equality and wildcard matching that
 * BasicPermissionEntry adds.
 */
package oracle.bi.security.model.basic;

import javax.json.Json;
import javax.json.JsonObjectBuilder;

import oracle.bi.security.model.BIPermissionPrincipal;

public class BasicPermissionPrincipal implements BIPermissionPrincipal {

	protected String _resourceName;
	protected String _resourceType;	
	protected String _actions;
	
	/**
	 * Default constructor, creates a basic BIPermissionPrincipal 
	 */
	public BasicPermissionPrincipal() {		
	}

	/**
	 * Creates a basic permission principal.
	 * @param resourceName - resource name
	 * @param resourceType - resource type
	 * @param actions - actions 
	 */
	public BasicPermissionPrincipal( String resourceName, String resourceType, String actions) {
		this._resourceName = resourceName;
		this._resourceType = resourceType;
		this._actions = actions;
	}
	
	
	@Override
	public String getResourceName() { return _resourceName; }
	public void setResourceName( String value) { _resourceName = value; }

	@Override
	public String getResourceType() { return _resourceType; }
	public void setResourceType ( String value) { _resourceType = value; }
	
	@Override
	public String getActions() { return _actions; }
	public void setActions( String value) { _actions= value; }
	
	@Override
	public JsonObjectBuilder toJSONObject() {
		JsonObjectBuilder builder = Json.createObjectBuilder();
    	// Uses the same resource, name and actions keys as BasicPermissionEntry.toJSONObject but
    	// starts from an empty builder, so only these three values appear.
    	builder = builder.add("resource", _resourceType);
    	builder = builder.add("name", _resourceName);
    	builder = builder.add("actions", _actions);
    	
    	return builder;
	}		
}
