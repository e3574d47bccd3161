/*
 * Wraps an event's parameter Bundle for sending as a safe parcel. The Bundle is written as field
 * 2, and CREATOR is the EventParamsCreator that reads it back.
 */
package app.measurement.internal;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;

/**
 * The parameters of an event, sent as a safe parcel; field id 2 must match EventParamsCreator.
 */
@SafeParcelable.Class(creator = "EventParamsCreator")
public final class EventParams extends AbstractSafeParcelable {
    public static final Parcelable.Creator<EventParams> CREATOR = new EventParamsCreator();
    @SafeParcelable.Field(id = 2)
    private final Bundle bundle;

    @SafeParcelable.Constructor
    public EventParams(Bundle bundle) {
        this.bundle = bundle;
    }

    @Override
    public final String toString() {
        // A null bundle prints as "null".
        return String.valueOf(bundle);
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // The header reserves room for the object's length, which finishObjectHeader fills in, so
        // readers can skip the whole object.
        int header = SafeParcelWriter.beginObjectHeader(dest);
        // With writeNull false, a null bundle writes no field at all, so a reader sees field 2 as
        // absent.
        SafeParcelWriter.writeBundle(dest, 2, bundle, false);
        SafeParcelWriter.finishObjectHeader(dest, header);
    }
}
