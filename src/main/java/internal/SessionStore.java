/*
 * Keeps the SDK's state in one private SharedPreferences file. Models are stored as JSON under
 * their class name, and plain strings and a boolean are stored under fixed keys. Every write uses
 * apply, so reads in this process see it at once while the disk write finishes in the background.
 * NovoSdk's shared ObjectMapper writes on put and reads on get, so both sides must agree on each
 * model's JSON shape.
 */
package internal;

import android.content.Context;
import android.content.SharedPreferences;

import com.welviro.sdk.NovoSdk;

import java.io.IOException;

/**
 * The SDK's persistent session store: JSON models keyed by their class (cached user, token,
 * account), the device's push token, the installation id per app, the fingerprint flag and the
 * encrypted credentials.
 */
public class SessionStore {

    private static final String PREFS_NAME = "com.welviro.sdk.SessionStore";
    private static final String KEY_DEVICE_TOKEN = "deviceToken";
    private static final String KEY_FINGERPRINT = "fingerprintEnabled";
    private static final String KEY_CREDENTIALS = "credentials";
    private static final String KEY_INSTALLATION = "installationId.";

    private final SharedPreferences prefs;

    private SessionStore(Context context) {
        // Taking the application context means the same file is opened whichever context the
        // caller passes.
        this.prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Builds a new wrapper on each call, but all wrappers open the same named preferences file, so
     * they share their state.
     */
    public static SessionStore getInstance(Context context) {
        return new SessionStore(context);
    }

    /**
     * The model stored under its class, or null when there is none or it no longer reads.
     */
    public <T> T get(Class<T> modelClass) {
        String json = this.prefs.getString(modelClass.getName(), null);
        if (json == null) {
            return null;
        }
        try {
            return NovoSdk.getObjectMapper().readValue(json, modelClass);
        } catch (IOException e) {
            return null;
        }
    }

    public void put(Object model) {
        try {
            // The key comes from the runtime class, so a subclass instance is stored under the
            // subclass's name and get with the parent class will not find it. A serialization
            // failure becomes an unchecked IllegalStateException.
            this.prefs.edit().putString(model.getClass().getName(), NovoSdk.getObjectMapper().writeValueAsString(model)).apply();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void remove(Class<?> modelClass) {
        this.prefs.edit().remove(modelClass.getName()).apply();
    }

    public String getDeviceToken() {
        return this.prefs.getString(KEY_DEVICE_TOKEN, null);
    }

    public void setDeviceToken(String deviceToken) {
        this.prefs.edit().putString(KEY_DEVICE_TOKEN, deviceToken).apply();
    }

    public String loadInstallationId(String appId) {
        // Each app has its own entry: appId "a1" reads the key "installationId.a1".
        return this.prefs.getString(KEY_INSTALLATION + appId, null);
    }

    public void saveInstallationId(String appId, String installationId) {
        this.prefs.edit().putString(KEY_INSTALLATION + appId, installationId).apply();
    }

    public boolean isFingerprintEnabled() {
        // Reads false until setFingerprintEnabled has stored a value.
        return this.prefs.getBoolean(KEY_FINGERPRINT, false);
    }

    public void setFingerprintEnabled(boolean enabled) {
        this.prefs.edit().putBoolean(KEY_FINGERPRINT, enabled).apply();
    }

    public String getCredentials() {
        return this.prefs.getString(KEY_CREDENTIALS, null);
    }

    /**
     * The store saves the string unchanged and does no encryption of its own.
     */
    public void setCredentials(String encrypted) {
        this.prefs.edit().putString(KEY_CREDENTIALS, encrypted).apply();
    }
}
