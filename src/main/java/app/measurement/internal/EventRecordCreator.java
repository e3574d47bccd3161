/*
 * Rebuilds an EventRecord from a safe parcel. It reads field headers until the object's end,
 * filling the name, params, origin and creation time by field id, then builds the record from
 * whatever was found.
 */
package app.measurement.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Reads the fields written by EventRecord.writeToParcel (ids 2 to 5) in any order; missing fields
 * stay null or 0.
 */
public final class EventRecordCreator implements Parcelable.Creator<EventRecord> {
    @Override
    public final EventRecord createFromParcel(Parcel parcel) {
        // Returns the position where this object ends; the loop reads only up to it.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        String name = null;
        EventParams params = null;
        String origin = null;
        long creationTimestamp = 0;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            // Each header holds a field id and size, so fields can come in any order and a
            // repeated id simply overwrites the earlier value.
            switch (SafeParcelReader.getFieldId(header)) {
                case 2:
                    name = SafeParcelReader.createString(parcel, header);
                    break;
                case 3:
                    // The nested params are read with EventParams.CREATOR, which reads its own
                    // nested header.
                    params = SafeParcelReader.createParcelable(parcel, header, EventParams.CREATOR);
                    break;
                case 4:
                    origin = SafeParcelReader.createString(parcel, header);
                    break;
                case 5:
                    creationTimestamp = SafeParcelReader.readLong(parcel, header);
                    break;
                default:
                    // Fields with any other id are skipped by their stated size, so they don't
                    // stop the read.
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // Throws if reading went past the object's recorded end.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new EventRecord(name, params, origin, creationTimestamp);
    }

    @Override
    public final EventRecord[] newArray(int size) {
        // Used by the platform when reading arrays of records.
        return new EventRecord[size];
    }
}
