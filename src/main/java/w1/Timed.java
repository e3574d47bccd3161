/*
 * Exposes a start value, an end value and an elapsed value, each a long, for a timed operation.
 */
package w1;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.common.internal.ShowFirstParty;

@KeepForSdk
@ShowFirstParty
public interface Timed {
  @KeepForSdk
  long getStart();

  @KeepForSdk
  long getEnd();

  @KeepForSdk
  long getElapsed();
}
