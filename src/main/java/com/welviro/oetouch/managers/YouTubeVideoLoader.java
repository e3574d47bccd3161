/*
 * Turns a list of video page URLs into VideoInfo objects. It takes the id from each URL's v=
 * value, requests that video's details from the configured videos endpoint, and lets the parsed
 * details fill in the rest. The network calls block, so this runs off the main thread. URLs
 * without an id, and videos whose details are not found, are dropped, so the result can be shorter
 * than the input. Any other I/O or parsing error escapes and ends the whole call.
 */
package com.welviro.oetouch.managers;

import android.content.Context;

import com.welviro.oetouch.model.VideoInfo;
import com.welviro.oetouch.model.YouTubeVideoDetails;
import com.welviro.sdk.NovoSdk;
import com.welviro.sdk.util.CollectionUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Manager for YouTube videos
 */
public class YouTubeVideoLoader {

    /**
     * A null or empty input returns an immutable empty list.
     */
    public static List<VideoInfo> fetchVideoInfos(Context context, List<String> videoUrls) throws Exception {
        if (!CollectionUtils.hasItems(videoUrls)) {
            return Collections.emptyList();
        }
        List<VideoInfo> videos = new ArrayList<>();
        // The whole URL must match, and the id stops at the next &. For example,
        // watch?v=abc123&t=10s gives abc123.
        Pattern urlRegex = Pattern.compile(".*v=([^&]*).*");
        for (String videoUrl : videoUrls) {
            Matcher matcher = urlRegex.matcher(videoUrl);
            if (!matcher.matches()) {
                // Skip URLs without a video id
                continue;
            }
            String videoId = matcher.group(1);
            VideoInfo video = new VideoInfo();
            video.setVideoId(videoId);
            video.setVideoUrl(videoUrl);
            InputStream detailsStream = null;
            try {
                // The request asks for the snippet and contentDetails parts of the single video
                // id.
                URL jsonApi = new URL(String.format("%s?id=%s&key=%s&part=snippet,contentDetails", NovoSdk.getConfiguration().getYouTubeVideosUrl(), videoId, "YOUR_YOUTUBE_API_KEY"));
                URLConnection conn = jsonApi.openConnection();
                conn.connect();
                detailsStream = conn.getInputStream();
                YouTubeVideoDetails details = NovoSdk.getObjectMapper().readValue(detailsStream, YouTubeVideoDetails.class);
                details.fillInDetails(video);
            } catch (FileNotFoundException ex) {
                // Skip videos whose details are not found
                continue;
            } finally {
                // Runs on every path, including the skip on a missing video. Close errors are
                // ignored.
                if (detailsStream != null) {
                    try {
                        detailsStream.close();
                    } catch (IOException e) {
                        // Ignore
                    }
                }
            }
            // Reached only when the details were fetched and applied.
            videos.add(video);
        }
        return videos;
    }
}
