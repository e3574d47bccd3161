/*
 * Robolectric tests drive the signed-in app from its drawer into the help and settings screens,
 * then check what those screens show and which intents they start. openHelp signs in, opens the
 * help list and waits until an account page is rendered, so every test that uses it starts from a
 * loaded list. tapRow finds a row by its text, climbs to the AdapterView that holds it and
 * performs an item click with that row's position and id, which is the same path a touch takes;
 * PhotoVideoJobsTest reuses it. The feedback and settings tests judge a tap by the intents the
 * activity started and by the settings that were stored.
 */
package app.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.webkit.WebView;

import app.AppTestBase;
import app.data.SettingsStore;
import app.screens.HelpListFragment;

import com.inlinelectric.oetouch.R;

import org.junit.Test;

import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

/**
 * Help pages and feedback, from the drawer's Help row; settings from its Settings row.
 */
@org.robolectric.annotation.Config(qualifiers = "w360dp-h1400dp")
public class HelpAreaJobsTest extends AppTestBase {

    private void openHelp(String username) throws Exception {
        launchSignedIn(username);
        clickDrawerRow(R.id.drawer_help);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The condition names an account page rather than a fixed row, so it passes only
                // once the account's pages have been added to the list.
                return findViewByText(activity.getWindow().getDecorView(), "Returns Policy") != null;
            }
        });
    }

    /** Taps the list row that shows the text, as a finger on it does. */
    static void tapRow(android.app.Activity activity, String text) {
        android.view.View row = findViewByText(activity.getWindow().getDecorView(), text);
        assertTrue("no row shows " + text, row != null);
        // The matched view may be a child inside the row, so the loop climbs until its parent is
        // the AdapterView; getPositionForView then receives the list item itself. If no ancestor
        // is an AdapterView, the climb ends with a ClassCastException at the view root.
        while (!(row.getParent() instanceof android.widget.AdapterView)) {
            row = (android.view.View) row.getParent();
        }
        android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) row.getParent();
        int position = list.getPositionForView(row);
        // The adapter's own item id is passed, so a listener that reads the id sees the same value
        // a real click would give it.
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        idle();
    }

    @Test
    public void helpListsTheAccountsPagesAndOpensOne() throws Exception {
        openHelp("pat.buyer");
        // If "Info" is at index 5, "Cable Cutting" must be at 6 and "Returns Policy" at 7. If
        // "Info" were missing (-1), "Cable Cutting" would have to sit at index 0 for the check to
        // pass.
        List<String> texts = visibleTexts(activity);
        // The account's own pages follow the fixed rows, sorted, without a second FAQ or Contact Us.
        assertEquals(texts.indexOf("Info") + 1, texts.indexOf("Cable Cutting"));
        assertEquals(texts.indexOf("Cable Cutting") + 1, texts.indexOf("Returns Policy"));
        // indexOf equals lastIndexOf only when the text appears at most once.
        assertEquals(texts.indexOf("FAQ"), texts.lastIndexOf("FAQ"));

        // A tap on a section heading does nothing.
        tapRow(activity, "Info");
        // A heading tap leaves the navigator on the list page and does not push a detail page.
        assertTrue(activity.getNavigator().getCurrentPage() instanceof HelpListFragment);

        tapRow(activity, "Returns Policy");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(R.id.web_view) != null;
            }
        });
        WebView web = (WebView) activity.findViewById(R.id.web_view);
        String url = shadowOf(web).getLastLoadedUrl();
        // The page title becomes the file name under the stub server's port, with its space
        // encoded as %20.
        assertEquals("http://localhost:" + server.getPort() + "/innovo/cc/oetouch/HTML/CustomHelp/Returns%20Policy.html", url);
        // Fetching the URL again checks that the server really serves the page text, not only that
        // the WebView was pointed at it; the \A delimiter makes Scanner return the whole stream as
        // one token.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("Unopened stock may be returned"));
        }

        // A PDF link leaves the help pages for the document viewer.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://localhost/forms/return-form.pdf"));
        // shouldOverrideUrlLoading returning true keeps the WebView from loading the PDF; the
        // ACTION_VIEW intent read here is what opens it instead.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString().contains("return-form.pdf"));
    }

    @Test
    public void feedbackIsEmailedWithTheCustomersContact() throws Exception {
        openHelp("pat.buyer");
        // The empty loop drains intents started earlier, so the checks below see only intents from
        // the taps in this test.
        while (shadowOf(activity).getNextStartedActivity() != null) {
        }
        // The version row only shows the version.
        tapRow(activity, activity.getString(R.string.version_label, "1.0"));
        // A null here means the version row's tap started no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());

        tapRow(activity, "Send Feedback");
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("app.feedback@distributor.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("App feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The body opens with the customer's name, company and phone, one per line, followed by a
        // blank line. The fixed feedback text from resources closes it.
        assertTrue(body, body.startsWith("Pat Buyer\nMain Street Electric\n217-555-0141\n\n"));
        assertTrue(body, body.endsWith(activity.getString(R.string.feedback_email_txt)));
    }

    @Test
    public void settingsOfferACustomerItemComments() throws Exception {
        launchSignedIn("pat.buyer");
        clickDrawerRow(R.id.drawer_settings);
        // A customer's prices, scans, follow-ups, capitals and printers are fixed.
        assertEquals(View.GONE, activity.findViewById(R.id.price_switch).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.loc_picker).getVisibility());
        assertTrue(findViewByText(activity.getWindow().getDecorView(), "Show item comments") != null);

        // Without a fingerprint reader its switch cannot be turned on.
        assertFalse(activity.findViewById(R.id.fingerprint_switch).isEnabled());

        clickText("Show item comments");
        // The switch's new value is already stored while the page is still open.
        assertTrue(SettingsStore.loadSettings(activity).isDisplayItemComments());
        // Leaving and reopening rebuilds the page, so a checked switch shows that the page reads
        // the saved value back.
        activity.onBackPressed();
        idle();
        clickDrawerRow(R.id.drawer_settings);
        assertTrue(((CompoundButton) activity.findViewById(R.id.disp_cmts_switch)).isChecked());
    }
}
