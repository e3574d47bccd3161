package w1;

import com.google.android.gms.common.annotation.KeepForSdk;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Utility class to handle list initialization used by SDKs */
@KeepForSdk
public final class ListUtils {
  @Deprecated
  @KeepForSdk
  public static <T> List<T> emptyList() {
    // Returns the shared immutable empty list.
    return Collections.emptyList();
  }

  /** Converts an object to the most efficient "list of one element". */
  @Deprecated
  @KeepForSdk
  public static <T> List<T> singletonList(T object) {
    return Collections.singletonList(object);
  }

  /** Converts a varargs array to the most efficient variant of list. */
  @Deprecated
  @KeepForSdk
  public static <T> List<T> listOf(T... varargs) {
    // Zero and one arguments use the dedicated immutable list forms.
    switch (varargs.length) {
      case 0:
        return emptyList();

      case 1:
        return singletonList(varargs[0]);
    }
    // Wraps the varargs array without copying, so later writes to that array show through the
    // list.
    return Collections.unmodifiableList(Arrays.asList(varargs));
  }
}
