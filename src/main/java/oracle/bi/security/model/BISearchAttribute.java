/*
 * Search attributes keyed by string. fromValue scans every constant for an exact match, and any
 * other input, null included, throws IllegalArgumentException.
 */
package oracle.bi.security.model;

public enum BISearchAttribute {

	NAME( "NAME" ),
	
	DISPLAY_NAME( "DISPLAY_NAME" ),

	NAME_PATTERN( "NAME_PATTERN" );

	private final String value;

	BISearchAttribute(String v) {
		value = v;
	}

	public String value() {
		return value;
	}

	public static BISearchAttribute fromValue(String v) {
		for ( BISearchAttribute c : BISearchAttribute.values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		throw new IllegalArgumentException(v);
	}

}
