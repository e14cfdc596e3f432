package oracle.bi.util;

import java.util.List;

/**
 * Utility class with simple methods for arguments validation.
 */
public final class ArgChecker {

	/**
	 * Holds static checks only, so it is never instantiated.
	 */
	private ArgChecker() {
		super();
	}

	/**
	 * Verifies than an arbitrary list contains at most one element.
	 *
	 * @param elements list of values to disallow multiples in
	 *
	 * @throws IllegalArgumentException when more than one element is in list
	 */
	 public static void disallowMultiples( final List<?> elements ) {
		// Empty and single-element lists pass. A null list fails with a NullPointerException here,
		// not an IllegalArgumentException.
		if ( elements.size() > 1 ) {
			throw new IllegalArgumentException(
				"Too many list elements - more than one element prohibited."
				);
		}
	}

	/**
	 * Raises an exception when the supplied value is the Java <code>null</code> type.
	 * A null value is any value that is actually <code>null</code>. Values of type
	 * <code>String</code> that contain text are fine.
	 *
	 * <p>Note: This method is primarily intended for API parameter checking.</p>
	 *
	 * @param  obj value to check for <code>null</code> type
	 * @throws IllegalArgumentException when <code>obj</code> is null
	 */
	public static void disallowNull( final Object obj ) {
		if ( obj == null ) {
			throw new IllegalArgumentException( "NULL parameter not allowed." );
		}
	}

	/**
	 * Raises an exception when the supplied value is the Java <code>null</code> type.
	 * A null value is any value that is actually <code>null</code>. Values of type
	 * <code>String</code> that contain text are fine.
	 *
	 * <p>Note: This method is primarily intended for API parameter checking.</p>
	 *
	 * @param  obj       value to check for <code>null</code> type
	 * @param  paramName name of method parameter that set <code>obj</code>
	 * @throws IllegalArgumentException when <code>obj</code> is null
	 */
	public static void disallowNull( final Object obj, final String paramName ) {
		// paramName is used only in the message text. A null name still gives an
		// IllegalArgumentException, reading "Parameter 'null' ...".
		if ( obj == null ) {
			throw new IllegalArgumentException(
						"Parameter '" + paramName + "' must not be NULL." );
		}
	}
}
