/*
 * Hashing helpers that return lowercase hex strings: MD5 of a string, and HMAC-SHA1 of a message
 * under a secret, both built on bytesToHex.
 */
package com.welviro.sdk.util;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

@SuppressWarnings("unused")
public class CryptUtils {
    @SuppressWarnings("SpellCheckingInspection")
    private static final char[] hexDigits = "0123456789abcdef".toCharArray();

    public static String bytesToHex(byte[] bytes) {
        final char[] hexChars = new char[bytes.length * 2];

        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF removes sign extension: byte -1 becomes 255 and prints as "ff",
            // high nibble first.
            final int v = bytes[i] & 0xFF;
            hexChars[i * 2] = hexDigits[v >>> 4];
            hexChars[i * 2 + 1] = hexDigits[v & 0x0F];
        }

        return new String(hexChars);
    }

    public static String genMD5Hash(String s) throws NoSuchAlgorithmException {
        // The string is encoded as ISO-8859-1, so characters outside that set become replacement
        // bytes before hashing. The result is 32 hex characters.
        final byte[] md5bytes = MessageDigest.getInstance("MD5").digest(s.getBytes(Charset.forName("ISO-8859-1")));
        return bytesToHex(md5bytes);
    }

    public static String genHMac(String secret, String str) throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException {
        // Both the key and the message are encoded as US-ASCII. The 20-byte SHA-1 MAC becomes 40
        // hex characters.
        final SecretKeySpec key = new SecretKeySpec(secret.getBytes("US-ASCII"), "HmacSHA1");
        final Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(key);

        byte[] bytes = mac.doFinal(str.getBytes("US-ASCII"));
        return bytesToHex(bytes);
    }
}
