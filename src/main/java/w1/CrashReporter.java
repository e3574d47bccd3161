/*
 * Offers one static report method that hands the context and throwable, plus a fixed flag value,
 * to a private helper.
 */
package w1;

import android.content.Context;

import com.google.android.gms.common.annotation.KeepForSdk;

import com.google.android.gms.common.internal.Preconditions;

@KeepForSdk
public final class CrashReporter {
  @KeepForSdk
  public static boolean report(Context context, Throwable throwable) {
    return reportInternal(context, throwable, 1 << 29);
  }

  /** Only validates the arguments; always returns false. */
  private static boolean reportInternal(Context context, Throwable throwable, int extra) {
    try {
      // Any exception from these null checks is absorbed below, so null arguments return normally
      // instead of throwing.
      Preconditions.checkNotNull(context);
      Preconditions.checkNotNull(throwable);
      return false;
    } catch (Exception e) {
      // NOP
    }
    return false;
  }
}
