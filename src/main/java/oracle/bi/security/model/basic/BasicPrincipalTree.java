/*
 * Holds an ordered list of principal tree nodes and writes them as a JSON array, one object per
 * node, in list order.
 */
package oracle.bi.security.model.basic;

import java.util.ArrayList;
import java.util.List;

import javax.json.Json;
import javax.json.JsonArrayBuilder;

import oracle.bi.security.model.BIPrincipalTree;
import oracle.bi.security.model.BIPrincipalTreeNode;

public class BasicPrincipalTree implements BIPrincipalTree {

	protected List<BIPrincipalTreeNode> _elements;

	/**
	 * Default constructor.
	 */
	public BasicPrincipalTree() {
	}

	@Override
	public List<BIPrincipalTreeNode> getElements() {
		// Created on first access; callers add nodes to the returned live list.
		if ( _elements == null)
			_elements = new ArrayList<BIPrincipalTreeNode>();
		return _elements;
	}

	@Override
	public JsonArrayBuilder toJSONArray() {
		JsonArrayBuilder roles = Json.createArrayBuilder();
		getElements().forEach(role -> {
			roles.add(role.toJSONObject());
		});
		return roles;
	}
}
