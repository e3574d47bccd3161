package w1;

import com.google.android.gms.common.annotation.KeepForSdk;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Provides access to "digest" algorithms */
@KeepForSdk
public class DigestFactory {
    /** @return an instance of MessageDigest of a particular type, or null. */
    public static MessageDigest getMessageDigest(String type) {
        // Looks the algorithm up at most twice before giving up.
        for (int i = 0; i < 2; i++) {
            try {
                MessageDigest digest = MessageDigest.getInstance(type);
                if (digest != null) {
                    return digest;
                }
            } catch (NoSuchAlgorithmException e) {
                // try again
            }
        }
        // Returned when the algorithm is unavailable on both tries.
        return null;
    }
}
