/*
 * Holds one integer style resource identifier as a compile-time constant.
 */
package resources;

public final class StyleIds {
  public static final int themeStyle = 2131886607;
}
