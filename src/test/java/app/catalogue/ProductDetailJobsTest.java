/*
 * Tests the product detail page and what it leads to, on a tall screen. openProduct signs in,
 * searches, taps a result, then waits for the List price label that the detail shows. From there
 * the tests open the price breaks and branch stock, the specifications and the image page. They
 * also cover the cart add with its related-items prompt and the nonstock request for a scanned
 * code the stub does not know. Some tests change the buyer's record or add stub data, such as a
 * product image, before opening the app.
 */
package app.catalogue;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.ListView;

import app.screens.ProductImageFragment;

import com.inlinelectric.oetouch.R;
import com.welviro.oetouch.managers.CartManager;

import org.codehaus.jackson.node.ObjectNode;
import org.junit.Test;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import stub.StubData;

/**
 * A product's detail, specifications, quantity breaks, branch stock, image (replaced
 * or shared), adding it to the cart with the related-items prompt, and a request for an item not
 * found.
 */
@Config(qualifiers = "w400dp-h1400dp")
public class ProductDetailJobsTest extends CatalogueTestBase {

    private void openProduct(String search, String description) throws Exception {
        launchSignedIn("pat.buyer");
        search(search);
        tapRow(description);
        // List price appears on the detail page, so the later row taps run against a loaded page.
        waitForText("List price");
    }

    @Test
    public void detailShowsPricesBreaksAndBranchStock() throws Exception {
        openProduct("emt", "EMT conduit 3/4 in x 10 ft");
        assertTrue(visibleTexts(activity).toString(), textContaining("$7.85") != null && textContaining("$9.40") != null);
        // Tapping the Price row opens a dialog of the quantity break prices.
        tapRow("Price");
        assertTrue(dialogTexts().toString(), dialogTexts().contains("$7.40/EA") && dialogTexts().contains("$6.95/EA"));
        // Dismissed so that no later step reads this dialog's texts.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
        tapRow("Availability");
        waitForText("South branch");
        assertTrue(textContaining("North branch") != null && textContaining("West branch") != null);
    }

    @Test
    public void specificationsListTheFactsAndDocuments() throws Exception {
        openProduct("troffer", "LED troffer 2x4 ft 4000K");
        tapRow("Technical Info");
        waitForText("Color temperature");
        assertTrue(textContaining("5000") != null && textContaining("Installation guide") != null);
    }

    @Test
    public void aPickedImageReplacesTheProductImage() throws Exception {
        // The upload flag is set on the buyer before sign-in, so the image page offers the upload
        // button.
        server.getData().first("erpUsers", "alias", "PBUYER").put("prdImageUploadAllowed", true);
        openProduct("troffer", "LED troffer 2x4 ft 4000K");
        ListView list = (ListView) activity.findViewById(R.id.list_view);
        // The first row of the detail list opens the image page.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        idle();
        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(String.valueOf(page), page instanceof ProductImageFragment);
        // With no image shown there is nothing to share.
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.app_toolbar);
        assertTrue(!toolbar.getMenu().findItem(R.id.menu_share).isVisible());
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.findViewById(R.id.upload_prd_btn).performClick();
        idle();
        // what the gallery hands back: a picture file
        File picture = File.createTempFile("picked", ".png");
        Files.write(picture.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        // The picked file's Uri goes straight to the page's onActivityResult as the data, after
        // which the send item shows.
        page.onActivityResult(0, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        idle();
        assertTrue(toolbar.getMenu().findItem(R.id.menu_send).isVisible());
        toolbar.getMenu().performIdentifierAction(R.id.menu_send, 0);
        waitFor(() -> server.getData().first("productImages", "partNumber", "CAT-LED24") != null);
        // The stub stores the upload under the product's part number, and its bytes must equal the
        // file's exactly.
        assertArrayEquals(Files.readAllBytes(picture.toPath()), server.getData().first("productImages", "partNumber", "CAT-LED24").path("image").getBinaryValue());
        // Once sent, the photo is not sent again, but another one picked can be.
        waitFor(() -> !toolbar.getMenu().findItem(R.id.menu_send).isVisible());
        // Handing the file back again counts as a newly picked image, so send shows once more.
        page.onActivityResult(0, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        idle();
        assertTrue(toolbar.getMenu().findItem(R.id.menu_send).isVisible());
    }

    /** A product's image, opened from its page, is shared as the cached file through the FileProvider. */
    @Test
    public void theShownImageIsSharedThroughTheFileProvider() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4 by 4 PNG made by Bitmap.compress is stored in the stub under CAT-EMT34, so the image
        // page has something to show and share.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        ObjectNode image = StubData.MAPPER.createObjectNode();
        image.put("partNumber", "CAT-EMT34");
        image.put("image", png.toByteArray());
        server.getData().add("productImages", image);
        openProduct("emt", "EMT conduit 3/4 in x 10 ft");
        ListView list = (ListView) activity.findViewById(R.id.list_view);
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.app_toolbar);
        // The wait covers the image load: the share item must exist and be visible before it is
        // pressed.
        waitFor(() -> toolbar.getMenu().findItem(R.id.menu_share) != null && toolbar.getMenu().findItem(R.id.menu_share).isVisible());
        toolbar.getMenu().performIdentifierAction(R.id.menu_share, 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Sharing starts a chooser, and the send intent wrapped inside it carries the image as a
        // stream.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", shared.getScheme());
        assertEquals("com.inlinelectric.oetouch.provider.fileProvider", shared.getAuthority());
        // The content Uri comes from the app's provider authority, and the send grants read
        // permission on it; reading it back gives the same bytes.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        InputStream in = activity.getContentResolver().openInputStream(shared);
        assertArrayEquals(png.toByteArray(), in.readAllBytes());
    }

    @Test
    public void addingToTheCartNeedsAQuantityAndPromptsForRelatedItems() throws Exception {
        openProduct("emt", "EMT conduit 3/4 in x 10 ft");
        ((EditText) activity.findViewById(R.id.qty_field)).setText("0");
        activity.findViewById(R.id.add_to_cart_button).performClick();
        idle();
        assertTrue(dialogTexts().toString(), dialogTexts().contains("Enter a quantity."));
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
        ((EditText) activity.findViewById(R.id.qty_field)).setText("12");
        activity.findViewById(R.id.add_to_cart_button).performClick();
        Intent prompt = null;
        // Polls up to 200 times at 20 ms, about 4 seconds, idling each time and skipping started
        // activities without the root_page extra, until the related items prompt starts.
        for (int i = 0; i < 200 && prompt == null; i++) {
            Thread.sleep(20);
            idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            prompt = next != null && next.hasExtra("root_page") ? next : null;
        }
        assertTrue("no related prompt", prompt != null);
        activity = null;
        // Robolectric records started activities without launching them, so the prompt is run as
        // its own BasicModalActivity built from the captured intent.
        android.app.Activity modal = org.robolectric.Robolectric.buildActivity(com.welviro.oetouch.ui.BasicModalActivity.class, prompt).setup().get();
        waitFor(() -> findViewByText(modal, "EMT compression coupling 3/4 in") != null);
        rowShowing(modal, "EMT compression coupling 3/4 in").findViewById(R.id.add_to_cart_button).performClick();
        // The coupling added from the prompt's row becomes the second cart row, after the 12
        // conduits.
        waitFor(() -> CartManager.readRows(modal.getContentResolver()).size() == 2);
        assertEquals("CAT-EMTC34", CartManager.readRows(modal.getContentResolver()).get(1).productId);
    }

    @Test
    public void anUnknownScannedItemCanBeRequestedAsNonstock() throws Exception {
        // productNotFoundAllowed is set on the buyer, and the scanned code matches no product in
        // the stub.
        server.getData().first("erpUsers", "alias", "PBUYER").put("productNotFoundAllowed", true);
        launchSignedIn("pat.buyer");
        scan("555000111");
        // the product page comes once the scanned code's search answers (a background load)
        waitFor(() -> activity.findViewById(R.id.add_nonstock_btn) != null && activity.findViewById(R.id.add_nonstock_btn).isShown());
        activity.findViewById(R.id.add_nonstock_btn).performClick();
        idle();
        waitForText("Product Not Found");
        ((EditText) activity.findViewById(R.id.brand_input)).setText("Acme");
        ((EditText) activity.findViewById(R.id.qty_input)).setText("4");
        activity.findViewById(R.id.send_request_btn).performClick();
        // After the request is sent, a page showing the typed brand comes back.
        waitFor(() -> textContaining("Acme") != null);
    }
}
