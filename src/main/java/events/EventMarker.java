/*
 * Empty marker interface that declares no methods, kept by KeepForSdk.
 */
package events;

import com.google.android.gms.common.annotation.KeepForSdk;

@KeepForSdk
public interface EventMarker {
}
