/*
 * Wraps the platform fingerprint API behind a small callback interface and decides whether
 * fingerprint sign-in can be offered. authenticate starts a scan with an AuthListener, which
 * forwards the system's authentication events to a FingerprintCallback, and returns that listener
 * so the caller can stop the scan later. The checks combine hardware detection, enrolled
 * fingerprints, an enabled flag kept in the SDK session store and cached credentials. Every method
 * returns null or false below API level 23.
 */
package app.fingerprint;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

import com.welviro.sdk.NovoSdk;
import com.welviro.sdk.security.SecureCredentials;

public class FingerprintHelper {

    /**
     * Receives forwarded events: errors and success both arrive through onResult, and errMsg is
     * null on success.
     */
    public interface FingerprintCallback {
        void onHelp(CharSequence message);
        void onFailed();
        void onResult(boolean success, CharSequence errMsg);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static class AuthListener extends FingerprintManager.AuthenticationCallback {

        /**
         * Set to null by cancel, so system callbacks that arrive after cancellation are dropped.
         */
        private FingerprintCallback callback;
        private CancellationSignal cancellationSignal = new CancellationSignal();

        public AuthListener(FingerprintCallback callback) {
            this.callback = callback;
        }

        /**
         * Calling this twice is harmless because the signal is nulled after the first cancel. The
         * listener cannot be reused for a new scan afterwards.
         */
        public void cancel() {
            this.callback = null;
            if (cancellationSignal != null) {
                cancellationSignal.cancel();
                cancellationSignal = null;
            }
        }

        @Override
        public void onAuthenticationError(int errorCode, CharSequence errString) {
            if (callback != null) callback.onResult(false, errString);
        }

        @Override
        public void onAuthenticationFailed() {
            if (callback != null) callback.onFailed();
        }

        @Override
        public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
            if (callback != null) callback.onHelp(helpString);
        }

        @Override
        public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
            if (callback != null) callback.onResult(true, null);
        }
    }

    /**
     * Returns null when the API level is too low or no FingerprintManager exists. The caller keeps
     * the returned listener to cancel the scan.
     */
    public static AuthListener authenticate(Context context, FingerprintCallback callback) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return null;
        FingerprintManager manager = context.getSystemService(FingerprintManager.class);
        if (manager == null) return null;
        AuthListener listener = new AuthListener(callback);

        // The listener's own signal is passed in, so AuthListener.cancel stops this exact scan. No
        // crypto object or handler is given.
        manager.authenticate(null, listener.cancellationSignal, 0, listener, null);

        return listener;
    }

    public static boolean isHardwareAvailable(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return false;
        FingerprintManager manager = context.getSystemService(FingerprintManager.class);
        return manager != null && manager.isHardwareDetected();
    }

    public static boolean isFingerprintEnabled(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return false;
        return isHardwareAvailable(context) && NovoSdk.getSessionStore().isFingerprintEnabled();
    }

    /**
     * The stored value is forced to false when no hardware is detected. The value actually stored
     * is returned, so callers can update a toggle to match it.
     */
    public static boolean setFingerprintEnabled(Context context, boolean enabled) {
        if (!isHardwareAvailable(context))
            enabled = false;

        NovoSdk.getSessionStore().setFingerprintEnabled(enabled);
        return enabled;
    }

    /**
     * Checks for hardware availability, enrolled fingerprints, the fingerprint setting
     * and cached credentials
     * @param context context used to obtain the FingerprintManager system service
     * @return true if fingerprint authentication should be available
     */
    public static boolean isFingerprintReady(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return false;
        FingerprintManager manager = context.getSystemService(FingerprintManager.class);
        // The checks short-circuit in order, so the session store and credential cache are
        // consulted only after the hardware and enrollment checks pass.
        return manager != null
                && manager.isHardwareDetected()
                && manager.hasEnrolledFingerprints()
                && NovoSdk.getSessionStore().isFingerprintEnabled()
                && SecureCredentials.getCachedCredentials() != null;
    }
}
