package oracle.bi.security.model.basic;

import java.util.ArrayList;
import java.util.List;

import javax.json.Json;
import javax.json.JsonArrayBuilder;
import javax.json.JsonObjectBuilder;

import oracle.bi.security.model.BIPrincipalTreeNode;

/**
 * An entity that belongs to a BIPrincipalTree. The principal name and the list of parent nodes have a one to many
 * relation. ("TODO: Perhaps, it would be more appropriate to use a BIRoleEntry instead of a simple string."). 
 */
public class BasicPrincipalTreeNode implements BIPrincipalTreeNode {

	protected String _name;
	protected List<String> _parents;

	/**
	 * Creates a principal tree node that is defined by the specified principal name.
	 * @param name - the principal name
	 */
	public BasicPrincipalTreeNode( String name) {
		_name = name;
	}

	@Override
	public String getName() { return _name; }

	@Override
	public List<String> getParents() {
		// Created on first access. Callers add parent names through this live list.
		if ( _parents == null)
			_parents = new ArrayList<String>();
		return _parents;
	}

	@Override
	public JsonObjectBuilder toJSONObject() {
		JsonObjectBuilder objectBuilder = Json.createObjectBuilder();
		// The name must be non-null, since JsonObjectBuilder.add rejects null values.
		objectBuilder.add("name",_name);
		JsonArrayBuilder parents = Json.createArrayBuilder();
		// A node without parents still writes "parents" as an empty array rather than leaving the
		// key out.
		if (_parents != null)
			_parents.forEach(parent -> {
				parents.add(parent);
			});
		objectBuilder.add("parents",parents);
		return objectBuilder;
	}
}
