package com.belvomex.capture.types;

import com.belvomex.json.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Version number with its date and time.
 */
public final class Version implements JsonObject {

    public final int build;
    public final int day;
    public final int hour;
    public final int major;
    public final int middle;
    public final int minor;
    public final int minute;
    public final int month;
    public final int year;


    /**
     * Creates an instance with the information given.
     *
     * @param major Major version number.
     * @param middle Middle version number.
     * @param minor Minor version number.
     * @param build Build number.
     * @param year Year.
     * @param month Month.
     * @param day Day.
     * @param hour Hour.
     * @param minute Minute.
     */
    private Version(
            final int major, final int middle, final int minor, final int build,
            final int year, final int month, final int day,
            final int hour, final int minute
    ) {
        this.major = major;
        this.middle = middle;
        this.minor = minor;
        this.build = build;
        this.year = year;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.minute = minute;
    }

    /**
     * Creates an instance with the information given.
     *
     * @param major Major version number.
     * @param middle Middle version number.
     * @param minor Minor version number.
     * @param build Build number.
     * @param year Year.
     * @param month Month.
     * @param day Day.
     * @param hour Hour.
     * @param minute Minute.
     */
    public static Version create(
            final int major, final int middle, final int minor, final int build,
            final int year, final int month, final int day,
            final int hour, final int minute
    ) {
        return new Version(major, middle, minor, build, year, month, day, hour, minute);
    }

    /**
     * Parse a JSONObject into a Version instance.
     * @param json containing Version fields.
     * @return a Version instance.
     * @throws JSONException if the JSONObject does not contain a major, middle, minor, build, year, month, day, hour or minute field.
     */
    public static Version valueOf(final JSONObject json) throws JSONException {
        final int major = json.getInt("major");
        final int middle = json.getInt("middle");
        final int minor = json.getInt("minor");
        final int build = json.getInt("build");
        final int year = json.getInt("year");
        final int month = json.getInt("month");
        final int day = json.getInt("day");
        final int hour = json.getInt("hour");
        final int minute = json.getInt("minute");

        return create(
                major, middle, minor, build, year, month, day, hour, minute
        );
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final Version version = (Version) o;
        if (major != version.major) {
            return false;
        }
        if (middle != version.middle) {
            return false;
        }
        if (minor != version.minor) {
            return false;
        }
        if (build != version.build) {
            return false;
        }
        if (year != version.year) {
            return false;
        }
        if (month != version.month) {
            return false;
        }
        if (day != version.day) {
            return false;
        }
        if (hour != version.hour) {
            return false;
        }
        if (minute != version.minute) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = major;
        result = 31 * result + middle;
        result = 31 * result + minor;
        result = 31 * result + build;
        result = 31 * result + year;
        result = 31 * result + month;
        result = 31 * result + day;
        result = 31 * result + hour;
        result = 31 * result + minute;
        return result;
    }

    @Override
    public JSONObject toJsonObject() {
        try {
            final JSONObject json = new JSONObject();
            json.put("major", major);
            json.put("middle", middle);
            json.put("minor", minor);
            json.put("build", build);
            json.put("year", year);
            json.put("month", month);
            json.put("day", day);
            json.put("hour", hour);
            json.put("minute", minute);
            return json;
        } catch (final JSONException e) {
            throw rethrow(e);
        }
    }

    /**
     * Gets the version in x.y.z.b format followed by its date and time.
     *
     * @return x.y.z.b yyyy-MM-dd HH:mm.
     */
    @Override
    public String toString() {
        return String.format(
                "%d.%d.%d.%d %d-%02d-%02d %02d:%02d",
                major, middle, minor, build,
                year, month, day, hour, minute
        );
    }

    /** Rethrows a checked exception unchanged without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
