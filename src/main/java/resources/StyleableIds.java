/*
 * Holds two integer arrays and a set of small int constants: 0 and 1 match the positions of the
 * two-element attrsPrimary, and 0 to 6 match the seven positions of attrsFull.
 */
package resources;

public final class StyleableIds {
  public static final int startIndex = 0;
  public static final int endIndex = 1;
  public static final int[] attrsPrimary = {
    0x7F040114, 0x7F040188,
  };

  public static final int modeFirst = 0;
  public static final int modeSecond = 1;
  public static final int modeThird = 2;
  public static final int modeFourth = 3;
  public static final int modeFifth = 4;
  public static final int modeSixth = 5;
  public static final int modeSeventh = 6;
  public static final int[] attrsFull = {
    0x010100B3, 0x7F040119, 0x7F04011A, 0x7F04011B, 0x7F040122, 0x7F040124, 0x7F040125,
  };
}
