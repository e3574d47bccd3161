/*
 * Holds a single fixed integer identifier as a public compile-time constant.
 */
package app.resources;

public final class ViewIds
{
	public static final int viewId = 2131361794; 
}
