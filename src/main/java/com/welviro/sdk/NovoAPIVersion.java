/*
 * JSON model holding an API version string and a build number, read and written through plain
 * getters and setters.
 */
package com.welviro.sdk;

import com.welviro.sdk.util.JsonModel;

@JsonModel
public class NovoAPIVersion {
    private String buildNumber;
    private String version;

    public String getBuildNumber() {
        return this.buildNumber;
    }

    public String getVersion() {
        return this.version;
    }

    public void setBuildNumber(String s) {
        this.buildNumber = s;
    }

    public void setVersion(String s) {
        this.version = s;
    }
}
