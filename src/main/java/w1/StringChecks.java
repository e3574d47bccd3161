package w1;

import android.support.annotation.Nullable;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.common.util.VisibleForTesting;

import java.util.regex.Pattern;

@KeepForSdk
@VisibleForTesting
public class StringChecks {

  static {
    Pattern.compile("\\$\\{(.*?)\\}");
  }

  /** Determines if the given string is null or empty or whitespace. */
  @KeepForSdk
  public static boolean isEmptyOrBlank(@Nullable String val) {
    // Whitespace-only strings count as empty, as trimmed.
    return val == null || val.trim().isEmpty();
  }
}
