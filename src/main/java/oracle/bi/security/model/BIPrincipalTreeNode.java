package oracle.bi.security.model;

import java.util.List;

import oracle.bi.security.model.json.JSONable;

/** A JSONable node of a principal tree, with its name and the names of its parents.
 */
public interface BIPrincipalTreeNode extends JSONable {
    public String getName();

    /**
     * These are parent names, not node references. A node may list several parents.
     */
    public List<String> getParents();
}
