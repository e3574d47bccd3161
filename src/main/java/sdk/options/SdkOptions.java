/*
 * Exposes one public enabled flag, which starts false by default.
 */
package sdk.options;

import com.google.android.gms.common.annotation.KeepForSdk;

@KeepForSdk
public final class SdkOptions {

  @KeepForSdk
  public boolean enabled; // Default to false
}
