/*
 * Groups integer attribute identifiers into twelve arrays and gives every element a named constant
 * equal to its position, so code reading a set can fetch an entry by name rather than by a literal
 * offset. Each index constant is valid only for its own array, runs from zero to length minus one,
 * and must be renumbered whenever an element is inserted, removed or moved.
 */
package app.resources;

/**
 * Styleable attribute sets and the indices into them.
 */
public final class StyleableIds
{
	// @formatter:off
	public static final int[] firstAttrSet = {16842964, 16843919, 16844096, 2130968764, 2130968774,
			2130968876};
	/**
	 * Six entries, so indices 0 to 5; firstAttrSet[firstAttrSetIndex5] is the last element.
	 */
	public static final int firstAttrSetIndex0 = 0;
	public static final int firstAttrSetIndex1 = 1;
	public static final int firstAttrSetIndex2 = 2;
	public static final int firstAttrSetIndex3 = 3;
	public static final int firstAttrSetIndex4 = 4;
	public static final int firstAttrSetIndex5 = 5;

	/**
	 * Every array here is in ascending order; inserting a value at its sorted place shifts the
	 * index of each later entry up by one.
	 */
	public static final int[] secondAttrSet = {2130968873, 2130968874};
	public static final int secondAttrSetIndex0 = 0;
	public static final int secondAttrSetIndex1 = 1;

	public static final int[] thirdAttrSet = {2130968633, 2130968634, 2130968636, 2130968637};
	public static final int thirdAttrSetIndex0 = 0;
	public static final int thirdAttrSetIndex1 = 1;
	public static final int thirdAttrSetIndex2 = 2;
	public static final int thirdAttrSetIndex3 = 3;

	/**
	 * Values recur across sets at different positions: 2130968764 is index 3 in firstAttrSet,
	 * fourthAttrSet and eighthAttrSet but index 1 in eleventhAttrSet, so pairing an index with the
	 * wrong array reads a different value.
	 */
	public static final int[] fourthAttrSet = {2130968629, 2130968630, 2130968638, 2130968764,
			2130968786, 2130968787, 2130968814, 2130968822, 2130968896, 2130968923, 2130968933,
			2130968948, 2130969069};
	/**
	 * Thirteen entries, so the highest index is 12.
	 */
	public static final int fourthAttrSetIndex0 = 0;
	public static final int fourthAttrSetIndex1 = 1;
	public static final int fourthAttrSetIndex2 = 2;
	public static final int fourthAttrSetIndex3 = 3;
	public static final int fourthAttrSetIndex4 = 4;
	public static final int fourthAttrSetIndex5 = 5;
	public static final int fourthAttrSetIndex6 = 6;
	public static final int fourthAttrSetIndex7 = 7;
	public static final int fourthAttrSetIndex8 = 8;
	public static final int fourthAttrSetIndex9 = 9;
	public static final int fourthAttrSetIndex10 = 10;
	public static final int fourthAttrSetIndex11 = 11;
	public static final int fourthAttrSetIndex12 = 12;

	/**
	 * Single-entry set; index 0 is its only valid position, as for ninthAttrSet and tenthAttrSet.
	 */
	public static final int[] fifthAttrSet = {2130968632};
	public static final int fifthAttrSetIndex0 = 0;

	public static final int[] sixthAttrSet = {16843017, 16843264, 2130968806};
	public static final int sixthAttrSetIndex0 = 0;
	public static final int sixthAttrSetIndex1 = 1;
	public static final int sixthAttrSetIndex2 = 2;

	/**
	 * The largest set, with sixteen entries indexed 0 to 15; its entries 4 and 5 hold the same
	 * values as entries 0 and 1 of fourthAttrSet.
	 */
	public static final int[] seventhAttrSet = {16843191, 16843192, 16843193, 16843194, 2130968629,
			2130968630, 2130968742, 2130968823, 2130968825, 2130968826, 2130968827, 2130968829,
			2130968830, 2130968933, 2130968970, 2130968971};
	public static final int seventhAttrSetIndex0 = 0;
	public static final int seventhAttrSetIndex1 = 1;
	public static final int seventhAttrSetIndex2 = 2;
	public static final int seventhAttrSetIndex3 = 3;
	public static final int seventhAttrSetIndex4 = 4;
	public static final int seventhAttrSetIndex5 = 5;
	public static final int seventhAttrSetIndex6 = 6;
	public static final int seventhAttrSetIndex7 = 7;
	public static final int seventhAttrSetIndex8 = 8;
	public static final int seventhAttrSetIndex9 = 9;
	public static final int seventhAttrSetIndex10 = 10;
	public static final int seventhAttrSetIndex11 = 11;
	public static final int seventhAttrSetIndex12 = 12;
	public static final int seventhAttrSetIndex13 = 13;
	public static final int seventhAttrSetIndex14 = 14;
	public static final int seventhAttrSetIndex15 = 15;

	/**
	 * Twelve entries; index 0 holds the same value as firstAttrSetIndex0, and index 2 the same
	 * value as eleventhAttrSetIndex0.
	 */
	public static final int[] eighthAttrSet = {16842964, 16842973, 16843039, 2130968764, 2130968809,
			2130968840, 2130968841, 2130968843, 2130968845, 2130968848, 2130968851, 2130968898};
	public static final int eighthAttrSetIndex0 = 0;
	public static final int eighthAttrSetIndex1 = 1;
	public static final int eighthAttrSetIndex2 = 2;
	public static final int eighthAttrSetIndex3 = 3;
	public static final int eighthAttrSetIndex4 = 4;
	public static final int eighthAttrSetIndex5 = 5;
	public static final int eighthAttrSetIndex6 = 6;
	public static final int eighthAttrSetIndex7 = 7;
	public static final int eighthAttrSetIndex8 = 8;
	public static final int eighthAttrSetIndex9 = 9;
	public static final int eighthAttrSetIndex10 = 10;
	public static final int eighthAttrSetIndex11 = 11;

	public static final int[] ninthAttrSet = {2130968838};
	public static final int ninthAttrSetIndex0 = 0;

	public static final int[] tenthAttrSet = {2130968635};
	public static final int tenthAttrSetIndex0 = 0;

	public static final int[] eleventhAttrSet = {16843039, 2130968764, 2130968894};
	public static final int eleventhAttrSetIndex0 = 0;
	public static final int eleventhAttrSetIndex1 = 1;
	public static final int eleventhAttrSetIndex2 = 2;

	/**
	 * Three entries indexed 0 to 2, like sixthAttrSet and eleventhAttrSet.
	 */
	public static final int[] twelfthAttrSet = {16842804, 2130968767, 2130968768};
	public static final int twelfthAttrSetIndex0 = 0;
	public static final int twelfthAttrSetIndex1 = 1;
	public static final int twelfthAttrSetIndex2 = 2;
	// @formatter:on
}
