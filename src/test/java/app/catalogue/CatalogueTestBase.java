/*
 * Gives the catalogue tests user-level actions on the base class's activity: finding a shown text,
 * tapping the list row that holds it, searching from the toolbar and answering the camera scan.
 * Search and scan both reach the app as intents. Search picks up the intent the app starts for
 * itself and feeds it back through deliverStarted. Scan sends the scan action and then answers the
 * capture the app started for a result. Each action idles afterwards, so the next lookup sees its
 * outcome.
 */
package app.catalogue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import app.AppTestBase;

import barcode.BarcodeResult;

import com.inlinelectric.oetouch.R;

/**
 * What the catalogue tests do as a user: wait for a text, tap a list row, type in the toolbar's
 * search box, scan a code with the camera suggestion.
 */
public abstract class CatalogueTestBase extends AppTestBase {

    /** The shown text view whose text is the part, else the first that contains it, or null. */
    protected TextView textContaining(String part) {
        // An exact match wins; otherwise the first visible text containing the part is looked up
        // again by its full text.
        if (findViewByText(activity, part) != null) {
            return findViewByText(activity, part);
        }
        for (String text : visibleTexts(activity)) {
            if (text.contains(part)) {
                return findViewByText(activity, text);
            }
        }
        return null;
    }

    @Override
    protected void waitForText(final String part) throws Exception {
        try {
            waitFor(() -> textContaining(part) != null);
        } catch (AssertionError e) {
            // Rethrows with every visible text, so a failed wait shows what the screen held.
            throw new AssertionError(part + " not in " + visibleTexts(activity));
        }
    }

    /** Taps the list row showing the text, as a finger on a ListView row or a clickable row does. */
    protected void tapRow(String part) throws Exception {
        waitForText(part);
        View view = textContaining(part);
        // Climbs from the text view to the view directly inside an AdapterView or to the first
        // clickable ancestor, whichever comes first.
        while (!(view.getParent() instanceof AdapterView) && !view.isClickable()) {
            view = (View) view.getParent();
        }
        if (view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            // A list row gets an item click with its own position and id, as a touch on it would;
            // any other clickable view gets a plain click.
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
        idle();
    }

    /** Types the text in the toolbar's search box and submits it. */
    protected void search(String text) {
        MenuItem item = ((Toolbar) activity.findViewById(R.id.app_toolbar)).getMenu().findItem(R.id.menu_search);
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(text, true);
        deliverStarted();
    }

    /** Picks the "scan using camera" suggestion and has the camera read the code. */
    protected void scan(String code) {
        controller.newIntent(new Intent("com.welviro.actions.scan_barcode"));
        idle();
        // The scan action makes the activity start a capture for a result, and the test answers
        // that intent with the code as the result data.
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, new BarcodeResult(code).toIntent());
        idle();
    }

    /** The texts of the dialog shown last. */
    protected static java.util.List<String> dialogTexts() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        java.util.List<String> texts = new java.util.ArrayList<String>();
        collect(dialog.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, java.util.List<String> texts) {
        // Walks the view tree depth first and keeps only non-empty texts, in the order the views
        // are nested.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Hands the command the app sent itself to the running main activity (single top). */
    protected void deliverStarted() {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Does nothing when the app started no activity since the last call.
        if (next != null) {
            controller.newIntent(next);
            idle();
        }
    }
}
