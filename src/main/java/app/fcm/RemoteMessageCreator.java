/*
 * Rebuilds a RemoteMessage from a parcel in SafeParcel layout, keeping only the Bundle stored in
 * field 2 and skipping every other field.
 */
package app.fcm;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.messaging.RemoteMessage;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class RemoteMessageCreator implements Parcelable.Creator<RemoteMessage> {

    @Override
    public final RemoteMessage createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        Bundle bundle = null;
        // Reads field headers up to the end position returned by the header check. If field 2
        // never appears, the message is built with a null bundle; if field 2 appears more than
        // once, the last one wins.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            if (SafeParcelReader.getFieldId(header) != 2) {
                SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                bundle = SafeParcelReader.createBundle(parcel, header);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new RemoteMessage(bundle);
    }

    @Override
    public final RemoteMessage[] newArray(int size) {
        return new RemoteMessage[size];
    }
}
