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

        // Decodes as ISO-8859-1, which maps each byte to one char, so any bytes decode without
        // error; multi-byte UTF-8 text comes back split into several chars per character.
        return output.toString("ISO-8859-1");
    }
}
