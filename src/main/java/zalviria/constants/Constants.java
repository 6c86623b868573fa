/*
 * Integer codes naming filter operations; the DAO's named-query methods add '%' around the bound
 * value for codes 1 to 3 and bind the value unchanged for any other code.
 */
package zalviria.constants;

public class Constants {

	
	
	/**
	 * Binds "%" + value + "%", so "ab" matches any text containing ab.
	 */
	public static final int OPERATION_LIKE_WILDCARD_BOTH = 1;

	/**
	 * Binds "%" + value, so "ab" matches text ending in ab.
	 */
	public static final int OPERATION_LIKE_WILDCARD_LEFT = 2;

	/**
	 * Binds value + "%", so "ab" matches text starting with ab.
	 */
	public static final int OPERATION_LIKE_WILDCARD_RIGHT = 3;

	public static final int OPERATION_EQUAL = 4;

	public static final int OPERATION_IN = 5;

	public static final int OPERATION_BETWEEN = 6;

	public static final int OPERATION_GREATER_THAN = 7;

	public static final int OPERATION_LESS_THAN = 8;

	public static final int OPERATION_GREATER_EQUAL_THAN = 9;

	public static final int OPERATION_LESS_EQUAL_THAN = 10;

	public static final int OPERATION_NOT_IN = 11;
	

}
