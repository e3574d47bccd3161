/*
 * Holds three int constants, assigned in a static initializer rather than inline.
 */
package app.dimens;

public final class DimenIds {
	public static final int dimenOne;
	public static final int dimenTwo;
	public static final int dimenThree;

	static {
		dimenOne = 2131165321;
		dimenTwo = 2131165322;
		dimenThree = 2131165323;
	}
}
