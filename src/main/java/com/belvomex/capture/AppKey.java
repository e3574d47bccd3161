/*
 * Holds three credential strings (signature, app id, developer id) as an immutable value that can
 * be compared, hashed, checked for emptiness and written out as JSON. The developer id is
 * normalized once in the constructor, so equality and hashing never see case differences in it.
 */
package com.belvomex.capture;

import com.belvomex.json.JsonObject;
import com.belvomex.utils.TextUtils;

import java.util.Locale;

import lombok.SneakyThrows;

import org.json.JSONObject;

public final class AppKey implements JsonObject {
    public AppKey(String signature, String appId, String developerId) {
        this.signature = signature;
        this.appId = appId;
        // Lowercasing with a fixed locale keeps the result independent of the device's default
        // locale; a null developerId throws here.
        this.developerId = developerId.toLowerCase(Locale.ENGLISH);
    }

    public boolean equals(Object obj) {
        boolean result = true;
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        AppKey appKey = (AppKey) obj;
        // Fields are compared in the same order that hashCode combines them, so equal keys always
        // produce equal hashes.
        if (!signature.equals(appKey.signature)) {
            result = false;
        } else if (!appId.equals(appKey.appId)) {
            result = false;
        } else if (!developerId.equals(appKey.developerId)) {
            result = false;
        }
        return result;
    }

    public String getAppId() {
        return appId;
    }

    public String getDeveloperId() {
        return developerId;
    }

    public String getSignature() {
        return signature;
    }

    public int hashCode() {
        return (((signature.hashCode() * 31) + appId.hashCode()) * 31) + developerId.hashCode();
    }

    public boolean isIncomplete() {
        return TextUtils.isEmpty(signature) || TextUtils.isEmpty(appId) || TextUtils.isEmpty(developerId);
    }

    @SneakyThrows
    public JSONObject toJsonObject() {
        JSONObject obj = new JSONObject();
        // The signature is written under the key "appkey", not "signature".
        obj.put("appkey", signature);
        obj.put("appId", appId);
        obj.put("developerId", developerId);
        return obj;
    }

    private final String appId;
    private final String developerId;
    private final String signature;

    public static final AppKey EMPTY = new AppKey("", "", "");
}
