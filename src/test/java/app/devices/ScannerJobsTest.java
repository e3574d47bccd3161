package app.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.ListView;

import app.AppTestBase;
import app.scanner.ScannerManager;
import app.screens.OrderSearchFragment;
import app.screens.ScannerConfigFragment;
import app.screens.ScannerResetFragment;
import com.belvomex.capture.android.Capture;
import com.inlinelectric.oetouch.R;
import com.welviro.oetouch.ui.BarcodeCaptureActivity;
import com.welviro.oetouch.ui.ProductDetailPage;
import com.welviro.oetouch.ui.ProductSearchPage;
import barcode.BarcodeResult;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import stubs.capture.CompanionServiceStub;

/**
 * Help, Scanners shows the scanner service's state: without the companion service it offers
 * the companion app from the store; with it, the scanners in range and the reset instructions.
 * A barcode read by the scanner lands in the page in front (the Account page searches
 * orders for it).
 */
public class ScannerJobsTest extends AppTestBase {

    private CompanionServiceStub companion;

    @Before
    public void freshCapture() throws Exception {
        // A fresh app process: no Capture client, no sticky scanner events.
        java.lang.reflect.Field instance = Capture.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        java.lang.reflect.Field bus = Capture.class.getDeclaredField("bus");
        bus.setAccessible(true);
        ((EventBus) bus.get(null)).removeAllStickyEvents();
        ScannerManager.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopCompanion() {
        if (companion != null) {
            companion.stop();
        }
    }

    private void waitForScannerState(final boolean connected) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ScannerManager.ScannerState state = activity.getScannerManager().getState();
                return connected ? state.isConnected() : state.isRetryPending();
            }
        });
    }

    private void openScannerPage() {
        // The drawer's Help row (hidden by DrawerMenuBuilder.populateMenu, which shows only
        // rows that require a login) is picked as a tap on it does.
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.drawer_help, 0);
        idle();
        // A tap on the Help list's Scanners row.
        View row = findViewByText(activity, activity.getString(R.string.title_socket_scanners));
        ListView list = (ListView) activity.findViewById(R.id.list_view);
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        idle();
        assertTrue(activity.getNavigator().getCurrentPage() instanceof ScannerConfigFragment);
    }

    @Test
    public void theScannerPageOffersTheCompanionAppThenListsTheScannersAndAScanLandsInThePage() throws Exception {
        launchSignedIn("pat.buyer");
        // The companion service is not running: the page offers its app from the store.
        waitForScannerState(false);
        openScannerPage();
        assertTrue(visibleTexts(activity).contains(activity.getString(R.string.scanner_no_companion)));
        activity.findViewById(R.id.play_store_btn).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.belvomex.capture.companion", store.getDataString());

        // The companion is installed and runs with two scanners in range; the app comes back.
        companion = new CompanionServiceStub(CompanionServiceStub.DEFAULT_PORT, 300);
        companion.addDevice("SCAN-GUID-1", "Scanner-1", "10.3.2.1 2024-05-06 12:30");
        companion.addDevice("SCAN-GUID-2", "Scanner-2", "10.4.0.7 2025-01-02 08:15");
        controller.pause().stop();
        controller.restart().start().resume();
        waitForScannerState(true);
        activity.onBackPressed();
        idle();
        openScannerPage();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return visibleTexts(activity).contains("10.3.2.1 2024-05-06 12:30");
            }
        });
        assertTrue(visibleTexts(activity).contains("Scanner-1"));
        assertEquals(View.GONE, activity.findViewById(R.id.play_store_btn).getVisibility());

        activity.findViewById(R.id.reset_scanner_btn).performClick();
        idle();
        assertTrue(activity.getNavigator().getCurrentPage() instanceof ScannerResetFragment);

        // On the Account page, a scanned order number searches the orders for it.
        clickDrawerRow(R.id.drawer_account);
        companion.queueScan("SCAN-GUID-1", 27, "Code 128", "PO-77031");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.getNavigator().getCurrentPage() instanceof OrderSearchFragment;
            }
        });
    }

    /** The toolbar's scan suggestion opens the camera page; its code searches the products. */
    @Test
    public void aCameraScanSearchesTheProductsForTheCode() throws Exception {
        launchSignedIn("pat.buyer");
        controller.newIntent(new Intent("com.welviro.oetouch.actions.scan_barcode"));
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(BarcodeCaptureActivity.class.getName(), camera.getComponent().getClassName());
        shadowOf(activity).clearNextStartedActivities();

        // Backed out of the camera page: nothing is searched.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_CANCELED, null);
        idle();
        assertFalse(activity.getNavigator().getCurrentPage() instanceof ProductSearchPage);

        // The read code is searched in the products as a scan; no product has it, so the page
        // of the code itself opens over the search.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new BarcodeResult("0 12345 67890 5").toIntent());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.getNavigator().getCurrentPage() instanceof ProductDetailPage;
            }
        });
        activity.onBackPressed();
        idle();
        ProductSearchPage search = (ProductSearchPage) activity.getNavigator().getCurrentPage();
        ProductSearchPage.SearchInfo info = search.getArguments().getParcelable("search_info");
        assertEquals("0 12345 67890 5", info.getSearchText());
        assertTrue(info.isFromScan());
    }
}
