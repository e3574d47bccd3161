package com.welviro.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.welviro.sdk.tasks.NovoTask;
import com.welviro.sdk.tasks.NovoTaskResult;
import com.welviro.sdk.ui.LoginActivity;
import com.welviro.sdk.util.Completion;
import com.welviro.sdk.util.StringUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class NovoSession {
    public interface SessionListener {
        void onSessionChanged(NovoSession session, SessionState state, Exception error);
    }

    /**
     * Both values are passed to SessionToken.requestSessionToken whenever a new session token is
     * requested.
     */
    private static final String KEY = "YOUR_CLIENT_KEY";
    private static final String SECRET = "YOUR_CLIENT_SECRET";

    private String appId;
    private Context context;
    private SessionListener listener;
    private NovoSessionOptions options;
    private NovoAccount account;
    private String sessionToken;
    private Date lastInstallTime;
    private String rememberedUserId;
    private Date tokenExpiry;
    private Date licenseCheckDate;
    /**
     * Guards refreshToken so only one token request is in flight at a time; it is cleared when the
     * request completes or when headers are updated directly.
     */
    private AtomicBoolean refreshing;
    private SessionState state;

    private static NovoSession instance;

    /**
     * Picks up the logged-in user's token and any cached account, license-check date and
     * remembered user ID, so a restart can resume without a new login.
     */
    private NovoSession(Context context, String appId, NovoSessionOptions options) {
        if (StringUtils.isNullOrEmpty(appId))
            throw new IllegalStateException("Application ID is required!");
        this.appId = appId;
        this.context = context;
        this.options = options;
        refreshing = new AtomicBoolean(false);
        state = SessionState.Created;
        if (NovoUser.isLoggedIn()) {
            NovoUser user = NovoUser.getCurrentUser();
            SessionToken token = user.getCurrentSessionToken();
            sessionToken = token.getAccessToken();
            tokenExpiry = token.getExpiresOn();
        }
        CachedTokenInfo cti = CachedTokenInfo.recallToken();
        // The account and cached user ID are restored only from a valid cached token; otherwise
        // they stay null and fetchAccount looks the account up by domain.
        if (cti.isValidToken()) {
            account = NovoAccount.getCurrentAccount();
            licenseCheckDate = cti.getLicenseCheckDate();
            rememberedUserId = cti.getCachedUserId();
        }
    }

    /*
     * Fetch the account information based on the account ID we have cached, or the domain,
     * if we don't have an account cached.
     */

    private void fetchAccount(Completion<NovoAccount,Exception> completion) {
        if (account == null) {
            // A non-empty subdomain on the current user overrides the configured domain.
            String domain = options.getDomain(), subDomain = NovoUser.getCurrentUser().getSubDomain();
            if (!StringUtils.isNullOrEmpty(subDomain))
                domain = subDomain;
            NovoAccount.fetchAccountOrDefault(context, null, domain, completion);
        }
        else
            NovoAccount.fetchAccountOrDefault(context, account.getAccountId(), null, completion);
    }

    /**
     * Returns the current {@link NovoSession} object instance
     */

    public synchronized static NovoSession getInstance() {
        return instance;
    }

    /**
     * Determines whether the {@link NovoSession} has already been initialized. This method will
     * always return true once {@link #initialize(Context, String, NovoSessionOptions, com.welviro.sdk.NovoSession.SessionListener)}
     * has been called once.
     */

    public static boolean isInitialized() {
        return instance != null;
    }

    /*
     * Notify the session listener, if any, of the current session state.
     */

    private void notifyListener(Exception error) {
        if (listener != null)
            listener.onSessionChanged(this, state, error);
    }

    /*
    * Save the date and time of our last installation registration time so we don't do it any
    * more than once a day.
    */

    private void registerInstallation() {
        lastInstallTime = new Date();
        NovoInstallation.registerInstallation(context, appId, NovoUser.getCurrentUser());
    }

    /*
    * Return true if the user's license was checked within the last day. Otherwise start a
    * subscription check and return false.
    */

    private boolean isLicenseCheckFresh() {
        Calendar cal = Calendar.getInstance(); // today's date
        boolean result = false;
        if (licenseCheckDate != null) {
            long diff = cal.getTime().getTime() - licenseCheckDate.getTime();
            // 24 * 60 * 60 * 1000 = 86,400,000 ms, so a check done 23 hours ago is fresh and one
            // done 25 hours ago is not.
            result = diff < (24 * 60 * 60 * 1000);
        }
        // A stale or missing check starts an asynchronous subscription check but still returns
        // false for this call.
        if (!result)
            checkSubscription();

        return result;
    }

    /*
    * Open or reopen the session. If a user is logged in, the account is fetched and the token
    * refreshed. Otherwise, if recall is set, the login screen is shown, along with initError
    * when one is given.
    */

    private void openSession(boolean recall, final String initError, SessionListener listener) {
        this.listener = listener;
        if (NovoUser.isLoggedIn()) {
            // Set before the account fetch so that refreshToken's callback keeps this open state
            // instead of replacing it with Open.
            state = SessionState.OpenRecalled;
            fetchAccount(new Completion<NovoAccount, Exception>() {
                @Override
                public void onComplete(NovoAccount value, Exception error) {
                    if (value != null) {
                        account = value;
                        // When refreshToken returns false, its own callback notifies the listener,
                        // so the listener is notified only once.
                        if (refreshToken(sessionToken, tokenExpiry))
                            notifyListener(error);
                    }
                    else {
                        state = SessionState.OpenDisconnected;
                        notifyListener(error);
                    }
                }
            });
            // Installation registration runs 5 seconds later, independent of whether the account
            // fetch succeeds.
            NovoSdk.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    registerInstallation();
                }
            }, 5000);
        }
        // activate if not open
        else if (recall && context != null) {
            Intent intent = new Intent(context, LoginActivity.class);
            intent.putExtra("com.welviro.sdk.APPID", appId);
            intent.putExtra("com.welviro.sdk.SESSION_OPTS", options);
            // LoginHandler writes no state to the parcel; on completion it reaches the session
            // through getInstance().
            intent.putExtra("com.welviro.sdk.LOGIN_COMPLETION", new LoginHandler());
            if (options.rememberMe())
                intent.putExtra("com.welviro.sdk.REM_ME", rememberedUserId);
            if (!StringUtils.isNullOrEmpty(initError))
                intent.putExtra("com.welviro.sdk.INIT_ERR", initError);
            context.startActivity(intent);
        }
    }

    /*
    * Initialize the NovoSession object, creating it on first use. If the session is already
    * open, the listener is notified right away; otherwise the session is opened.
    */

    public static void initialize(Context context, String appId, NovoSessionOptions options, SessionListener listener) {
        // Only creation is synchronized. Later calls overwrite context, listener and options on
        // the existing instance but keep its appId.
        synchronized (NovoSession.class) {
            if (instance == null)
                instance = new NovoSession(context, appId, options);
        }
        instance.context = context;
        instance.listener = listener;
        instance.options = options;
        if (instance.state.isOpen())
            instance.notifyListener(null);
        else
            instance.open(true, listener);
    }

    /*
    * Save the current state of the license check in the cached token, so it can be recalled
    * when the app restarts.
    */

    private void cacheSession() {
        CachedTokenInfo cti = CachedTokenInfo.recallToken();
        // Each successful subscription check resets the license-check date to now.
        licenseCheckDate = Calendar.getInstance().getTime();
        if (account != null) {
            account.cache();
            cti.setAccountId(account.getAccountId());
        }
        NovoUser user = NovoUser.getCurrentUser();
        if (!StringUtils.isNullOrEmpty(user.getSubscriberId()))
            cti.setSubscriberId(user.getSubscriberId());
        // Anonymous users are never remembered. API users are remembered by alias, others by
        // username.
        if (options.rememberMe() && !user.isAnonymousUser()) {
            if (user.isApiUser())
                rememberedUserId = user.getAlias();
            else
                rememberedUserId = user.getUsername();
            cti.setCachedUserId(rememberedUserId);
        }
        cti.setLicenseCheckDate(licenseCheckDate);
        cti.cache();
    }

    /*
    * When we have obtained a new session token, store the access token an associated information
    * locally, as well as in the current NovoUser object.
    */

    private void storeToken(SessionToken token) {
        sessionToken = token.getAccessToken();
        tokenExpiry = token.getExpiresOn();
        NovoUser.cacheUserAndToken(NovoUser.getCurrentUser(), token);
    }

    /*
    * Set the request headers used in communication with the NOVO API servers on the current
    * account.
    */

    private void updateHttpHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        // If no token has been obtained, the header holds the literal "Bearer null".
        headers.put("Authorization", String.format("Bearer %s", sessionToken));
        headers.put("Accept-Language", Locale.getDefault().toString());
        headers.put("INNOVO-APPLICATION-ID", appId);
        headers.put("INNOVO-DEVICE-ID", NovoInstallation.getStoredInstallationId(appId));
        headers.put("INNOVO-USER-TYPE", NovoUser.getCurrentUser().getUserClassification());
        headers.put("INNOVO-BUNDLE-ID", context.getPackageName());
        getAccount().setHttpHeaders(headers);
    }

    /*
    * Number of whole days from now until the given date, or 0 if there is no date.
    */

    private long daysUntil(Date date) {
        if (date == null)
            return 0L;
        Calendar start = Calendar.getInstance(); //today
        long diff = date.getTime() - start.getTimeInMillis(); // difference in milliseconds
        // Integer division truncates, so 23 hours left gives 0, which refreshToken treats as
        // expired.
        return diff / (24 * 60 * 60 * 1000);
    }

    /*
    * Refresh the session token if it is missing or expired and an account is loaded. Returns
    * true if the headers were updated right away, false if a refresh was started or one is
    * already running.
    */

    private boolean refreshToken(String token, Date expires) {
        // getAndSet claims the flag atomically; a concurrent caller gets false without starting a
        // second request.
        if (refreshing.getAndSet(true))
            return false;
        boolean result = true;
        long delta = daysUntil(expires);
        // && binds tighter than ||, so with no account no token is requested whatever the token
        // state.
        if (!StringUtils.isNullOrEmpty(token) && delta > 0L || account == null) {
            if (account != null)
                updateHttpHeaders();
            refreshing.set(false);
        }
        else {
            NovoUser user = NovoUser.getCurrentUser();
            String userId = null;
            if (user != null)
                userId = user.getAlias();
            SessionToken.requestSessionToken(context, account, KEY, SECRET, userId, new Completion<SessionToken, Exception>() {
                @Override
                public void onComplete(SessionToken value, Exception error) {
                    if (value != null) {
                        storeToken(value);
                        updateHttpHeaders();
                        // An existing open state such as OpenRecalled or OpenActivated is kept;
                        // only non-open states become Open.
                        if (!state.isOpen())
                            state = SessionState.Open;
                        notifyListener(null);
                    }
                    else {
                        state = SessionState.OpenDisconnected;
                        notifyListener(error);
                    }
                    refreshing.set(false);
                }
            });
            result = false;
        }
        return result;
    }

    /*
    * Check the status of the user's subscription when a network is available. A failed check
    * logs the user out and shows the login screen with the error; a successful one caches the
    * session.
    */

    private void checkSubscription() {
        if (NovoSubscription.isNetworkAvailable(context)) {
            NovoTask nvt = NovoSubscription.createLicenseCheckTask(NovoUser.getCurrentUser(), appId);
            nvt.execute(context, new NovoTask.OnTaskCompleteListener() {
                @Override
                public void onTaskComplete(NovoTask task, NovoTaskResult result) {
                    if (result.failed())
                        reopenWithError(result.getError().getMessage());
                    else
                        cacheSession();
                }
            });
        }
    }

    /**
     * Get the application ID associated with this NOVO app, as set by the {@link #initialize(Context, String, NovoSessionOptions, com.welviro.sdk.NovoSession.SessionListener)}
     * method
     */

    public String getAppId() {
        return appId;
    }

    /**
     * Open or re-open a session. If a user is already logged in, the account is loaded and the session listener is
     * notified of the outcome. Otherwise, if force is set, the user is prompted to log into their NOVO account.
     * @param force True if the user should be prompted to log in when no user is logged in
     * @param listener The session listener, used to notify the system of account-related events such as log in and access
     *                 key renewal requirements.
     */

    public void open(boolean force, SessionListener listener) {
        openSession(force, null, listener);
    }

    /**
     * Determine if the session is valid. For a logged-in user with an open session, requires that the token is
     * current and the last license check is recent.
     */

    public boolean isSessionValid() {
        boolean result = true;
        if (NovoUser.isLoggedIn() && state.isOpen()) {
            // Both checks must pass; isLicenseCheckFresh is not called, and no subscription check
            // starts, when refreshToken returns false.
            result = refreshToken(sessionToken, tokenExpiry) && isLicenseCheckFresh();
            Date now = new Date();
            // With no recorded install time the delta is Long.MAX_VALUE, which forces a
            // registration.
            long delta = lastInstallTime != null ? now.getTime() - lastInstallTime.getTime() : Long.MAX_VALUE;
            if (delta >= 24 * 60 * 60 * 1000)
                registerInstallation();
        }
        return result;
    }

    /**
     * Tell NOVO about the device's installation token
     */

    public void trackInstall(Context context, String token) {
        NovoInstallation.updateDeviceToken(context, token, appId);
    }

    /**
     * Reset the current session, logging out the current user
     */

    public void clearSession() {
        NovoUser.logOut();
        sessionToken = null;
        licenseCheckDate = null;
        CachedTokenInfo.clearToken();
        // Closed has no 0x200 bit, so a later initialize call opens the session again instead of
        // only notifying the listener.
        state = SessionState.Closed;
    }

    /**
     * Re-open the account. This method should be called when the current user's license has expired. It will cause
     * the session to be cleared of the current user's account information and for a different user to be re-prompted
     * to log in.
     */

    public void reopen() {
        reopenWithError(null);
    }

    /**
     * Clears the session and shows the login screen; a null or empty error is not passed on.
     */
    public void reopenWithError(String error) {
        clearSession();
        openSession(true, error, listener);
    }

    /**
     * Return the currently loaded {@link NovoAccount} object.
     */

    public NovoAccount getAccount() {
        return account;
    }

    /*
    * Handler for login completion. If we were successful, then set the session state, load the account
    * details, and then refresh the token before notifying the listener.
    */

    private static class LoginHandler implements LoginActivity.LoginCompletion {
        @Override
        public void onLoginCompleted(final LoginActivity activity, NovoUser user, boolean remember, final Exception error) {
            final NovoSession session = getInstance();
            if (error != null || user == null) {
                session.state = SessionState.ClosedLoginFailed;
                if (session.listener != null)
                    session.listener.onSessionChanged(session, session.state, error);
            }
            else {
                // Open only for a non-remembered login that already has a license-check date;
                // every other successful login is OpenActivated.
                session.state = !remember && session.licenseCheckDate != null ? SessionState.Open : SessionState.OpenActivated;
                if (NovoUser.isLoggedIn()) {
                    SessionToken token = NovoUser.getCurrentUser().getCurrentSessionToken();
                    session.sessionToken = token.getAccessToken();
                    session.tokenExpiry = token.getExpiresOn();
                }
                // Clearing the account makes fetchAccount look it up by domain or subdomain
                // instead of the previous user's account ID.
                session.account = null;
                session.fetchAccount(new Completion<NovoAccount, Exception>() {
                    @Override
                    public void onComplete(NovoAccount value, Exception error) {
                        // The login screen is dismissed before the outcome is known, on success
                        // and failure alike.
                        activity.dismissAndFinish();
                        if (value != null) {
                            session.account = value;
                            session.cacheSession();
                            if (session.refreshToken(session.sessionToken, session.tokenExpiry))
                                session.notifyListener(error);
                        }
                        else {
                            session.state = SessionState.OpenDisconnected;
                            session.notifyListener(error);
                        }
                    }
                });
                session.registerInstallation();
            }
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }

        public static final Parcelable.Creator<LoginHandler> CREATOR =
                new Parcelable.Creator<LoginHandler>() {
                    @Override
                    public LoginHandler createFromParcel(Parcel in) {
                        return new LoginHandler();
                    }

                    @Override
                    public LoginHandler[] newArray(int size) {
                        // Always returns an empty array, whatever size is asked for.
                        return new LoginHandler[0];
                    }
                };
    }
}
