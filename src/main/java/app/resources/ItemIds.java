/*
 * Holds one fixed integer identifier as a public constant.
 */
package app.resources;

public final class ItemIds
{
	public static final int layoutItemId = 2131230940;
}
