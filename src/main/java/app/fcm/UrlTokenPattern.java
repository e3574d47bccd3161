package app.fcm;

import java.util.regex.Pattern;

public class UrlTokenPattern {
    public static final int ZERO = 0;

    // The compiled pattern is not kept.
    static {
        // Compiles the pattern once as the class loads.
        Pattern.compile("[a-zA-Z0-9-_.~%]{1,900}");
    }
}
