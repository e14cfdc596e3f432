package oracle.bi.security.model;

import java.util.List;

import oracle.bi.security.model.json.JSONable;

/** Accessor interface for JSONable objects which describe a tree of entities. */
public interface BIPrincipalTree extends JSONable {
    /**
     * The tree is a flat list. Each node names its parents instead of holding its children.
     */
    public List<BIPrincipalTreeNode> getElements();
}
