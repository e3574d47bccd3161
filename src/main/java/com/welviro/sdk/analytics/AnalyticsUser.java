/*
 * Snapshot of the current NovoUser for analytics, holding the username, name, email, numeric user
 * type and sub-domain. currentUser copies these values at call time, so later changes to the
 * NovoUser do not reach an existing instance. The setters allow filling an instance directly.
 */
package com.welviro.sdk.analytics;

import com.welviro.sdk.NovoUser;
import com.welviro.sdk.util.JsonModel;

@JsonModel
public class AnalyticsUser {
    private String username;
    private String name;
    private String email;
    private Integer userType;
    private String subDomain;

    public static AnalyticsUser currentUser() {
        AnalyticsUser analyticsUser;
        NovoUser user = NovoUser.getCurrentUser();
        // When there is no current user, null is returned instead of an empty object, so callers
        // must check the result.
        if (user != null) {
            analyticsUser = new AnalyticsUser();
            analyticsUser.username = user.getUsername();
            analyticsUser.name = user.getName();
            analyticsUser.email = user.getEmail();
            // Only the numeric getValue result of the user type is kept, so the record holds a
            // plain Integer.
            analyticsUser.userType = user.getUserType().getValue();
            analyticsUser.subDomain = user.getSubDomain();
        }
        else
            analyticsUser = null;
        return analyticsUser;
    }

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }

    public String getSubDomain() {
        return subDomain;
    }

    public Integer getUserType() {
        return userType;
    }

    public String getUsername() {
        return username;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSubDomain(String subDomain) {
        this.subDomain = subDomain;
    }

    public void setUserType(Integer userType) {
        this.userType = userType;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
