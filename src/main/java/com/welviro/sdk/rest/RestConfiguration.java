package com.welviro.sdk.rest;

import android.net.Uri;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Configuration of the SDK's REST layer: the pinned keystore, the app's content authority for
 * change notices, the TLS pieces NovoSdk installs, the shared JSON mapper and the base URLs.
 */
public class RestConfiguration {

    /**
     * The platform server the SDK signs in against, on this machine unless set otherwise.
     */
    public static final String DEFAULT_PLATFORM_BASE_URL = "http://localhost:8480/platform";

    /**
     * The YouTube Data API's video lookup, which the videos page reads titles and lengths from.
     */
    public static final String DEFAULT_YOUTUBE_VIDEOS_URL = "https://www.googleapis.com/youtube/v3/videos";

    private final int keystoreResourceId;
    private final ObjectMapper objectMapper;
    private Uri appContentAuthority;
    private SSLSocketFactory novoSocketFactory;
    private HostnameVerifier novoHostNameVerifier;
    private String debugBaseUrl;
    private String platformBaseUrl = DEFAULT_PLATFORM_BASE_URL;
    private String youTubeVideosUrl = DEFAULT_YOUTUBE_VIDEOS_URL;

    public RestConfiguration(int keystoreResourceId) {
        this.keystoreResourceId = keystoreResourceId;
        this.objectMapper = new ObjectMapper();
        // Many list wrappers have a getter-only getItems(); answers may also carry fields the app
        // does not know.
        this.objectMapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    public int getKeystoreResourceId() {
        return this.keystoreResourceId;
    }

    public Uri getAppContentAuthority() {
        return this.appContentAuthority;
    }

    public void setAppContentAuthority(Uri appContentAuthority) {
        this.appContentAuthority = appContentAuthority;
    }

    public SSLSocketFactory getNovoSocketFactory() {
        return this.novoSocketFactory;
    }

    public void setNovoSocketFactory(SSLSocketFactory novoSocketFactory) {
        this.novoSocketFactory = novoSocketFactory;
    }

    public HostnameVerifier getNovoHostNameVerifier() {
        return this.novoHostNameVerifier;
    }

    public void setNovoHostNameVerifier(HostnameVerifier novoHostNameVerifier) {
        this.novoHostNameVerifier = novoHostNameVerifier;
    }

    public ObjectMapper getObjectMapper() {
        return this.objectMapper;
    }

    /**
     * An API base (ending in innovo/api) used instead of the account's; null when unset.
     */
    public String getDebugBaseUrl() {
        return this.debugBaseUrl;
    }

    public String getPlatformBaseUrl() {
        return this.platformBaseUrl;
    }

    public void setPlatformBaseUrl(String platformBaseUrl) {
        this.platformBaseUrl = platformBaseUrl;
    }

    public String getYouTubeVideosUrl() {
        return this.youTubeVideosUrl;
    }

    public void setYouTubeVideosUrl(String youTubeVideosUrl) {
        this.youTubeVideosUrl = youTubeVideosUrl;
    }
}
