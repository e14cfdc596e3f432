/*
 * Boolean operators that combine a search descriptor's sub-descriptors.
 */
package oracle.bi.security.model;

public enum BILogicalOperator {
	AND,
	OR;
}
