package w1;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.common.util.VisibleForTesting;

import app.auth.common.ObjectHelper;

import java.lang.reflect.Array;
import java.util.Arrays;

/**
 * Utility class to handle array manipulations
 */
@KeepForSdk
@VisibleForTesting
public final class ArrayUtils {
  /**
   * Concatenates several arrays into one.
   *
   * @param inputArrays Arrays to concatenate.
   * @return the concatenation of the input arrays.
   */
  @KeepForSdk
  public static <T> T[] concat(T[]... inputArrays) {
    // With no arrays given, an empty array is returned.
    if (inputArrays.length == 0) {
      return (T[]) Array.newInstance(inputArrays.getClass(), 0);
    }
    int totalLength = 0;
    for (int i = 0; i < inputArrays.length; i++) {
      // Each input array must be non-null.
      totalLength = totalLength + inputArrays[i].length;
    }
    // The first array supplies the result's runtime type, and the others are appended after it in
    // order.
    T[] concatenatedArray = Arrays.copyOf(inputArrays[0], totalLength);
    int writingPos = inputArrays[0].length;
    for (int i = 1; i < inputArrays.length; i++) {
      T[] currentArray = inputArrays[i];
      System.arraycopy(
          currentArray, 0, concatenatedArray, writingPos, currentArray.length);
      writingPos = writingPos + currentArray.length;
    }
    return concatenatedArray;
  }

  /**
   * Determines whether an element is present in an array.
   *
   * @param array Array containing the elements to search.
   * @param element Element to search.
   * @return whether the element is contained in the array or not.
   */
  @KeepForSdk
  public static <T> boolean contains(T[] array, T element) {
    // A null array is treated as empty, so it never contains anything.
    int length = ((array == null) ? 0 : array.length);
    int i = 0;
    while (i < length && !ObjectHelper.equal(array[i], element)) {
      i++;
    }
    return (i < length);
  }

  /**
   * Removes all occurrences of given elements from the input array.
   *
   * @param array Array containing the elements to possibly remove.
   * @param elements Elements to remove.
   * @return the array with removed elements.
   */
  @KeepForSdk
  public static <T> T[] removeAll(T[] array, T... elements) {
    if (array == null) {
      return null;
    } else if ((elements == null) || (elements.length == 0)) {
      // Returns a copy even when nothing is removed, so callers never get the input array back.
      return Arrays.copyOf(array, array.length);
    }
    // The output is sized for the worst case where nothing is removed, then trimmed.
    T[] outputArray = (T[])Array.newInstance(elements.getClass().getComponentType(), array.length);
    int pos = 0;
    // A single element is compared directly, skipping the per-item search.
    if (elements.length == 1) {
      T element = elements[0];
      for (T e : array) {
        if (!ObjectHelper.equal(element, e)) {
          outputArray[pos] = e;
          pos++;
        }
      }
    } else {
      for (T e : array) {
        if (!contains(elements, e)) {
          outputArray[pos] = e;
          pos++;
        }
      }
    }
    if (outputArray == null) {
      return null;
    } else if (pos != outputArray.length) {
      // Trimmed to the number of kept items, e.g. 5 items with 2 removed gives length 3.
      return Arrays.copyOf(outputArray, pos);
    }
    return outputArray;
  }
}
