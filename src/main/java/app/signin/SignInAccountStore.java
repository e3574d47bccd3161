/*
 * Reads the default signed-in Google account from a private shared preferences file through one
 * lazily created shared instance. getDefaultAccount first reads the key of the default account,
 * then loads the encoded account stored under that key with a "googleSignInAccount:" prefix and
 * parses it. Preference reads happen under an instance lock, and creation of the instance happens
 * under a static lock.
 */
package app.signin;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.common.util.VisibleForTesting;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.annotation.Nullable;
import javax.annotation.concurrent.GuardedBy;

import org.json.JSONException;

import com.google.android.gms.common.internal.Preconditions;

public class SignInAccountStore {

    private static final Lock instanceLock = new ReentrantLock();

    @GuardedBy("instanceLock")
    private static SignInAccountStore instance;

    private final Lock lock = new ReentrantLock();

    @GuardedBy("lock")
    private final SharedPreferences prefs;

    @VisibleForTesting
    private SignInAccountStore(Context context) {
        this.prefs = context.getSharedPreferences("com.google.android.gms.signin", Context.MODE_PRIVATE);
    }

    @KeepForSdk
    public static SignInAccountStore getInstance(Context context) {
        Preconditions.checkNotNull(context);
        instanceLock.lock();
        try {
            if (instance == null) {
                // Keeps the application context so the singleton does not hold on to an activity
                // or other short-lived context.
                instance = new SignInAccountStore(context.getApplicationContext());
            }
            return instance;
        } finally {
            instanceLock.unlock();
        }
    }

    private static String joinKey(String service, String key) {
        // Sizes the builder exactly; String.valueOf counts a null part as "null", which is also
        // what append writes. For example, service googleSignInAccount and key abc give
        // googleSignInAccount:abc.
        int length = String.valueOf(service).length() + 1 + String.valueOf(key).length();
        return new StringBuilder(length).append(service).append(":").append(key).toString();
    }

    @Nullable
    @VisibleForTesting
    private final GoogleSignInAccount loadAccount(String key) {
        // A null or empty key means no default account is stored. A missing entry or JSON that
        // fails to parse also yields null rather than an exception.
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        String encodedAccount = readString(joinKey("googleSignInAccount", key));
        if (encodedAccount == null) {
            return null;
        }
        try {
            return GoogleSignInAccount.zaa(encodedAccount);
        } catch (JSONException e) {
            return null;
        }
    }

    @Nullable
    private final String readString(String key) {
        this.lock.lock();
        try {
            return this.prefs.getString(key, null);
        } finally {
            this.lock.unlock();
        }
    }

    @KeepForSdk
    @Nullable
    public GoogleSignInAccount getDefaultAccount() {
        return loadAccount(readString("defaultGoogleSignInAccount"));
    }
}
