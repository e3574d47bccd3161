/*
 * Maps a YouTube Data API videos response into public fields and nested holder classes, then
 * copies the first video's details into a VideoInfo. fillInDetails walks items[0] through snippet,
 * thumbnails and contentDetails, skipping any part that is null. It passes the ISO 8601 duration
 * to formatDuration, which sums it into seconds using fixed unit sizes and then splits that total
 * into readable calendar and clock parts.
 */
package com.welviro.oetouch.model;

import android.annotation.SuppressLint;

import com.welviro.sdk.util.JsonModel;

import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonProperty;

@JsonModel
public class YouTubeVideoDetails {

    // -- begin inner classes
    @JsonModel
    public static class ContentDetails {

        public String caption;
        public String definition;
        public String dimensions;
        public String duration;
        public boolean licensedContent;

    }

    @JsonModel
    public static class LocalizedText {

        public String title;
        public String description;

    }

    @JsonModel
    public static class PageInfo {

        public int resultsPerPage;
        public int totalResults;

    }

    @JsonModel
    public static class VideoDetails {

        public String kind;
        public String etag;
        public String id;
        public VideoSnippet snippet;
        public ContentDetails contentDetails;

    }

    @JsonModel
    public static class VideoSnippet {

        public String publishedAt;
        public String channelId;
        public String title;
        public String description;
        public VideoThumbs thumbnails;
        public String channelTitle;
        public String categoryId;
        public String liveBroadcastContent;
        public LocalizedText localized;

    }

    @JsonModel
    public static class VideoThumbs {
        /**
         * Binds the JSON key "default", which cannot be a Java field name because it is a keyword.
         */
        @JsonProperty("default")
        public VideoThumb dflt;
        public VideoThumb medium;
        public VideoThumb high;
        public VideoThumb standard;
        public VideoThumb maxres;
    }

    @JsonModel
    public static class VideoThumb {

        public String url;
        public int width;
        public int height;

    }
    // -- end inner classes

    private static final Double SECONDS_PER_MINUTE = 60.0;
    private static final Double SECONDS_PER_HOUR = SECONDS_PER_MINUTE * 60;
    private static final Double SECONDS_PER_DAY = SECONDS_PER_HOUR * 24;
    private static final Double SECONDS_PER_WEEK = SECONDS_PER_DAY * 7;
    /**
     * A month is a fixed 30 days and a year 365 days. Parsing and the breakdown both use these
     * sizes, so P1M comes back as "1 months" instead of spilling into weeks and days.
     */
    private static final Double SECONDS_PER_MONTH = SECONDS_PER_DAY * 30;
    private static final Double SECONDS_PER_YEAR = SECONDS_PER_DAY * 365;

    public String kind;
    public String etag;
    public VideoDetails[] items;
    public PageInfo pageInfo;

    // Turns an ISO 8601 duration (e.g. PT4M13S) into readable text
    @SuppressLint("DefaultLocale")
    private String formatDuration(String duration) {

        StringBuilder sb = new StringBuilder();

        // Maps each ISO 8601 designator to its seconds. M is ambiguous, so the loop looks it up as
        // MO before the T separator and as MI after it.
        Map<String, Double> m = new HashMap<>();
        m.put("Y", SECONDS_PER_YEAR);
        m.put("MO", SECONDS_PER_MONTH);
        m.put("W", SECONDS_PER_WEEK);
        m.put("D", SECONDS_PER_DAY);
        m.put("H", SECONDS_PER_HOUR);
        m.put("MI", SECONDS_PER_MINUTE);
        m.put("S", 1.0);

        char[] chars = duration.toCharArray();
        double s = 0.0;

        boolean foundT = false;
        // Digits collect in sb until a designator letter arrives; that letter multiplies the
        // collected number by its unit's seconds and adds the product to s. For example, PT1H2M5S
        // gives 3600 + 120 + 5 = 3725.
        for (char c : chars) {
            if (c == 'P') {
                foundT = false;
            } else if (c == 'T') {
                foundT = true;
            } else if (Character.isDigit(c)) {
                sb.append(c);
            } else {
                String key;
                if (c == 'M') {
                    if (foundT) {
                        key = "MI";
                    } else {
                        key = "MO";
                    }
                } else {
                    key = Character.toString(c);
                }
                Double seconds = m.get(key);
                // A letter missing from the map counts as zero seconds, so its number is parsed
                // and then dropped.
                seconds = (seconds == null) ? 0 : seconds;
                // A designator with no digits before it leaves sb empty, and Double.parseDouble
                // then throws NumberFormatException.
                double l = Double.parseDouble(sb.toString());
                s += l * seconds;
                sb.delete(0, sb.length());
            }
        }

        // Splits the total from the largest unit down, each step passing its remainder on; for
        // example, 3725 seconds gives h=1, min=2 and sec=5.
        int y = (int) (s / SECONDS_PER_YEAR);
        s = s % SECONDS_PER_YEAR;

        int mon = (int) (s / SECONDS_PER_MONTH);
        s = s % SECONDS_PER_MONTH;

        int w = (int) (s / SECONDS_PER_WEEK);
        s = s % SECONDS_PER_WEEK;

        int d = (int) (s / SECONDS_PER_DAY);
        s = s % SECONDS_PER_DAY;

        int h = (int) (s / SECONDS_PER_HOUR);
        s = s % SECONDS_PER_HOUR;

        int min = (int) (s / SECONDS_PER_MINUTE);
        int sec = (int) (s % SECONDS_PER_MINUTE);

        // Discards any trailing digits that had no designator after them, then reuses sb for the
        // output text.
        sb.delete(0, sb.length());

        if (y > 0) {
            sb.append(y).append(" years");
        }

        if (mon > 0) {
            sb.append(' ').append(mon).append(" months");
        }

        if (w > 0) {
            sb.append(' ').append(w).append(" weeks");
        }

        if (d > 0) {
            sb.append(' ').append(d).append(" days");
        }

        // Only the largest nonzero time part picks the label: 3725 seconds prints "1:02:05 hours",
        // 253 prints "4:13 minutes" and 30 prints "30 seconds". A zero total adds nothing, so P0D
        // returns an empty string.
        if (h > 0) {
            sb.append(' ').append(h).append(':').append(String.format("%02d", min)).append(':').append(String.format("%02d", sec)).append(" hours");
        } else if (min > 0) {
            sb.append(' ').append(min).append(':').append(String.format("%02d", sec)).append(" minutes");
        } else if (sec > 0) {
            sb.append(' ').append(sec).append(" seconds");
        }

        return sb.toString().trim();
    }

    /**
     * Uses only items[0] and leaves info unchanged when items is null or empty. Each nested object
     * is checked for null before use, and only the "default" thumbnail size is taken.
     */
    public void fillInDetails(VideoInfo info) {
        if (items != null && items.length > 0) {
            VideoDetails det = items[0];
            info.setVideoId(det.id);
            if (det.snippet != null) {
                info.setTitle(det.snippet.title);
                info.setDescription(det.snippet.description);
                if (det.snippet.thumbnails != null) {
                    if (det.snippet.thumbnails.dflt != null) {
                        info.setThumbnailUrl(det.snippet.thumbnails.dflt.url);
                    }
                }
            }

            if (det.contentDetails != null) {
                if (det.contentDetails.duration != null) {
                    // Set only when a duration is present, so any earlier videoLength on info is
                    // kept otherwise.
                    info.setVideoLength(formatDuration(det.contentDetails.duration));
                }
            }
        }
    }

}
