/*
 * Carries one logged event as a safe-parcelable value that can be written to a Parcel: its name,
 * parameters, origin and creation time. writeToParcel emits fields 2 through 5 under one object
 * header, with id 1 reserved, and EventRecordCreator reads them back. The copy constructor keeps
 * everything except the timestamp, which it replaces.
 */
package app.measurement.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;
import com.google.android.gms.common.internal.Preconditions;

@SafeParcelable.Class(creator = "EventRecordCreator")
@SafeParcelable.Reserved({1})
public final class EventRecord extends AbstractSafeParcelable {
    public static final Parcelable.Creator<EventRecord> CREATOR = new EventRecordCreator();
    @SafeParcelable.Field(id = 2)
    public final String name;
    @SafeParcelable.Field(id = 3)
    public final EventParams params;
    @SafeParcelable.Field(id = 4)
    public final String origin;
    @SafeParcelable.Field(id = 5)
    public final long creationTimestamp;

    @SafeParcelable.Constructor
    public EventRecord(String name, EventParams params, String origin, long creationTimestamp) {
        this.name = name;
        this.params = params;
        this.origin = origin;
        this.creationTimestamp = creationTimestamp;
    }

    @Override
    public final String toString() {
        String origin = this.origin;
        String name = this.name;
        String params = String.valueOf(this.params);
        // The capacity is the three variable lengths plus 21, the length of the fixed labels:
        // "origin=" is 7, ",name=" is 6 and ",params=" is 8. String.valueOf gives "null" for a
        // null just as append prints it, so the estimate stays exact.
        StringBuilder stringBuilder = new StringBuilder(((21 + String.valueOf(origin).length()) + String.valueOf(name).length()) + params.length());
        stringBuilder.append("origin=");
        stringBuilder.append(origin);
        stringBuilder.append(",name=");
        stringBuilder.append(name);
        stringBuilder.append(",params=");
        stringBuilder.append(params);
        return stringBuilder.toString();
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        int header = SafeParcelWriter.beginObjectHeader(dest);
        // With false as the last argument, a null name or origin is left out of the parcel instead
        // of being written as an explicit null field.
        SafeParcelWriter.writeString(dest, 2, this.name, false);
        SafeParcelWriter.writeParcelable(dest, 3, this.params, flags, false);
        SafeParcelWriter.writeString(dest, 4, this.origin, false);
        SafeParcelWriter.writeLong(dest, 5, this.creationTimestamp);
        SafeParcelWriter.finishObjectHeader(dest, header);
    }

    // Copies name, params and origin from another record but takes a new creation timestamp. The
    // params object is shared by reference, not copied.
    EventRecord(EventRecord original, long creationTimestamp) {
        Preconditions.checkNotNull(original);
        this.name = original.name;
        this.params = original.params;
        this.origin = original.origin;
        this.creationTimestamp = creationTimestamp;
    }
}
