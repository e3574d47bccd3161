/*
 * Generic supplier of values of type T through a single get method.
 */
package app.supply;

import com.google.android.gms.common.annotation.KeepForSdk;

@KeepForSdk
public interface Supplier<T> {
    @KeepForSdk
    T get();
}
