/*
 * Holds four fixed integer identifiers as public compile-time constants.
 */
package app.resources;

public final class DrawableIds
{
	public static final int firstIconRes = 2130837505;
	public static final int secondIconRes = 2130837506;
	public static final int thirdIconRes = 2130837512;
	public static final int fourthIconRes = 2130837513;
}
