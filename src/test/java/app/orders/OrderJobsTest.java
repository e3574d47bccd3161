/*
 * Robolectric tests run the order screens reached from the Account drawer row against the stub
 * server's orders. They cover list filtering and sorting, a refused and then accepted order
 * e-mail, an edit that adds a product, advanced search and bid approval. menu fires a toolbar item
 * by id and idles, and the other order test classes reuse it. Activities started for results are
 * not run by Robolectric, so the tests build OrderEditActivity from the captured intent, drive it,
 * then feed a result back to the order page. The Searchables shadow gives the search box its
 * configuration so that its suggestion provider is queried.
 */
package app.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.view.MenuItem;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;

import app.AppTestBase;

import com.inlinelectric.oetouch.R;
import com.welviro.oetouch.ui.orderedit.OrderEditActivity;

import org.codehaus.jackson.node.ObjectNode;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.xmlpull.v1.XmlPullParser;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Orders from the Account page: search and advanced search, one release, e-mail, edit with an
 * added product and bid approval, against the stub server's orders.
 */
public class OrderJobsTest extends AppTestBase {

    static void menu(android.app.Activity screen, int id) {
        Toolbar toolbar = (Toolbar) screen.findViewById(R.id.app_toolbar);
        // Fails with a clear message when the item is absent, for example when this order's menu
        // hides it.
        assertNotNull("no menu item", toolbar.getMenu().findItem(id));
        // performIdentifierAction runs the item's handler as a tap would.
        toolbar.getMenu().performIdentifierAction(id, 0);
        idle();
    }

    private void openOrder(String rowTitle, String orderId) throws Exception {
        launchSignedIn("pat.buyer");
        clickDrawerRow(R.id.drawer_account);
        clickRow(rowTitle);
        waitForText(orderId);
        clickRow(orderId);
        // The wait is on the "O-Open" status, so openOrder only suits open orders.
        waitForText(activity.getString(R.string.order_status_value, "O-Open"));
    }

    @Test
    public void openOrdersListTheShipTosOrdersAndSortByPo() throws Exception {
        launchSignedIn("pat.buyer");
        clickDrawerRow(R.id.drawer_account);
        clickRow(activity.getString(R.string.order_type_bids));
        waitForText("ORD-1003");
        // The bids list holds bid ORD-1004 but not open order ORD-1001.
        assertTrue(findViewByText(activity, "ORD-1004") != null && findViewByText(activity, "ORD-1001") == null);

        activity.onBackPressed();
        idle();
        clickRow(activity.getString(R.string.order_type_open));
        waitForText("ORD-1001");
        List<String> texts = visibleTexts(activity);
        // Bids, invoices and another customer's order stay out; by order number, newest first.
        assertTrue(texts.contains("2 orders found"));
        assertTrue(texts.indexOf("ORD-1002") < texts.indexOf("ORD-1001"));
        assertTrue(!texts.contains("ORD-1003") && !texts.contains("ORD-2001") && !texts.contains("ORD-1005"));

        menu(activity, R.id.menu_sort);
        // Item 0 of the sort dialog orders the list by PO, and "PO-7781" sorts before ORD-1002's
        // PO.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();
        texts = visibleTexts(activity);
        assertTrue("by PO: PO-7781 first", texts.indexOf("ORD-1001") < texts.indexOf("ORD-1002"));

        // Invoices are named by their release: the order number and the release.
        activity.onBackPressed();
        idle();
        clickRow(activity.getString(R.string.order_type_inv));
        waitForText("ORD-1006.1");
        // "1" on its own must not appear, because the release is shown only joined to its order
        // number, as in "ORD-1006.1".
        assertTrue(findViewByText(activity, "PAD-2.1") != null && findViewByText(activity, "1") == null);
    }

    @Test
    public void anOrderIsShownAndEmailedAfterAnEmptyAddressIsRefused() throws Exception {
        openOrder("Open Orders", "ORD-1001");
        List<String> texts = visibleTexts(activity);
        assertTrue(texts.contains("PO: PO-7781"));
        assertTrue(texts.contains("$163.10"));
        assertTrue(texts.contains(activity.getString(R.string.ship_via_value, "Our truck")));

        menu(activity, R.id.menu_email_order);
        waitForText(activity.getString(R.string.section_email_order, "ORD-1001"));
        menu(activity, R.id.menu_send_now);
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        // An empty address is refused with a dialog, and the check below confirms nothing reached
        // the server.
        assertEquals(activity.getString(R.string.msg_email_req), String.valueOf(shadowOf(refused).getMessage()));
        refused.dismiss();
        idle();
        assertEquals(0, server.getData().table("sentEmails").size());

        ((EditText) activity.findViewById(R.id.email_addr_input)).setText("pat.buyer@customer.example");
        ((EditText) activity.findViewById(R.id.comments_input)).setText("For the site office");
        menu(activity, R.id.menu_send_now);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.getData().table("sentEmails").size() == 1;
            }
        });
        ObjectNode sent = (ObjectNode) server.getData().table("sentEmails").get(0);
        assertEquals("ORD-1001", sent.path("orderId").asText());
        assertEquals("pat.buyer@customer.example", sent.path("emailAddress").asText());
        assertEquals("For the site office", sent.path("message").asText());
        // After sending, the page returns to the order's details.
        waitForText("PO: PO-7781");
        assertEquals(activity.getString(R.string.toast_email_sent), ShadowToast.getTextOfLatestToast());
    }

    /** Types a search in the order editor's product page and waits for a product it finds. */
    private static void searchProducts(Activity editor, String text, String found) throws Exception {
        typeSearch(editor, text);
        waitFor(() -> findViewByText(editor, found) != null);
    }

    @Test
    public void anOpenOrdersPoIsEditedAndAProductAddedAtItsPrice() throws Exception {
        openOrder("Open Orders", "ORD-1002");
        menu(activity, R.id.menu_edit_order);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        // The edit intent is captured but not run, so the editor is built from it and set up here.
        final OrderEditActivity editor = Robolectric.buildActivity(OrderEditActivity.class, edit).setup().get();
        idle();
        assertTrue(visibleTexts(editor).contains("Breaker, 20 A single pole"));

        ((EditText) editor.findViewById(R.id.cust_po_input)).setText("SITE-12B");
        // A second search shows its own products; the one picked is added with a quantity.
        menu(editor, R.id.menu_add_product);
        searchProducts(editor, "tape", "Electrical tape, black, 3/4 in");
        searchProducts(editor, "steel box", "4 in square steel box");
        // The second search replaces the first search's results instead of adding to them.
        assertTrue(findViewByText(editor, "Electrical tape, black, 3/4 in") == null);
        clickRow(editor, "4 in square steel box");
        waitFor(() -> editor.findViewById(R.id.qty_field) != null);
        ((EditText) editor.findViewById(R.id.qty_field)).setText("10");
        editor.findViewById(R.id.add_to_cart_button).performClick();
        idle();
        assertTrue(visibleTexts(editor).contains("4 in square steel box"));
        menu(editor, R.id.menu_save_order);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The editor finishes only after the save, so the server's copy of the order can
                // be read next.
                return editor.isFinishing();
            }
        });
        ObjectNode order = server.getData().first("orders", "orderId", "ORD-1002");
        assertEquals("SITE-12B", order.path("customerPo").asText());
        // Priced as the cart prices it (the customer's own 2.25), and no line is marked overridden.
        assertEquals("CART-BOX4", order.path("orderLines").get(1).path("productId").asText());
        // 10 boxes at 2.25 each gives 22.50; the delta of 0.001 absorbs floating-point error.
        assertEquals(22.50, order.path("orderLines").get(1).path("extendedPrice").asDouble(), 0.001);
        // Searching the serialized order catches the flag on any line.
        assertTrue(!order.toString().contains("\"priceOverride\":true"));
    }

    /**
     * The system's searchables, which Robolectric leaves out: a search box's configuration from
     * its activity's searchable meta-data, so the box asks the suggestion provider as on a device.
     */
    @Implements(SearchManager.class)
    public static class Searchables {
        @Implementation
        protected SearchableInfo getSearchableInfo(ComponentName name) throws Exception {
            PackageManager packages = RuntimeEnvironment.getApplication().getPackageManager();
            XmlPullParser xml = packages.getActivityInfo(name, PackageManager.GET_META_DATA).loadXmlMetaData(packages, "android.app.searchable");
            return ReflectionHelpers.callStaticMethod(SearchableInfo.class, "getActivityMetaData",
                    ClassParameter.from(Context.class, RuntimeEnvironment.getApplication()),
                    ClassParameter.from(XmlPullParser.class, xml), ClassParameter.from(ComponentName.class, name));
        }
    }

    @Test
    @Config(shadows = Searchables.class)
    public void advancedSearchFindsOrdersByPoAndProductKeyword() throws Exception {
        // The box asks for suggestions only from a shown window, which Robolectric marks so on request.
        System.setProperty("robolectric.areWindowsMarkedVisible", "true");
        try {
            launchSignedIn("pat.buyer");
        } finally {
            System.clearProperty("robolectric.areWindowsMarkedVisible");
        }
        clickDrawerRow(R.id.drawer_account);
        // The order search box offers "Advanced Search"; a tap on it starts the page.
        MenuItem item = ((Toolbar) activity.findViewById(R.id.app_toolbar)).getMenu().findItem(R.id.menu_search);
        item.expandActionView();
        SearchView box = (SearchView) item.getActionView();
        box.setQuery("7781", false);
        // The query yields a single suggestion row, which is the Advanced Search entry.
        waitFor(() -> box.getSuggestionsAdapter().getCount() == 1);
        // Column 1 of the suggestion cursor holds the text shown for the row.
        assertEquals("Advanced Search", ((Cursor) box.getSuggestionsAdapter().getItem(0)).getString(1));
        AutoCompleteTextView text = (AutoCompleteTextView) box.findViewById(R.id.search_src_text);
        // The listener is called directly for position 0, standing in for a tap on the first
        // suggestion.
        text.getOnItemClickListener().onItemClick(null, null, 0, 0);
        // The intent the suggestion started is delivered back to the running activity through
        // newIntent.
        controller.newIntent(deliverStartedIntents());
        idle();
        // The page starts on invoices; open orders are picked.
        ((Spinner) activity.findViewById(R.id.ord_type_picker)).setSelection(0);
        ((Spinner) activity.findViewById(R.id.ord_search_type_picker)).setSelection(1);
        ((Spinner) activity.findViewById(R.id.prd_search_type_picker)).setSelection(1);
        idle();
        ((EditText) activity.findViewById(R.id.ord_search_input)).setText("7781");
        ((EditText) activity.findViewById(R.id.prd_search_input)).setText("conduit");
        activity.findViewById(R.id.start_search_btn).performClick();
        idle();
        // The page searches the last month by default; the order is older.
        waitForText(activity.getString(R.string.no_orders_found));

        // Back returns to the search form with its entries kept, so only the start date changes
        // before the search is repeated.
        activity.onBackPressed();
        idle();
        activity.findViewById(R.id.st_dt_btn).performClick();
        idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month argument is zero-based, as in Calendar.
        picker.updateDate(2026, 9, 1);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
        activity.findViewById(R.id.start_search_btn).performClick();
        idle();
        waitForText("ORD-1001");
        List<String> texts = visibleTexts(activity);
        assertTrue(texts.contains("1 order found"));
        // Another customer's PO-7781-HB and orders without conduit stay out.
        assertTrue(!texts.contains("ORD-2001") && !texts.contains("ORD-1002"));
    }

    @Test
    public void aBidIsApprovedThroughTheShippingPageButNotAnExpiredOne() throws Exception {
        launchSignedIn("pat.buyer");
        clickDrawerRow(R.id.drawer_account);
        clickRow(activity.getString(R.string.order_type_bids));
        waitForText("ORD-1004");
        clickRow("ORD-1004");
        // ORD-1004 is the expired bid: it can still be edited, but it offers no approve item.
        waitForText(activity.getString(R.string.order_status_value, "B-Bid"));
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.app_toolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.menu_approve_bid) == null);
        assertNotNull(toolbar.getMenu().findItem(R.id.menu_edit_order));

        activity.onBackPressed();
        idle();
        clickRow("ORD-1003");
        waitForText("PO: BID-SCHOOL");
        menu(activity, R.id.menu_approve_bid);
        Intent approve = shadowOf(activity).getNextStartedActivity();
        // The same editor activity is used, and this extra switches it to bid approval.
        assertTrue(approve.getBooleanExtra("bid_approval", false));
        OrderEditActivity editor = Robolectric.buildActivity(OrderEditActivity.class, approve).setup().get();
        idle();
        assertEquals("ORD-1003", editor.getPresenter().getOrder().getOrderId());
        assertTrue(visibleTexts(editor).contains("BID-SCHOOL"));
        // The next button on the shipping page completes the approval and finishes the editor.
        editor.findViewById(R.id.next_btn).performClick();
        waitFor(() -> editor.isFinishing());
        // Approval turns the bid into an open order on the server.
        assertEquals("O-Open", server.getData().first("orders", "orderId", "ORD-1003").path("orderStatus").asText());
        // The approval result is handed back to the order page, which then shows the open status.
        shadowOf(activity).receiveResult(approve, Activity.RESULT_OK, null);
        waitForText(activity.getString(R.string.order_status_value, "O-Open"));
    }
}
