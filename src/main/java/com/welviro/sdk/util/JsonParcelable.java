/*
 * Makes an object parcelable by writing its JSON form as a single string. writeToParcel serializes
 * this object with the SDK's shared ObjectMapper, and a Creator from creatorFor reads that string
 * back into the given type. Both sides must use the same mapper configuration for the round trip
 * to work.
 */
package com.welviro.sdk.util;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import com.welviro.sdk.NovoSdk;

import java.lang.reflect.Array;

import org.codehaus.jackson.map.ObjectMapper;

@SuppressLint("ParcelCreator")
public class JsonParcelable implements Parcelable {
    /**
     * The returned Creator reads exactly one string, matching the single writeString in
     * writeToParcel. newArray builds a real array of the given class through reflection.
     */
    protected static <T> Creator<T> creatorFor(final Class<T> type) {
        return new Creator<T>() {
            @Override
            public T createFromParcel(Parcel in) {
                ObjectMapper mapper = NovoSdk.getObjectMapper();
                String data = in.readString();
                try {
                    return mapper.readValue(data, type);
                } catch (Exception e) {
                    // Any parse failure is rethrown unchecked with the cause attached.
                    throw new IllegalArgumentException("Object is not JSON serializable", e);
                }
            }

            @SuppressWarnings("SuspiciousArrayCast")
            @Override
            public T[] newArray(int size) {
                return (T[])Array.newInstance(type, size);
            }
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        final ObjectMapper mapper = NovoSdk.getObjectMapper();
        String data;
        try {
            // Serializes the runtime object, including subclass fields the mapper can see, not
            // just this base class.
            data = mapper.writeValueAsString(this);
        } catch (Exception e) {
            throw new IllegalArgumentException("Object is not JSON serializable", e);
        }

        dest.writeString(data);
    }
}
