/*
 * Checks the navigation drawer for a signed-in buyer. The test confirms which rows the user's
 * settings and online state make visible, that the cart row's badge follows the number of cart
 * lines, and that the cart row opens the cart page. A cart line is added through CartManager
 * directly, and the test waits for both the task result and the badge update.
 */
package app.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import app.AppTestBase;

import com.inlinelectric.oetouch.R;
import com.welviro.oetouch.managers.CartManager;
import com.welviro.oetouch.ui.CartFragment;
import com.welviro.sdk.tasks.NovoTask;
import com.welviro.sdk.tasks.NovoTaskResult;

import org.junit.Test;

/**
 * The drawer offers the user's pages, its cart row counts the cart, and a row opens its page.
 */
public class DrawerJobsTest extends AppTestBase {

    @Test
    public void theDrawerShowsTheUsersRowsAndTheCartCount() throws Exception {
        launchSignedIn("pat.buyer");
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        // Promotions are on for this user, approvals off; online, so sign-out and not sign-in.
        assertTrue(menu.findItem(R.id.drawer_promos).isVisible());
        assertTrue(menu.findItem(R.id.drawer_logout).isVisible());
        assertFalse(menu.findItem(R.id.drawer_approval).isVisible());
        assertFalse(menu.findItem(R.id.drawer_login).isVisible());
        TextView badge = (TextView) menu.findItem(R.id.drawer_cart).getActionView().findViewById(R.id.count_view);
        // With an empty cart, the badge is hidden rather than showing 0.
        assertTrue(badge.getVisibility() != View.VISIBLE);

        // A line is added as the non-stock request page adds one; the badge counts it.
        final NovoTaskResult[] added = new NovoTaskResult[1];
        CartManager.addUnknownProduct("Blue conduit straps").execute(activity, new NovoTask.OnTaskCompleteListener() {
            @Override
            public void onTaskComplete(NovoTask task, NovoTaskResult result) {
                added[0] = result;
            }
        });
        // Both conditions are awaited, because the badge is refreshed after the task completes,
        // not inside it.
        waitFor(() -> added[0] != null && badge.getVisibility() == View.VISIBLE);
        assertEquals("1", badge.getText().toString());

        clickDrawerRow(R.id.drawer_cart);
        waitFor(() -> activity.getNavigator().getCurrentPage() instanceof CartFragment);
    }
}
