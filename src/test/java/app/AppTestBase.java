/*
 * Shared harness for Robolectric tests that drive MainActivity against a StubServer started once
 * per test class. Before each test it resets static session state and points the SDK at the
 * server. A test may then seed a signed-in session with signIn before launch builds the activity.
 * HTTP runs off the main thread, so waitFor polls a condition while draining the main looper, and
 * the dialog, text and activity-start helpers rely on it. The view helpers walk the visible view
 * tree depth first to find texts, rows and inputs, then tap them the way a user would.
 */
package app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.inlinelectric.oetouch.R;
import com.welviro.oetouch.OETApplication;
import com.welviro.oetouch.managers.UserSessionManager;
import com.welviro.oetouch.provider.ProviderContract;
import com.welviro.oetouch.ui.MainActivity;
import com.welviro.sdk.CachedTokenInfo;
import com.welviro.sdk.NovoAccount;
import com.welviro.sdk.NovoApplication;
import com.welviro.sdk.NovoSdk;
import com.welviro.sdk.NovoSession;
import com.welviro.sdk.NovoUser;
import com.welviro.sdk.SessionToken;

import org.codehaus.jackson.node.ObjectNode;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import stub.StubData;
import stub.StubServer;

/**
 * Base of the tests that run the app from its launcher, MainActivity, against the stub server.
 * signIn seeds the session the way the app caches it after a passed licence check, so the
 * launch restores it (account, ERP token, user, ship-to) and shows the home page.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Static so that one server serves every test in the class, between startServer and
     * stopServer.
     */
    protected static StubServer server;
    /**
     * Stays null when a test never calls launch, and closeApp checks for that.
     */
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void pointAtServer() throws Exception {
        // Set before every test, so the SDK always targets the server of the running class.
        NovoSdk.getConfiguration().setPlatformBaseUrl(server.getPlatformBaseUrl());
        // Each test is a fresh process: no session object, login screen or ERP session left over.
        setStatic(NovoSession.class, "instance", null);
        setStatic(NovoApplication.class, "loginVisible", false);
        setStatic(UserSessionManager.class, "session", null);
        // The image loader's disk cache lives in the app's cache folder, which is new for each test.
        setStatic(Class.forName("image.cache.ImageLoader"), "instance", null);
        // Runs after the static resets, so the logout starts from no session object.
        NovoUser.logOut();
    }

    @After
    public void closeApp() {
        if (controller != null) {
            // Steps the activity through the lifecycle in the order the system would when it
            // finishes.
            controller.pause().stop().destroy();
        }
    }

    /**
     * Writes a private static field through reflection, which is why the target object is null. A
     * renamed field fails the test with NoSuchFieldException.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        java.lang.reflect.Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * What the session caches once a user signed in and the licence check passed: the user with
     * the ERP token issued to its alias, the account, the token info with the check's date, and
     * the session row with the time of the last interaction.
     */
    protected void signIn(String username) throws Exception {
        signIn(username, 0L);
    }

    /** As signIn, with the user's last interaction idleMillis ago. */
    protected void signIn(String username, long idleMillis) throws Exception {
        // The password field is removed before mapping, so the cached user carries none.
        ObjectNode record = StubData.copy(server.getData().first("users", "username", username));
        record.remove("password");
        NovoUser user = NovoSdk.getObjectMapper().readValue(record, NovoUser.class);
        // Uses the first alias, so the user's stub record must have at least one.
        NovoUser.Alias alias = user.getAliases().get(0);
        alias.setToken(UUID.randomUUID().toString());
        // The token stays valid for one day: 86400 * 1000 ms is 86,400,000 ms.
        alias.setTokenExpiresOn(new Date(System.currentTimeMillis() + 86400 * 1000L));
        // Registers the same token with the stub data under the alias's username, so requests
        // carrying it match a server-side entry.
        server.getData().issueToken(alias.getToken(), alias.getUsername());
        NovoUser.cacheUserAndToken(user, SessionToken.fromAlias(alias));

        // The account row is found by the user's subDomain. Host and port come from the stub's ERP
        // endpoint, so the app's ERP calls reach the stub.
        ObjectNode acct = server.getData().first("accounts", "subDomain", user.getSubDomain());
        NovoAccount account = new NovoAccount();
        account.setAccountId(acct.path("accountId").asText());
        account.setName(acct.path("name").asText());
        account.setSubDomain(acct.path("subDomain").asText());
        account.setHost(server.getData().getErpHost());
        account.setPort(server.getData().getErpPort());
        account.cache();

        // The app's session row: when the user was last active.
        ContentValues values = new ContentValues();
        values.put("sel_shipto", "");
        // The interaction time is now minus idleMillis. For example, idleMillis 600000 records the
        // user as last active ten minutes ago.
        values.put("last_interaction", System.currentTimeMillis() - idleMillis);
        RuntimeEnvironment.getApplication().getContentResolver().insert(ProviderContract.SessionSettings.contentUri, values);

        CachedTokenInfo info = new CachedTokenInfo();
        info.setAccountId(account.getAccountId());
        info.setSubscriberId(user.getSubscriberId());
        info.setCachedUserId(username);
        // Dated now, so the cached licence check counts as having just passed.
        info.setLicenseCheckDate(new Date());
        info.cache();
    }

    /** Starts the launcher as the home screen does. */
    protected MainActivity launch() {
        // setup drives the activity through create, start, resume and visible.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Runs the work the launch posted to the main looper before returning.
        idle();
        return activity;
    }

    /** Signs in as the user and launches, then waits for the home page. */
    protected MainActivity launchSignedIn(String username) throws Exception {
        signIn(username);
        launch();
        waitForHome();
        return activity;
    }

    /**
     * Signs in as an employee and launches; the app then asks for a customer, whose number is
     * typed into the prompt, and the home page is awaited.
     */
    protected MainActivity launchAsEmployee(String username, String customerId) throws Exception {
        signIn(username);
        launch();
        // Each poll also delivers any pending MainActivity intents. The wait ends once no other
        // activity was started and an AlertDialog is showing.
        waitFor(() -> deliverStartedIntents() == null && shownDialog(AlertDialog.class) != null);
        AlertDialog prompt = dialog(AlertDialog.class);
        input(prompt).setText(customerId);
        // Taps the positive button with the customer number entered, as a user confirming the
        // prompt would.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> UserSessionManager.getUser() != null);
        waitForHome();
        return activity;
    }

    /** The first text field of the dialog. */
    protected static EditText input(Dialog dialog) {
        return firstInput(dialog.getWindow().getDecorView());
    }

    private static EditText firstInput(View view) {
        // Depth-first preorder, so the first EditText in layout order wins; null when the tree has
        // none.
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = firstInput(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected void waitForHome() throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Home counts as reached only when the root fragment is attached, a user is set
                // and the app reports the session ready.
                return activity.getSupportFragmentManager().findFragmentByTag("TAG_ROOT") != null
                        && UserSessionManager.getUser() != null && OETApplication.isSessionReady(activity);
            }
        });
    }

    public static void idle() {
        // Runs every task queued on the main looper, including those queued while it runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (HTTP runs on background threads). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Checks first, so no sleep happens when the condition already holds. At most 500 polls of
        // 20 ms each wait about ten seconds.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(20);
            idle();
        }
        // Evaluates the condition once more, so a condition that turns true on the last poll still
        // passes.
        assertTrue("timed out", condition.call());
    }

    /**
     * Carries out the activity starts the app asked for, as the system does: MainActivity's
     * commands (it is single-top) reach it as new intents. Returns the first start of another
     * activity, or null.
     */
    protected Intent deliverStartedIntents() {
        Intent intent;
        // Each started intent is taken off the queue. One for MainActivity is replayed through
        // newIntent and the looper is idled, while the first intent for another activity is
        // returned and later ones stay queued.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (!MainActivity.class.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
            controller.newIntent(intent);
            idle();
        }
        return null;
    }

    /** Waits until the app starts the given activity and returns the intent. */
    protected Intent waitForStart(final Class<? extends Activity> type) throws Exception {
        // A one-slot array lets the anonymous Callable hand its result back to the enclosing
        // method.
        final Intent[] started = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent intent = deliverStartedIntents();
                // A start of some other activity type is already taken off the queue here and gets
                // dropped.
                if (intent != null && type.getName().equals(intent.getComponent().getClassName())) {
                    started[0] = intent;
                }
                return started[0] != null;
            }
        });
        return started[0];
    }

    /** The dialog in front, once one is showing. */
    protected static Dialog dialog() throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the latest dialog is checked, so one behind it does not count.
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The latest shown dialog of the given type, once one is showing. The app's loading dialog
     * (a ProgressDialog) may be in front for a moment before the dialog a job shows.
     */
    protected static <T extends Dialog> T dialog(final Class<T> type) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shownDialog(type) != null;
            }
        });
        return shownDialog(type);
    }

    /** The latest dialog of the given type that is showing, or null. */
    protected static <T extends Dialog> T shownDialog(Class<T> type) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks from the newest shown dialog backwards, so the most recent match of the type wins.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (type.isInstance(shown.get(i)) && shown.get(i).isShowing()) {
                return type.cast(shown.get(i));
            }
        }
        return null;
    }

    /** Waits until a shown view of the activity has the text. */
    protected void waitForText(final String text) throws Exception {
        waitFor(() -> findViewByText(activity, text) != null);
    }

    /** Waits until the latest toast shows the text. */
    protected static void waitForToast(final String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Picks the options-menu item as a tap on it does. */
    protected void menu(int id) {
        // Fails the test unless the activity reports that it handled the item.
        assertTrue(shadowOf(activity).clickMenuItem(id));
        idle();
    }

    /** Picks a drawer row as a tap on it does. */
    protected void clickDrawerRow(int id) {
        NavigationView nav = (NavigationView) activity.findViewById(R.id.nav_view);
        // The row must exist in the drawer menu and be visible before it is tapped.
        assertTrue("drawer row not shown", nav.getMenu().findItem(id).isVisible());
        nav.getMenu().performIdentifierAction(id, 0);
        idle();
    }

    public static List<String> visibleTexts(Activity activity) {
        return visibleTexts(activity.getWindow().getDecorView());
    }

    public static TextView findViewByText(Activity activity, String text) {
        return findViewByText(activity.getWindow().getDecorView(), text);
    }

    /** The first shown view under root whose text is the given one, or null. */
    public static TextView findViewByText(View root, String text) {
        // The first match is the first TextView in depth-first layout order.
        for (TextView view : textViews(root, new ArrayList<TextView>())) {
            // contentEquals compares the characters of any CharSequence, so styled text matches
            // its plain string.
            if (text.contentEquals(view.getText())) {
                return view;
            }
        }
        return null;
    }

    /** Taps the list row that shows the text. */
    protected void clickRow(String text) {
        clickRow(activity, text);
    }

    /** Types in the page's search field and presses the keyboard's search key. */
    public static void typeSearch(Activity screen, String text) {
        EditText input = (EditText) screen.findViewById(R.id.search_text_input);
        input.setText(text);
        // Fires the field's editor-action handling as the keyboard's search key would.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
    }

    /** The list row showing the text. */
    public static View rowShowing(Activity screen, String text) {
        View view = findViewByText(screen, text);
        assertNotNull("no row shows " + text, view);
        // Climbs until the parent is the list; the row is the list's direct child that contains
        // the text.
        while (!(view.getParent() instanceof AbsListView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    public static void clickRow(Activity screen, String text) {
        View view = rowShowing(screen, text);
        AbsListView list = (AbsListView) view.getParent();
        int position = list.getPositionForView(view);
        // Passes the row's adapter position and item id, as a real tap on the row does.
        list.performItemClick(view, position, list.getItemIdAtPosition(position));
        idle();
    }

    protected void clickText(String text) {
        TextView view = findViewByText(activity.getWindow().getDecorView(), text);
        assertTrue("no view shows " + text, view != null);
        View clickable = view;
        // Climbs to the nearest clickable ancestor. If none is clickable, the topmost view reached
        // gets the click.
        while (!clickable.isClickable() && clickable.getParent() instanceof View) {
            clickable = (View) clickable.getParent();
        }
        clickable.performClick();
        idle();
    }

    /** The texts of the shown views under root (an activity's or dialog's decor view), in layout order; an empty field shows its [hint]. */
    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<String>();
        for (TextView view : textViews(root, new ArrayList<TextView>())) {
            // A view with text gives its text, an empty one with a hint gives e.g. "[Search]", and
            // one with neither is skipped.
            if (view.getText().length() > 0) {
                texts.add(view.getText().toString());
            } else if (view.getHint() != null && view.getHint().length() > 0) {
                texts.add("[" + view.getHint() + "]");
            }
        }
        return texts;
    }

    private static List<TextView> textViews(View view, List<TextView> found) {
        // An invisible or gone view ends the walk of its whole subtree, so the children of a
        // hidden group are never collected.
        if (view.getVisibility() != View.VISIBLE) {
            return found;
        }
        if (view instanceof TextView) {
            // TextView subclasses such as Button and EditText are collected too.
            found.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                textViews(group.getChildAt(i), found);
            }
        }
        return found;
    }
}
