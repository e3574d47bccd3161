/*
 * Unboxes Integer and Boolean values, treating null as zero, a caller default, or false.
 */
package app.util;

public abstract class NullSafeValues {
	public static int unboxInt(Integer i) {
		return unboxIntOr(i, 0);
	}

	public static int unboxIntOr(Integer i, int defaultVal) {
		return i != null ? i : defaultVal;
	}

	public static boolean unboxBoolean(Boolean b) {
		return b != null ? b : false;
	}
}
