package oracle.bi.security.model;

import java.util.Collection;

/**
 * Interface describing a binary parse tree representing a search operation.
 *
 * 'Leaf' nodes in this tree have values, and map to an attribute.
 * 'Non-leaf' nodes represent booleans e.g., and, or.
 */
public interface BISearchDescriptor {
    /**
     * Return the attribute for this descriptor.
     * @return - <BISearchAttribute> attribute
     */
    BISearchAttribute getAttribute();

    /**
     * Returns the values which are related to this attribute
     * @return - <String> values
     */
    Collection<String> getValues();

    /**
     * Returns a list of properties to be shared with the service.
     * For example, in the case of a Resource Search with an identity provider search operation, this
     * may include the name of a specific identity provider.
     */
    Collection<String> getRequiredProperties();

    /**
     * Returns the descendent sub-descriptors
     * @return - collection of sub descriptors
     */
    Collection<BISearchDescriptor> getSubDescriptors();

    /**
     * Returns the logical operator to apply for sub-descriptor
     * @return - <BILogicalOperator> operator
     */
    BILogicalOperator getLogicalOperator();
}
