package oracle.bi.security.model;

import oracle.bi.security.model.json.JSONable;

/**
 * A marker interface for a value object which represents a role categorization.
 */
public interface BIRoleCategory extends JSONable {
    /**
     * Interface fields are implicitly static final, so this is a constant key despite its
     * lowercase name.
     */
    public String roleCategoryAttributeKey = "roleCategory";

    /** The name of the category */
	public String getName();

    /** Description of the category */
    public String getDescription();

	public String getDisplayName();
}
