/*
 * Parcelable request carrying an account, an int request type, an optional signed-in account and a
 * version code. writeToParcel writes each value under a numbered field id inside an object header,
 * and SignInRequestCreator reads those ids back through the package-private constructor.
 */
package app.auth.common;

import android.accounts.Account;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;

@SafeParcelable.Class(creator = "SignInRequestCreator")
public class SignInRequest extends AbstractSafeParcelable {
    /**
     * Unparceling goes through SignInRequestCreator, which must use the same field ids 1 to 4 as
     * writeToParcel.
     */
    public static final Parcelable.Creator<SignInRequest> CREATOR = new SignInRequestCreator();
    @SafeParcelable.Field(id = 2, getter = "getAccount")
    private final Account account;
    @SafeParcelable.Field(id = 3, getter = "getRequestType")
    private final int requestType;
    @SafeParcelable.Field(id = 4, getter = "getSignInAccount")
    private final GoogleSignInAccount signInAccount;
    @SafeParcelable.VersionField(id = 1)
    private final int versionCode;

    @SafeParcelable.Constructor
    SignInRequest(int versionCode, Account account, int requestType, GoogleSignInAccount signInAccount) {
        this.versionCode = versionCode;
        this.account = account;
        this.requestType = requestType;
        this.signInAccount = signInAccount;
    }

    public SignInRequest(Account account, int requestType, GoogleSignInAccount signInAccount) {
        // Callers cannot pick the version: this constructor always stores version 2, while the
        // reader passes through whatever version was written.
        this(2, account, requestType, signInAccount);
    }

    public Account getAccount() {
        return this.account;
    }

    public int getRequestType() {
        return this.requestType;
    }

    @Nullable
    public GoogleSignInAccount getSignInAccount() {
        return this.signInAccount;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The header marks where this object starts; finishObjectHeader closes it so the reader
        // can find the object's end.
        int beginObjectHeader = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, this.versionCode);
        SafeParcelWriter.writeParcelable(parcel, 2, getAccount(), flags, false);
        SafeParcelWriter.writeInt(parcel, 3, getRequestType());
        SafeParcelWriter.writeParcelable(parcel, 4, getSignInAccount(), flags, false);
        SafeParcelWriter.finishObjectHeader(parcel, beginObjectHeader);
    }
}
