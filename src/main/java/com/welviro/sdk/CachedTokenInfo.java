/*
 * Holds the last auth token with its subscriber id, account id, user id and license check date,
 * and moves that record in and out of the SDK session store. cache() writes this instance,
 * recallToken() reads it back, and clearToken() removes it by class.
 */
package com.welviro.sdk;

import com.welviro.sdk.util.JsonModel;
import com.welviro.sdk.util.StringUtils;

import java.util.Date;

import org.codehaus.jackson.annotate.JsonIgnore;

/**
 * Data structure containing the last authToken retrieved
 */

@JsonModel
public class CachedTokenInfo {
    private  String token;
    private String subscriberId;
    private  String accountId;

    private  Date licenseCheckDate;
    private  String cachedUserId;

    public static void clearToken() {
        NovoSdk.getSessionStore().remove(CachedTokenInfo.class);
    }

    /**
     * Never returns null: when nothing is stored, a fresh empty instance is returned, and its
     * isValidToken() is false because accountId is still null.
     */
    public static CachedTokenInfo recallToken() {
        CachedTokenInfo token = NovoSdk.getSessionStore().get(CachedTokenInfo.class);
        return (token == null) ? new CachedTokenInfo() : token;
    }

    public void cache() {
        NovoSdk.getSessionStore().put(this);
    }

    public  String getAccountId() {
        return accountId;
    }

    public String getCachedUserId() {
        return cachedUserId;
    }

    public Date getLicenseCheckDate() {
        return licenseCheckDate;
    }

    public String getSubscriberId() {
        return subscriberId;
    }

    public String getToken() {
        return token;
    }

    /**
     * Validity rests only on a non-empty accountId; the token itself is not checked. JsonIgnore
     * keeps this derived flag out of the JSON form.
     */
    @JsonIgnore
    public boolean isValidToken() {
        return !StringUtils.isNullOrEmpty(accountId);
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setCachedUserId(String cachedUserId) {
        this.cachedUserId = cachedUserId;
    }

    public void setLicenseCheckDate(Date licenseCheckDate) {
        this.licenseCheckDate = licenseCheckDate;
    }

    public void setSubscriberId(String subscriberId) {
        this.subscriberId = subscriberId;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
