/*
 * Debug helpers: an emulator guess based on the build fingerprint, and pretty-printing any object
 * as JSON to standard output.
 */
package com.welviro.sdk.util;

import android.annotation.SuppressLint;
import android.os.Build;

import java.text.SimpleDateFormat;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializationConfig;

public abstract class DebugUtils {
    public static boolean isSimulator() {
        // True when Build.FINGERPRINT contains "generic" in any letter case.
        return StringUtils.containsIgnoreCase(Build.FINGERPRINT, "generic");
    }

    @SuppressLint("SimpleDateFormat")
    public static void dumpJson(Object o) {
        try {
            final JsonFactory factory = new JsonFactory();
            // With AUTO_CLOSE_TARGET off, writing does not close System.out. Output is indented
            // and dates are written as MM/dd/yyyy.
            factory.configure(JsonGenerator.Feature.AUTO_CLOSE_TARGET, false);
            final ObjectMapper mapper = new ObjectMapper(factory);
            mapper.configure(SerializationConfig.Feature.INDENT_OUTPUT, true);
            mapper.setDateFormat(new SimpleDateFormat("MM/dd/yyyy"));
            mapper.writeValue(System.out, o);
        } catch (Exception e) {
            // Serialization errors are printed rather than thrown, so a failed dump never reaches
            // the caller.
            e.printStackTrace();
        }
    }
}
