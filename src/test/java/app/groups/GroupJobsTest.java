/*
 * Walks the product-group screens end to end against a stub server restarted for each test,
 * checking both the visible rows and the server's stored groups. Rows are tapped through the
 * list's own touch and item-click path, where the x of the touch chooses between the check box and
 * opening the row. Checked rows get their actions by calling the list's action-mode callback
 * directly. The group picker runs as its own activity: pickGroup builds it from the intent the
 * page started, and while it is shown the picker field sends screen, row and waitForText to it.
 */
package app.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import app.AppTestBase;

import com.inlinelectric.oetouch.R;
import com.welviro.oetouch.ui.BasicModalActivity;
import com.welviro.sdk.NovoSdk;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

/**
 * Product groups from the drawer (browse, search, show all, create, rename, delete),
 * a group's detail (items, to the cart, edit, copy) and adding a product or the cart to a group.
 */
@Config(qualifiers = "h1200dp")
public class GroupJobsTest extends AppTestBase {

    /** Each test starts from the data files' groups. */
    @Before
    public void freshData() throws Exception {
        // Restarting the server reloads the groups from the data files, undoing an earlier test's
        // edits; the SDK is pointed at the new server's base URL, which may differ.
        server.stop();
        server = StubServer.start();
        NovoSdk.getConfiguration().setPlatformBaseUrl(server.getPlatformBaseUrl());
    }

    /** The group picker while it is shown, else the main activity. */
    private Activity picker;

    /**
     * picker is set only inside pickGroup, so the lookups here fall back to the main activity
     * everywhere else.
     */
    private Activity screen() {
        return picker != null ? picker : activity;
    }

    /**
     * Overridden so that waits from the base class, and pickGroup's own, search the picker while
     * it is shown.
     */
    @Override
    protected void waitForText(final String text) throws Exception {
        waitFor(() -> findViewByText(screen(), text) != null);
    }

    /**
     * Walks the view tree depth first for a TextView whose text equals the given text exactly; for
     * a view that is not a group, the loop ends at once.
     */
    private static boolean dialogShows(View view, String text) {
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) {
            return true;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            if (dialogShows(((android.view.ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private static boolean dialogShows(String text) {
        return dialogShows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    /** Types into the shown text dialog and taps OK. */
    private void enterText(String text) {
        // Idling first lets a dialog just asked for show before the latest one is read.
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        input(ShadowDialog.getLatestDialog()).setText(text);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The list row showing the text. */
    private View row(String text) {
        return rowShowing(screen(), text);
    }

    /** Taps the list row showing the text (away from its check box). */
    private void openRow(String text) {
        View row = row(text);
        ListView list = (ListView) row.getParent();
        // The touch-down one pixel inside the row's right edge tells the list the tap falls away
        // from the check box; the item click that follows takes the child index plus the first
        // visible position as the adapter position.
        long now = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, list.getWidth() - 1, row.getTop() + 1, 0));
        list.performItemClick(row, list.indexOfChild(row) + list.getFirstVisiblePosition(), 0);
        idle();
    }

    private void clickInRow(String text, int id, int times) {
        for (int i = 0; i < times; i++) {
            // The row is looked up again each time, since a click can rebind the list's views.
            row(text).findViewById(id).performClick();
            idle();
        }
    }

    /**
     * Formats the group's items as productId x quantity pairs joined by spaces, so product GRP-P1
     * with quantity 3 gives GRP-P1x3.
     */
    private String groupItems(String name) {
        StringBuilder items = new StringBuilder();
        for (org.codehaus.jackson.JsonNode item : server.getData().first("productGroups", "name", name).path("items")) {
            items.append(item.path("productId").asText()).append('x').append(item.path("quantity").asInt()).append(' ');
        }
        return items.toString().trim();
    }

    /** Opens the group picker the page started for a result, picks there and hands its answer back. */
    private void pickGroup(Runnable pick) throws Exception {
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        picker = Robolectric.buildActivity(BasicModalActivity.class, started).setup().get();
        idle();
        // Waiting for a known group name makes sure the picker's list has loaded before pick runs.
        waitForText("Panel job");
        pick.run();
        Activity shown = picker;
        // picker is cleared before the result goes back, so lookups return to the main activity;
        // the finishing check shows that the pick closed the picker.
        picker = null;
        assertTrue(shown.isFinishing());
        shadowOf(activity).receiveResult(started, shadowOf(shown).getResultCode(), shadowOf(shown).getResultIntent());
        idle();
    }

    /** Taps the check box at the left of the list row showing the text. */
    private void checkRow(String text) {
        View row = rowShowing(activity, text);
        ListView list = (ListView) row.getParent();
        long now = SystemClock.uptimeMillis();
        // The same touch as in openRow but at x = 1, the row's left edge, so the click counts as
        // on the check box.
        list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, row.getTop() + 1, 0));
        list.performItemClick(row, list.indexOfChild(row) + list.getFirstVisiblePosition(), 0);
        idle();
    }

    /** Taps the action bar item of the checked rows. */
    private void checkedAction(int id) throws Exception {
        // Reads the list's private actionModeSupport and its actionMode, then calls the callback
        // as a tap on the action bar item would.
        Object support = field(activity.findViewById(R.id.list_view), "actionModeSupport");
        android.support.v7.view.ActionMode mode = (android.support.v7.view.ActionMode) field(support, "actionMode");
        ((android.support.v7.view.ActionMode.Callback) support).onActionItemClicked(mode, mode.getMenu().findItem(id));
        idle();
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, not at its superclasses.
        java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void browseSearchCreateRenameAndDeleteGroups() throws Exception {
        launchSignedIn("pat.buyer");
        clickDrawerRow(R.id.drawer_groups);
        waitForText("Panel job");
        // Mine: the user's own groups of the ship-to; all adds the shared and other ship-tos' ones.
        assertTrue(findViewByText(activity, "Service van") != null);
        assertTrue(findViewByText(activity, "Shop stock") == null);
        // The toggle switches the list from the user's own groups to all groups.
        menu(R.id.menu_toggle);
        waitForText("Shop stock");
        assertTrue(findViewByText(activity, "East warehouse") != null);
        ((EditText) activity.findViewById(R.id.search_text_input)).setText("VAN");
        // The filter VAN still finds Service van, so matching ignores case.
        waitFor(() -> findViewByText(activity, "Panel job") == null);
        assertTrue(findViewByText(activity, "Service van") != null);
        ((EditText) activity.findViewById(R.id.search_text_input)).setText("");

        // A name with a reserved character is refused, and the dialog comes back with it.
        activity.findViewById(R.id.add_grp_btn).performClick();
        enterText("Job_2");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The second OK answers what the refused name brought up; the latest dialog after it is
        // the name dialog again, still holding Job_2.
        idle();
        assertEquals("Job_2", input(ShadowDialog.getLatestDialog()).getText().toString());
        enterText("Job two");
        waitForText("Job two");
        assertEquals("Group created", ShadowToast.getTextOfLatestToast());

        checkRow("Job two");
        // Editing a single checked row asks for its new name in the same text dialog.
        checkedAction(R.id.menu_edit);
        enterText("Job three");
        waitForText("Job three");

        checkRow("Job three");
        checkRow("Old list");
        // Deleting the two checked rows removes both from the list, and the server no longer holds
        // Old list.
        checkedAction(R.id.menu_delete);
        waitFor(() -> findViewByText(activity, "Old list") == null);
        assertTrue(findViewByText(activity, "Job three") == null);
        assertTrue(findViewByText(activity, "Panel job") != null);
        assertEquals(null, server.getData().first("productGroups", "name", "Old list"));
    }

    @Test
    public void groupDetailEditsItemsAddsThemToTheCartAndCopiesTheGroup() throws Exception {
        launchSignedIn("pat.buyer");
        clickDrawerRow(R.id.drawer_groups);
        waitForText("Panel job");
        openRow("Panel job");
        waitForText("Wire connector, yellow, 100 pack");
        assertTrue(findViewByText(activity, "Electrical tape, black, 3/4 in") != null);

        // One more pack of connectors; the tape counted down to none leaves the group on saving.
        clickInRow("Wire connector, yellow, 100 pack", R.id.qty_up_btn, 1);
        // Connectors go from 2 to 3; the tape's five downs take it from 5 to 0 and saving drops
        // it, leaving GRP-P1x3.
        clickInRow("Electrical tape, black, 3/4 in", R.id.qty_down_btn, 5);
        menu(R.id.menu_done);
        waitForToast("Group saved");
        assertEquals("GRP-P1x3", groupItems("Panel job"));
        waitFor(() -> findViewByText(activity, "Electrical tape, black, 3/4 in") == null);

        menu(R.id.menu_add_to_cart);
        waitForToast("Item added to cart");

        // A copy's name with a reserved character is refused; then the group is copied.
        menu(R.id.menu_copy_group);
        enterText("Panel~2");
        assertTrue(dialogShows("Enter a group name."));
        ShadowDialog.getLatestDialog().dismiss();
        menu(R.id.menu_copy_group);
        enterText("Panel job 2");
        waitForToast("Group copied");
        assertEquals("GRP-P1x3", groupItems("Panel job 2"));
    }

    @Test
    public void aProductIsAddedToAPickedGroup() throws Exception {
        launchSignedIn("pat.buyer");
        clickDrawerRow(R.id.drawer_groups);
        waitForText("Service van");
        openRow("Service van");
        waitForText("Cable tie, 8 in, 100 pack");
        openRow("Cable tie, 8 in, 100 pack");
        waitFor(() -> activity.findViewById(R.id.add_to_group_button) != null);

        // Without a quantity the group picker does not open.
        while (shadowOf(activity).getNextStartedActivityForResult() != null) {
        }
        ((EditText) activity.findViewById(R.id.qty_field)).setText("");
        // An empty quantity stops the button before the picker starts, as the empty
        // started-activity list afterwards shows.
        activity.findViewById(R.id.add_to_group_button).performClick();
        idle();
        assertTrue(dialogShows("Enter a quantity."));
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals(null, shadowOf(activity).peekNextStartedActivityForResult());

        ((EditText) activity.findViewById(R.id.qty_field)).setText("4");
        activity.findViewById(R.id.add_to_group_button).performClick();
        idle();
        pickGroup(() -> openRow("Panel job"));
        waitForToast("Product added to group");
        // Panel job's fresh items GRP-P1x2 and GRP-P3x5 stay, and the product comes last with the
        // 4 entered.
        assertEquals("GRP-P1x2 GRP-P3x5 GRP-P4x4", groupItems("Panel job"));
    }

    @Test
    public void theCartIsAddedToANewGroup() throws Exception {
        launchSignedIn("pat.buyer");
        clickDrawerRow(R.id.drawer_groups);
        waitForText("Service van");
        openRow("Service van");
        waitForText("Cable tie, 8 in, 100 pack");
        menu(R.id.menu_add_to_cart);
        // Service van's two lines go to the cart, hence two items.
        waitForToast("2 items added to cart");

        clickDrawerRow(R.id.drawer_cart);
        waitForText("Cable tie, 8 in, 100 pack");
        while (shadowOf(activity).getNextStartedActivityForResult() != null) {
        }
        menu(R.id.menu_add_to_group);
        // Here the pick is creating a group inside the picker, with one refused name first.
        pickGroup(() -> {
            assertTrue(shadowOf(picker).clickMenuItem(R.id.menu_add_group));
            idle();
            enterText("Van_refill");
            assertTrue(dialogShows("Enter a group name."));
            ShadowDialog.getLatestDialog().dismiss();
            assertTrue(shadowOf(picker).clickMenuItem(R.id.menu_add_group));
            idle();
            enterText("Van refill");
        });
        waitForToast("Cart added to group");
        // The new group holds the cart's lines with their quantities, GRP-P2x1 and GRP-P4x3.
        assertEquals("GRP-P2x1 GRP-P4x3", groupItems("Van refill"));
    }
}
