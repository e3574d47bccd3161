/*
 * Static helpers for loosely formatted, nullable strings: null-aware equality, blank checks,
 * lenient number parsing, zero padding, joining, pulling a phone number out of free text, and
 * building a form-encoded body. Each number parser runs isNullOrEmpty first, so null, empty and
 * whitespace-only text goes straight to the default or to null. Unparseable text is never thrown
 * back to callers of these parsers.
 */
package com.welviro.sdk.util;

import android.annotation.SuppressLint;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("unused")
public class StringUtils {
    public static boolean areEqual(String lhs, String rhs) {
        // Two nulls count as equal; a null on only one side is unequal, since equals returns false
        // for a null argument.
        return ((lhs == null) && (rhs == null)) || ((lhs != null) && lhs.equals(rhs));
    }

    @SuppressLint("DefaultLocale")
    public static boolean containsIgnoreCase(String string, String substring) {
        // Both sides are lowercased with the device's default locale (the lint warning about that
        // is suppressed above); a null on either side gives false.
        return (string != null) && (substring != null) && string.toLowerCase().contains(substring.toLowerCase());
    }

    public static String emptyIfNull(String string) {
        return (string == null) ? "" : string;
    }

    /**
     * True as soon as any argument is null, empty, or made only of whitespace; with no arguments
     * the loop never runs and the result is false.
     */
    public static boolean isNullOrEmpty(String... strings) {
        for (String string : strings) {
            if ((string == null) || (string.length() == 0))
                return true;

            //
            // Replace all whitespace before checking length again.
            //
            String removeWhitespace = string.replaceAll("\\s", "");

            if (removeWhitespace.length() == 0)
                return true;
        }
        return false;
    }

    /**
     * Means parses as an int: "-12" passes, but "1.5", " 7" with a leading space, and "3000000000"
     * (beyond int range) all fail.
     */
    public static boolean isNumeric(String string) {
        boolean ret = true;

        if ((string == null) || (string.length() == 0))
            return false;

        try {
            Integer.parseInt(string);
        } catch (NumberFormatException e) {
            ret = false;
        }

        return ret;
    }

    public static boolean notEqual(String lhs, String rhs) {
        return (lhs == null) ? rhs != null : !lhs.equals(rhs);
    }

    public static double toDouble(String string) {
        return toDouble(string, 0.0);
    }

    public static double toDouble(String string, double defaultVal) {
        // Whitespace-only text returns the default here; other text with surrounding spaces, such
        // as " 2.5 ", still parses because Double.parseDouble trims it.
        if (isNullOrEmpty(string))
            return defaultVal;

        try {
            return Double.parseDouble(string);
        } catch (NumberFormatException e) {
            return defaultVal;
        }
    }

    public static int toInt(String string) {
        return toInt(string, 0);
    }

    public static int toInt(String string, int defaultVal) {
        if (isNullOrEmpty(string))
            return defaultVal;

        try {
            return Integer.parseInt(string);
        } catch (NumberFormatException e) {
            return defaultVal;
        }
    }

    public static Integer toIntOrNull(String string) {
        if (isNullOrEmpty(string))
            return null;

        Integer ret = null;

        try {
            ret = Integer.parseInt(string);
        } catch (NumberFormatException e) {

        }

        return ret;
    }

    /**
     * Prefixes '0' until the length reaches totalLength; longer input is returned unchanged, not
     * cut, e.g. ("7", 3) gives "007" and ("1234", 3) gives "1234".
     */
    public static String padLeft(String string, int totalLength) {
        StringBuilder builder = new StringBuilder();

        for (int i = (totalLength - string.length()); i > 0; i--) {
            builder.append('0');
        }

        builder.append(string);

        return builder.toString();
    }

    public static long toLong(String string) {
        return toLong(string, 0L);
    }

    public static long toLong(String string, long defaultVal) {
        if (isNullOrEmpty(string))
            return defaultVal;

        try {
            return Long.parseLong(string);
        } catch (NumberFormatException e) {
            return defaultVal;
        }
    }

    public static Long toLongOrNull(String string) {
        if (isNullOrEmpty(string))
            return null;

        Long ret = null;

        try {
            ret = Long.parseLong(string);
        } catch (NumberFormatException e) {

        }

        return ret;
    }

    public static String firstNonEmpty(String... params) {
        String ret = null;

        if (params != null) {
            for (String param : params) {
                if (!isNullOrEmpty(param)) {
                    ret = param;
                    break;
                }
            }
        }

        return ret;
    }

    /**
     * The delimiter goes only between items, so an empty collection gives an empty string and one
     * item gives that item alone; a null element is appended as the text null.
     */
    public static String makeString(Collection<String> strings, String delimiter) {
        StringBuilder builder = new StringBuilder();

        boolean firstRun = true;
        for (String str : strings) {
            if (!firstRun) {
                builder.append(delimiter);
            } else {
                firstRun = false;
            }

            builder.append(str);
        }

        return builder.toString();
    }

    /**
     * Whitespace is stripped first, then the regex finds the first NNN-NNNN group with an optional
     * area code and leading 1 before it, rebuilt as prefix-area-local. Trace: "Call 1 (555)
     * 123-4567" cleans to "Call1(555)123-4567", groups are 1, 555 and 123-4567, output
     * 1-555-123-4567. A local part without a dash, like 5551234567, gives null.
     */
    public static String findPhoneNumber(String inputNumber) {
        String ret = null;

        if ((inputNumber != null) && (inputNumber.length() != 0)) {
            String cleaned = inputNumber.replaceAll("\\s", "");
            String regex = ".*?(?:(1-?)?\\(?(\\d{3})[-)])?(\\d{3}-\\d{4}).*";

            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(cleaned);

            if (matcher.matches()) {
                String countryPrefix = matcher.group(1);
                String areaCode = matcher.group(2);
                String localNum = matcher.group(3);

                StringBuilder builder = new StringBuilder();

                if (countryPrefix != null) {
                    builder.append(countryPrefix);

                    // A prefix captured as "1-" already carries its dash; only a bare "1" needs
                    // one added.
                    if (countryPrefix.length() == 1)
                        builder.append('-');
                }
                if (areaCode != null) {
                    builder.append(areaCode).append('-');
                }
                if (localNum != null) {
                    builder.append(localNum);
                }

                ret = builder.toString();
            }
        }

        return ret;
    }

    /**
     * Only values are URL-encoded; keys go in as they stand, and a null value is sent empty. Pair
     * order follows the map's iteration order.
     */
    public static String urlEncodedFormString(Map<String, String> parameters) {
        StringBuilder postStringBuilder = new StringBuilder();

        boolean first = true;

        for (Map.Entry<String, String> param : parameters.entrySet()) {
            if (!first) {
                postStringBuilder.append('&');
            } else {
                first = false;
            }

            postStringBuilder.append(param.getKey()).append('=');

            try {
                // URLEncoder uses form encoding, so a space becomes '+' and '&' becomes %26,
                // keeping a value from splitting into extra pairs.
                String encodedValue = URLEncoder.encode(emptyIfNull(param.getValue()), "UTF-8");

                postStringBuilder.append(encodedValue);
            } catch (UnsupportedEncodingException e) {
            }
        }

        return postStringBuilder.toString();
    }
}
