/*
 * Registers and refreshes this device's installation record on the platform under
 * /productInstallations. registerInstallation skips simulators and users that are missing, have no
 * id, are anonymous or are reserved. It then either creates a record with a freshly generated
 * installation id, when none is stored for the app, or calls ensureInstallation.
 * ensureInstallation queries by app, user and installation id, updates the first match, or creates
 * a record when the query is empty or fails. updateDeviceToken stores a changed push token and,
 * for a logged-in user with a stored id, writes it into the matching record; the installation id
 * is kept per app id in the session store.
 */
package com.welviro.sdk;

import android.content.Context;
import android.os.Build;

import com.welviro.sdk.rest.ObjectRequest;
import com.welviro.sdk.rest.PlatformCall;
import com.welviro.sdk.rest.RestResultType;
import com.welviro.sdk.util.AppUtils;
import com.welviro.sdk.util.CollectionUtils;
import com.welviro.sdk.util.Completion;
import com.welviro.sdk.util.DebugUtils;
import com.welviro.sdk.util.JsonModel;
import com.welviro.sdk.util.StringUtils;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.codehaus.jackson.annotate.JsonProperty;

public abstract class NovoInstallation {
    /**
     * Shared across threads, hence atomic; createInstallation and ensureInstallation set it to
     * true when they start.
     */
    private static final AtomicBoolean syncInProgress = new AtomicBoolean(false);

    @JsonModel
    public static class InstallationAlias {
        public String userId;
        public String username;
    }

    /**
     * JSON body sent and received for an installation; id maps to the server's _id field and
     * becomes the path segment for updates.
     */
    @JsonModel
    public static class InstallationInfo {
        public String appId;
        public String appVersion;
        public String deviceToken;
        @JsonProperty("_id")
        public String id;
        public String installationId;
        public String model;
        public String modelDescription;
        public String name;
        public String sdkVersion;
        public String systemName;
        public String systemVersion;
        public InstallationUser user;
        public String userId;
    }

    @JsonModel
    public static class InstallationUser {
        public InstallationAlias alias;
        public String email;
        public String name;
        public int userType;
        public String username;
    }

    public static String getStoredInstallationId(String appId) {
        return NovoSdk.getSessionStore().loadInstallationId(appId);
    }

    /**
     * Fills the record from Build properties, the app version and the user profile, then POSTs it
     * with a null completion, so neither the result nor a failure reaches any caller. userProfile
     * and its getUserType() must be non-null. deviceToken stays null unless a non-empty token is
     * stored.
     */
    private static void createInstallation(Context context, NovoUser userProfile, String appId, String installationId) {
        syncInProgress.set(true);
        
        InstallationInfo installationInfo = new InstallationInfo();
        installationInfo.model = getDeviceModel();
        installationInfo.modelDescription = Build.MANUFACTURER + " - " + Build.BRAND;
        installationInfo.systemName = Build.VERSION.CODENAME;
        installationInfo.systemVersion = Build.VERSION.RELEASE;
        installationInfo.name = Build.MODEL;
        installationInfo.installationId = installationId;
        installationInfo.appId = appId;
        installationInfo.userId = userProfile.getUserId();
        installationInfo.appVersion = AppUtils.appVersion(context).name;
        installationInfo.sdkVersion = "2.2";
        installationInfo.user = new InstallationUser();
        installationInfo.user.username = userProfile.getUsername();
        installationInfo.user.email = userProfile.getEmail();
        installationInfo.user.name = userProfile.getName();
        installationInfo.user.alias = new InstallationAlias();
        installationInfo.user.userType = userProfile.getUserType().getValue();
        installationInfo.user.alias.username = userProfile.getAlias();
        installationInfo.user.alias.userId = userProfile.getIdentity();
        String deviceToken = NovoSdk.getSessionStore().getDeviceToken();
        if (!StringUtils.isNullOrEmpty(deviceToken)) {
            installationInfo.deviceToken = deviceToken;
        }

        PlatformCall.executeAsync(context, ObjectRequest.POST("/productInstallations", Void.class).setRequestObject(installationInfo), null);
    }

    /**
     * Simulators get a fixed id that is not saved, so getStoredInstallationId keeps returning null
     * for that app. Otherwise a random UUID is saved under appId before it is returned, so later
     * calls reuse the same id.
     */
    private static String generateInstallationId(String appId) {
        // Simulators get a fixed id that is not stored
        if (DebugUtils.isSimulator()) {
            return "00000000-0000-0000-000000000000";
        }
        String newInstallationId = UUID.randomUUID().toString();
        NovoSdk.getSessionStore().saveInstallationId(appId, newInstallationId);
        return newInstallationId;
    }

    /**
     * Matches records on all three of appId, userId and installationId.
     */
    private static ObjectRequest<List<InstallationInfo>> queryInstallations(String appId, String userId, String installationId) {
        return new ObjectRequest(ObjectRequest.HttpMethod.GET, "/productInstallations", RestResultType.arrayMapping(InstallationInfo.class)).addQueryParam("appId", appId).addQueryParam("userId", userId).addQueryParam("installationId", installationId);
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * Each failed guard returns without a network call or a callback. The reserved-user expression
     * is null exactly when isReservedUser() is false, so only non-reserved users go on. With no
     * stored id, the record is created directly without a query, and the return keeps
     * ensureInstallation from also running.
     */
    public static void registerInstallation(final Context context, String appId, NovoUser userProfile) {
        if (!DebugUtils.isSimulator()) {
            if (userProfile != null && !StringUtils.isNullOrEmpty(userProfile.getUserId()) && !userProfile.isAnonymousUser()) {
                if ((userProfile.isReservedUser() ? 1 : null) == null) {
                    if (getStoredInstallationId(appId) == null) {
                        createInstallation(context, userProfile, appId, generateInstallationId(appId));
                        return;
                    }
                    ensureInstallation(context, userProfile, appId);
                }
            }
        }
    }

    /**
     * The token counts as unchanged only when the stored token is non-empty and equal to the new
     * one. For example, stored null and new "abc" is a change, while stored "abc" and new "abc"
     * does nothing. The new token is saved before the login check, so it is kept even when no
     * server update happens, and later creates and updates read it from the store.
     */
    public static void updateDeviceToken(final Context context, String deviceToken, final String appId) {
        if (!DebugUtils.isSimulator()) {
            String currentToken = NovoSdk.getSessionStore().getDeviceToken();
            boolean tokenUnchanged = !StringUtils.isNullOrEmpty(currentToken) && currentToken.equals(deviceToken);
            if (!tokenUnchanged) {
                NovoSdk.getSessionStore().setDeviceToken(deviceToken);
                if (NovoUser.isLoggedIn()) {
                    final String installationId = getStoredInstallationId(appId);
                    if (!StringUtils.isNullOrEmpty(installationId)) {
                        PlatformCall.executeAsync(context, queryInstallations(appId, NovoUser.getCurrentUser().getUserId(), installationId), new Completion<List<InstallationInfo>, Exception>() {
                            @Override
                            public void onComplete(List<InstallationInfo> installations, Exception error) {
                                // A query error is only printed, and an empty result leaves the
                                // server untouched; unlike ensureInstallation, nothing is created
                                // here.
                                if (error == null) {
                                    if (CollectionUtils.hasItems(installations)) {
                                        NovoInstallation.updateInstallation(context, installations.get(0));
                                    }
                                    return;
                                }
                                error.printStackTrace();
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Overwrites the device and version fields on a record fetched from the server and PUTs it to
     * /productInstallations/{id}, keeping the server-side id and user data. name is set to the
     * model, matching what createInstallation sends. The completion is null, so the outcome is not
     * reported.
     */
    private static void updateInstallation(Context context, InstallationInfo installation) {
        installation.appVersion = AppUtils.appVersion(context).name;
        installation.systemVersion = Build.VERSION.RELEASE;
        installation.sdkVersion = "2.2";
        installation.model = Build.MODEL;
        installation.modelDescription = Build.MANUFACTURER + " - " + Build.BRAND;
        installation.name = installation.model;
        String deviceToken = NovoSdk.getSessionStore().getDeviceToken();
        if (!StringUtils.isNullOrEmpty(deviceToken)) {
            installation.deviceToken = deviceToken;
        }
        PlatformCall.executeAsync(context, ObjectRequest.PUT("/productInstallations", InstallationInfo.class).appendPathComponent(installation.id).setRequestObject(installation), null);
    }

    /**
     * Generates and saves an id when none is stored, then queries for a matching record. A failed
     * query is handled like an empty one: a new record is POSTed with that id.
     */
    public static void ensureInstallation(final Context context, final NovoUser userProfile, final String appId) {
        syncInProgress.set(true);

        String currentInstall = getStoredInstallationId(appId);
        if (currentInstall == null) {
            currentInstall = generateInstallationId(appId);
        }
        final String finalInstallationId = currentInstall;
        PlatformCall.executeAsync(context, queryInstallations(appId, userProfile.getUserId(), currentInstall), new Completion<List<InstallationInfo>, Exception>() {
            @Override
            public void onComplete(List<InstallationInfo> installations, Exception error) {
                if (error == null) {
                    if (CollectionUtils.isEmpty(installations)) {
                        NovoInstallation.createInstallation(context, userProfile, appId, finalInstallationId);
                    } else {
                        NovoInstallation.updateInstallation(context, installations.get(0));
                    }
                } else {
                    NovoInstallation.createInstallation(context, userProfile, appId, finalInstallationId);
                }
            }
        });
    }
}
