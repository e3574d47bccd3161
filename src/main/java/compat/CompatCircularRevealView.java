/*
 * Declares an empty subclass of b_2 that adds no members.
 */
package compat;

import android.support.design.circularreveal.b_2;

public class CompatCircularRevealView extends b_2 {
}
