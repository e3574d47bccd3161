/*
 * Keeps the signed-in user's session in static state: the loaded User, the chosen ship-to customer
 * id, the last interaction time and the row id of a stored settings record. startLogin creates
 * that state. startLogin, reloginAs and startLoginWithShipTo each call the listener's onStart and
 * then run LoginTask in the background. LoginTask loads or creates the settings row, checks
 * employee authorizations, picks a ship-to, fetches the user, and clears or syncs the shared cart.
 * Its result goes to a weakly held listener and starts the session timer. Logout blanks the stored
 * ship-to and time, clears the cart, replaces the state and reopens the SDK session with an
 * optional message.
 */
package com.welviro.oetouch.managers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import app.data.AuthorizationLoader;
import app.data.SessionTimer;
import app.util.LogTags;
import app.util.NumberFormats;

import com.welviro.oetouch.model.Customer;
import com.welviro.oetouch.model.User;
import com.welviro.oetouch.model.UserAuthorizations;
import com.welviro.oetouch.provider.ProviderContract.SessionSettings;
import com.welviro.sdk.NovoApplication;
import com.welviro.sdk.NovoSession;
import com.welviro.sdk.NovoUser;
import com.welviro.sdk.rest.NovoRestCall;
import com.welviro.sdk.rest.ObjectRequest;
import com.welviro.sdk.util.CollectionUtils;
import com.welviro.sdk.util.StringUtils;
import com.inlinelectric.oetouch.R;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class UserSessionManager {
    /**
     * Column order matches the cursor indexes 0, 1 and 2 read in loadSessionRecord.
     */
    private interface SessionProjection {
        String[] columns = { "_id", "sel_shipto", "last_interaction" };
    }

    /**
     * NewLogin clears the local cart and stamps a fresh interaction time. ShipToChange syncs the
     * cart and clears address overrides. RecalledSession keeps the stored interaction time.
     */
    public enum LoginMode {
        NewLogin,
        RecalledSession,
        ShipToChange
    }

    /**
     * A rowId of -1 means no settings row has been loaded yet. lastAuthCheck starts at 0, so the
     * first refreshAuthorizations call always runs a check.
     */
    private static class SessionState {
        public long rowId = -1;
        public User user;
        public String shipToId;
        public long lastInteraction;
        public long lastAuthCheck;
    }

    /**
     * Called from onPostExecute on the main thread. onError runs on every outcome and gets null
     * when there is no error.
     */
    public interface SessionListener {
        void onStart();
        void onError(Exception error);
        void onLoginSuccess(LoginMode mode);
        void onNoShipTo();
        void onShipTosAvailable(List<Customer> shipTos);
    }

    private static final String tag = LogTags.makeLogTag("UserSessionManager");

    /**
     * Held weakly so the manager does not keep the listener alive. Once it is collected, callbacks
     * are skipped.
     */
    private static WeakReference<SessionListener> listener;
    private static SessionState session;

    /**
     * Customers never count as having authorized buyers. Employees need a loaded user with a
     * non-empty buyer list.
     */
    public static boolean hasAuthorizedBuyers() {
        if (isCustomer()) {
            return false;
        }
        User user = getUser();
        if (user != null && CollectionUtils.hasItems(user.getAuthorizedBuyers())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * With no current user this returns true, so before sign-in LoginTask takes the customer path
     * and skips the authorization check.
     */
    public static boolean isCustomer() {
        NovoUser user = NovoUser.getCurrentUser();
        return (user == null || user.getUserType() == NovoUser.UserType.Customer);
    }

    public static boolean isCreditAllowed() {
        User user = getUser();
        return (user != null && user.getCreditsAllowed());
    }

    private static SessionListener getListener() {
        return (listener != null ? listener.get() : null);
    }

    /**
     * Records when authorizations were last loaded. refreshAuthorizations uses that time for its
     * one-day throttle.
     */
    private static UserAuthorizations fetchAuthorizations(Context context) {
        UserAuthorizations authorizations = AuthorizationLoader.loadAuthorizations(context);
        if (session != null) {
            session.lastAuthCheck = (new Date()).getTime();
        }
        return authorizations;
    }

    public static synchronized User getUser() {
        return (session != null ? session.user : null);
    }

    /**
     * Finds the stored id in the user's ship-to list. Returns null when nothing is selected, no
     * user is loaded, or the id is not in the list, for example a persisted id the user has since
     * lost.
     */
    public static synchronized Customer getSelectedShipTo() {
        if (session == null || StringUtils.isNullOrEmpty(session.shipToId)) {
            return null;
        }
        List<Customer> shipTos = (session.user != null ? session.user.getShipTos() : null);
        if (CollectionUtils.hasItems(shipTos)) {
            for (Customer cust : shipTos) {
                if (cust.getCustomerId().equals(session.shipToId)) {
                    return cust;
                }
            }
            return null;
        } else {
            return null;
        }
    }

    public static synchronized String getShipToId() {
        return (session != null ? session.shipToId : null);
    }

    /**
     * With no SDK session this reports online. Otherwise it is offline whenever no user is logged
     * in.
     */
    public static boolean isOffline() {
        NovoSession sessionObj = NovoSession.getInstance();
        if (sessionObj == null) {
            return false;
        }
        return !NovoUser.isLoggedIn();
    }

    public static boolean isPriceChangeAllowed() {
        User user = getUser();
        return (user != null && user.getPriceChangeAllowed());
    }

    /**
     * Starts a new login or recalls the saved session.
     * @param context Context to use
     * @param sessionListener Listener to notify
     * @param resume <code>true</code> if resuming an existing session
     */
    public static void startLogin(Context context, SessionListener sessionListener, boolean resume) {
        // A fresh SessionState drops the previous user and rowId, so the next login re-reads the
        // settings row and fetches the user again.
        listener = new WeakReference<>(sessionListener);
        session = new SessionState();
        if (sessionListener != null) {
            sessionListener.onStart();
        }
        LoginMode mode = (resume ? LoginMode.RecalledSession : LoginMode.NewLogin);
        LoginTask task = new LoginTask();
        task.setMode(mode);
        // A resumed session passes false, and fetchUser then adds the no.msg parameter to the user
        // request.
        task.setFetchUserData(!resume);
        task.execute(context.getApplicationContext());
    }

    public static void logout(Context context) {
        logoutWithMessage(context, null);
    }

    /**
     * Does nothing without a session. The message, null for a plain logout, is passed on to
     * reopenWithError.
     */
    public static synchronized void logoutWithMessage(Context context, String message) {
        if (session == null) {
            return;
        }
        SessionListener sessionListener = getListener();
        if (sessionListener != null) {
            sessionListener.onStart();
        }
        (new LogoutTask(message)).execute(context.getApplicationContext());
    }

    public static synchronized void refreshAuthorizations(Context context) {
        if (session == null) {
            return;
        }
        Date now = new Date();
        // 24 * 60 * 60 * 1000 = 86,400,000 ms, so a check runs only when more than a day has
        // passed since the last one.
        long minDelayInMS = (1 * 24 * 60 * 60 * 1000);
        if (((now.getTime() - session.lastAuthCheck) > minDelayInMS)) {
            (new AuthorizationCheckTask()).execute(context);
        }
    }

    /**
     * Sets the in-memory time at once and writes it to the settings row on a background thread.
     */
    public static void updateLastInteraction(Context context, final long time) {
        if (session == null) {
            return;
        }
        session.lastInteraction = time;

        (new AsyncTask<Context,Void,Void>() {
            @Override
            protected Void doInBackground(Context... params) {
                saveSession(params[0]);
                return null;
            }
        }).execute(context.getApplicationContext());
    }

    public static void reloginAs(Context context, String loginMember) {
        // fetchUser returns early when a user is already loaded, so clearing it forces a new
        // request. loginMember is selected as the ship-to before that fetch.
        session.user = null;
        SessionListener sessionListener = getListener();
        if (sessionListener != null) {
            sessionListener.onStart();
        }
        LoginTask task = new LoginTask();
        task.setShipToId(loginMember);
        task.setMode(LoginMode.NewLogin);
        task.setFetchUserData(false);
        task.execute(context.getApplicationContext());
    }

    /**
     * Because the cart branches in doInBackground are exclusive, newLogin clears the local cart
     * and skips the sync. ShipToChange syncs the cart and then clears address overrides.
     */
    public static void startLoginWithShipTo(Context context, String memberId, boolean newLogin) {
        SessionListener sessionListener = getListener();
        if (sessionListener != null) {
            sessionListener.onStart();
        }
        LoginMode mode = (newLogin ? LoginMode.NewLogin : LoginMode.ShipToChange);
        LoginTask task = new LoginTask();
        task.setShipToId(memberId);
        task.setMode(mode);
        task.setFetchUserData(false);
        task.setSyncData(true);
        task.execute(context.getApplicationContext());
    }

    /**
     * Writes the ship-to and the interaction time to the row whose id loadSessionRecord stored.
     */
    private static void saveSession(Context context) {
        ContentResolver cr = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("sel_shipto", session.shipToId);
        values.put("last_interaction", session.lastInteraction);
        String[] args = { Long.toString(session.rowId) };
        cr.update(SessionSettings.contentUri, values, "_id = ?", args);
    }

    /**
     * Only customers take their selected ship-to's branch as the default ship branch. Employees
     * keep theirs.
     */
    private static void applyDefaultShipBranch() {
        if (!isCustomer()) {
            return;
        }
        Customer shipTo = getSelectedShipTo();
        if (shipTo != null && !StringUtils.isNullOrEmpty(shipTo.getShipBranch())) {
            session.user.updateDefaultShipBranch(shipTo.getShipBranch());
        }
    }

    /**
     * The id must be set before applyDefaultShipBranch, because getSelectedShipTo reads it.
     */
    private static void selectShipTo(Context context, String shipToId) {
        session.shipToId = shipToId;
        saveSession(context);
        applyDefaultShipBranch();
    }

    /**
     * The setters must be called before execute. error, noShipToSelected, multipleShipTos and
     * authorizations are filled in on the background thread and read in onPostExecute.
     */
    private static class LoginTask extends AsyncTask<Context,Void,Context> {
        private LoginMode mode;
        private boolean fetchUserData;
        private boolean syncData;
        private String shipToId;
        private Exception error;
        private boolean noShipToSelected;
        private boolean multipleShipTos;
        private UserAuthorizations authorizations;

        /**
         * Runs once per SessionState. Only the first row is used. If there is none, a row is
         * inserted with an empty ship-to and time 0.
         */
        private void loadSessionRecord(Context context) {
            if (session.rowId >= 0) {
                return;
            }
            ContentResolver cr = context.getContentResolver();
            Uri uri = SessionSettings.contentUri;
            String[] projection = SessionProjection.columns;
            Cursor cur = cr.query(uri, projection, null, null, null);
            if (cur.moveToNext()) {
                session.rowId = cur.getLong(0);
                session.shipToId = cur.getString(1);
                session.lastInteraction = cur.getLong(2);
            } else {
                ContentValues values = new ContentValues();
                values.put("sel_shipto", "");
                values.put("last_interaction", 0L);
                uri = cr.insert(uri, values);
                session.rowId = SessionSettings.getIdFromUri(uri);
                session.lastInteraction = 0L;
            }
            cur.close();
        }

        /**
         * Employees query the user for the current ship-to through the cn parameter. The
         * isMainLogin flag comes from fetchUserData.
         */
        private void fetchUser(boolean isMainLogin, Context context) {
            if (session.user != null) {
                return;
            }
            ObjectRequest request = ObjectRequest.GET("/commerce/users", User.class);
            if (!isCustomer()) {
                request.addQueryParam("cn", session.shipToId);
            }
            if (!isMainLogin) {
                request.addQueryParam("no.msg", "1");
            }
            NovoRestCall.Response<User> response = (new NovoRestCall<User>(request)).execute(context);
            session.user = response.result;
            // Clamps the price digits to at most 3. A value of 2 stays 2, 5 becomes 3, 0 becomes
            // 3, and no user gives 3.
            final int DEFAULT_DIGITS = 3;
            int digits = ((session != null && session.user != null)
                    ? session.user.getPricingDigits()
                    : DEFAULT_DIGITS);
            if (digits == 0 || digits > DEFAULT_DIGITS) {
                digits = DEFAULT_DIGITS;
            }
            NumberFormats.setDecimalDigits(digits);
            // The error is stored after the digits are set, so a failed fetch still resets the
            // number formats to the default.
            this.error = response.error;
        }

        private void selectDefaultShipTo(Context context) {
            // A ship-to that is already chosen is kept, and only its ship branch is applied.
            if (!StringUtils.isNullOrEmpty(new String[] { session.shipToId })) {
                applyDefaultShipBranch();
                return;
            }
            Resources res = context.getResources();
            int idx = session.user.getDefaultShipToIndex();
            List<Customer> shipTos = session.user.getShipTos();
            if (shipTos == null) {
                shipTos = Collections.emptyList();
            }
            // When the default index is out of range: no ship-tos sets an error, more than one
            // leaves the choice to the listener, and exactly one picks index 0.
            if (!(idx >= 0 && idx < shipTos.size())) {
                int numShipTos = shipTos.size();
                if (numShipTos == 0) {
                    this.error = (new Exception(res.getString(R.string.msg_no_auth_shiptos)));
                    return;
                } else if (numShipTos != 1) {
                    multipleShipTos = true;
                    return;
                }
                idx = 0;
            }
            Customer shipTo = shipTos.get(idx);
            selectShipTo(context, shipTo.getCustomerId());
        }

        /**
         * Order matters. The settings row must be loaded before any selectShipTo can save, and the
         * ship-to must be set before the user fetch, which sends it as cn.
         */
        @Override
        protected Context doInBackground(Context... params) {
            Context context = params[0];
            loadSessionRecord(context);
            if (!isCustomer()) {
                authorizations = fetchAuthorizations(context);
                // An employee who is not authorized stops here without touching the cart.
                // onPostExecute then logs out with a message.
                if (!authorizations.isAuthorizedForLogin()) {
                    return context;
                }
            }
            // An explicit ship-to replaces the one recalled from the settings row.
            if (!StringUtils.isNullOrEmpty(shipToId)) {
                selectShipTo(context, shipToId);
            }
            // An employee without a ship-to skips the user fetch and is asked to pick one.
            if (isCustomer() || !StringUtils.isNullOrEmpty(session.shipToId)) {
                fetchUser(fetchUserData, context);
                if (error == null) {
                    selectDefaultShipTo(context);
                } else if (!isCustomer()) {
                    // An employee's customer that could not be loaded (a mistyped number) is
                    // dropped, and another one is asked for.
                    selectShipTo(context, null);
                    noShipToSelected = true;
                }
            } else {
                noShipToSelected = true;
            }

            if (mode == LoginMode.NewLogin) {
                CartManager.clearLocal(context);
            } else if (syncData) {
                // The sync outcome becomes the error that is reported to the listener.
                error = CartManager.sync(context);
            }

            if (mode == LoginMode.ShipToChange) {
                OrderManager.clearAddressOverrides(context);
            }
            return context;
        }

        @Override
        protected void onPostExecute(Context context) {
            SessionListener sessionListener = getListener();
            if (sessionListener == null) {
                return;
            }
            // Reported first on every path, including a null error on success.
            sessionListener.onError(error);
            if (authorizations != null && !authorizations.isAuthorizedForLogin()) {
                Resources res = context.getResources();
                String message = res.getString(R.string.msg_user_no_auth);
                logoutWithMessage(context, message);
                return;
            }
            // noShipToSelected wins even when error is set, so an employee whose customer failed
            // to load gets onError and then onNoShipTo. multipleShipTos is checked only when there
            // is no error.
            if (error == null || noShipToSelected) {
                if (noShipToSelected) {
                    sessionListener.onNoShipTo();
                } else if (multipleShipTos) {
                    sessionListener.onShipTosAvailable(session.user.getShipTos());
                } else {
                    final boolean isMainLogin = (mode == LoginMode.NewLogin);
                    NovoApplication app = NovoApplication.getApp(context);
                    // Starting the timer waits until the app is active. A missing user or timeout
                    // passes 0.
                    app.runWhenActive(new NovoApplication.SessionReadyListener() {
                        @Override
                        public void onReady(Context context) {
                            long timeout = ((session.user != null && session.user.getSessionTimeout() != null)
                                    ? session.user.getSessionTimeout()
                                    : 0L);
                            // Only a new login stamps the current time. Other modes start the
                            // timer from the stored interaction time.
                            if (isMainLogin) {
                                UserSessionManager.updateLastInteraction(context, System.currentTimeMillis());
                            }
                            SessionTimer.start(context, session.lastInteraction, timeout);
                        }
                    });
                    sessionListener.onLoginSuccess(mode);
                }
            }
            // Reached whenever a listener is present and the login was not rejected. The logout
            // path notifies separately.
            CartManager.notifyListeners();
        }

        public void setMode(LoginMode mode) {
            this.mode = mode;
        }

        public void setShipToId(String shipToId) {
            this.shipToId = shipToId;
        }

        public void setSyncData(boolean syncData) {
            this.syncData = syncData;
        }

        public void setFetchUserData(boolean fetchUserData) {
            this.fetchUserData = fetchUserData;
        }
    }

    private static class LogoutTask extends AsyncTask<Context, Void, Void> {
        private final String message;

        public LogoutTask(String message) {
            this.message = message;
        }

        @Override
        protected Void doInBackground(Context... params) {
            // Blanks the stored ship-to and time, and clears the local cart only when not offline.
            // Exceptions are swallowed so that onPostExecute still resets the state.
            try {
                session.shipToId = null;
                session.lastInteraction = 0L;
                saveSession(params[0]);
                if (!isOffline()) {
                    CartManager.clearLocal(params[0]);
                }
            } catch (Exception e) {
                // Errors while clearing the session are ignored
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            SessionListener sessionListener = getListener();
            if (sessionListener != null) {
                sessionListener.onError(null);
            }
            CartManager.notifyListeners();
            // The fresh state has rowId -1, so the next login re-reads the settings row.
            session = new SessionState();
            SessionTimer.clear();
            NovoSession novoSession = NovoSession.getInstance();
            if (novoSession != null) {
                novoSession.reopenWithError(this.message);
            }
        }
    }

    /**
     * Customers get null and nothing happens. An employee whose authorization has been revoked is
     * logged out with a message. The context is kept from the background step for use in
     * onPostExecute.
     */
    private static class AuthorizationCheckTask extends AsyncTask<Context,Void,UserAuthorizations> {
        private Context context;

        @Override
        protected UserAuthorizations doInBackground(Context... params) {
            this.context = params[0];
            if (!isCustomer()) {
                return fetchAuthorizations(this.context);
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(UserAuthorizations authorizations) {
            if (authorizations != null && !authorizations.isAuthorizedForLogin()) {
                Resources res = context.getResources();
                String message = res.getString(R.string.msg_user_no_auth);
                logoutWithMessage(context, message);
            }
        }
    }
}
