package com.welviro.sdk.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtils {
    public static String readAsString(InputStream stream) throws IOException {
        byte[] dataBuffer = new byte[4096];
        int bytesRead;

        ByteArrayOutputStream output = new ByteArrayOutputStream();

        // The stream is read to its end and left open; the caller owns closing it.
        while((bytesRead = stream.read(dataBuffer)) != -1) {
            output.write(dataBuffer, 0, bytesRead);
        }

        // Decodes as UTF-8, so multi-byte characters come back as single chars; malformed
        // byte sequences are replaced rather than raising an error.
        return output.toString("UTF-8");
    }
}
