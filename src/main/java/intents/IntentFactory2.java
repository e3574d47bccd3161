package intents;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.welviro.oetouch.model.Address;
import com.welviro.oetouch.ui.ApplicationPage;
import com.welviro.oetouch.ui.BasicModalActivity;
import com.welviro.sdk.util.CollectionUtils;
import com.welviro.sdk.util.StringUtils;

public class IntentFactory2 {
    public static Intent createDialIntent(Context context, String dialData) {
        Intent intent = null;
        // Returns null when no activity handles DIAL, so callers must check for null. dialData is
        // appended without encoding.
        if (canResolveIntent(context, "android.intent.action.DIAL")) {
            intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + dialData));
        }
        return intent;
    }
    
    public static Intent createEmailIntent(String toAddress, String subject, String message) {
        return createEmailIntentWithAttachment(toAddress, subject, message, null);
    }
    
    public static Intent createEmailIntentWithAttachment(String toAddress, String subject, String message, Uri attachmentUri) {
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("vnd.android.cursor.dir/email");
        // Empty fields are left out rather than sent as blank extras.
        if (!StringUtils.isNullOrEmpty(toAddress)) {
            intent.putExtra("android.intent.extra.EMAIL", new String[]{toAddress});
        }
        if (!StringUtils.isNullOrEmpty(subject)) {
            intent.putExtra("android.intent.extra.SUBJECT", subject);
        }
        if (!StringUtils.isNullOrEmpty(message)) {
            intent.putExtra("android.intent.extra.TEXT", message);
        }
        if (attachmentUri != null) {
            intent.putExtra("android.intent.extra.STREAM", attachmentUri);
            addUriPermissionFlags(intent, attachmentUri, false);
        }
        return intent;
    }
    
    public static Intent createModalIntent(Context context, Class<? extends ApplicationPage> pageType) {
        Intent intent = new Intent(context, BasicModalActivity.class);
        intent.putExtra("root_page", pageType.getName());
        return intent;
    }
    
    public static Intent createDirectionsIntent(Address startAddress, Address destAddress) {
        Uri uri;
        String start = formatAddressQuery(startAddress);
        String end = formatAddressQuery(destAddress);
        Intent intent = null;
        // Returns null only when neither address gives a query. The missing side becomes an empty
        // parameter.
        if (!StringUtils.isNullOrEmpty(start) || !StringUtils.isNullOrEmpty(end)) {
            uri = Uri.parse(String.format("http://maps.google.com/maps?saddr=%s&daddr=%s&directionsmode=driving", start == null ? "" : start, end == null ? "" : end));
            intent = new Intent("android.intent.action.VIEW", uri);
        }
        return intent;
    }
    
    public static Intent createMapIntent(Address addr) {
        Uri uri;
        Intent intent = null;
        String query = formatAddressQuery(addr);
        // Null when the address has no usable parts.
        if (!StringUtils.isNullOrEmpty(query)) {
            uri = Uri.parse("geo:0,0?q=" + query);
            intent = new Intent("android.intent.action.VIEW", uri);
        }
        return intent;
    }
    
    public static Intent createImageCaptureIntent(Context context, Uri outputFileUri) {
        Intent intent = null;
        // Null when there is no output Uri or no camera activity. Only the camera path passes
        // true, so it gets the wider flag set.
        if (outputFileUri != null && canResolveIntent(context, "android.media.action.IMAGE_CAPTURE")) {
            Intent intent2 = new Intent("android.media.action.IMAGE_CAPTURE");
            intent2.putExtra("output", outputFileUri);
            addUriPermissionFlags(intent2, outputFileUri, true);
            intent = intent2;
        }
        return intent;
    }
    
    private static String formatAddressQuery(Address addr) {
        if (addr != null) {
            // Address line 2 is not included.
            String[] parts = {addr.getAddressLine1(), addr.getLocality(), addr.getRegion(), addr.getPostalCode()};
            StringBuilder query = new StringBuilder();
            boolean addComma = false;
            for (String part : parts) {
                // Empty parts are skipped, so no stray separators appear. Example: "1 Main St" and
                // "Springfield" give "1+Main+St,+Springfield".
                if (!StringUtils.isNullOrEmpty(part)) {
                    if (addComma) {
                        query.append(",+");
                    }
                    // Uri.encode turns spaces into %20, which is then rewritten as '+'.
                    query.append(Uri.encode(part).replaceAll("%20", "+"));
                    addComma = true;
                }
            }
            // Returns null instead of "" so callers can test for a missing query.
            if (query.length() > 0) {
                return query.toString();
            }
        }
        return null;
    }
    
    public static void addUriPermissionFlags(Intent intent, Uri uri, boolean isForCamera) {
        // Nothing is set at API 15 or below. On API 16–21 the Uri is also attached as ClipData,
        // and flags are added from 16 up.
        if (Build.VERSION.SDK_INT > 15) {
            if (Build.VERSION.SDK_INT <= 21) {
                intent.setClipData(ClipData.newRawUri("", uri));
            }
            // Camera gets 3, which is flag 1 plus flag 2. Other callers get 1 only.
            intent.addFlags(isForCamera ? 3 : 1);
        }
    }
    
    public static boolean canResolveIntent(Context context, String action) {
        // Matches on the bare action only, with no data or type, so it can report true for an
        // intent that later carries data no one handles.
        return CollectionUtils.hasItems(context.getPackageManager().queryIntentActivities(new Intent(action), 65536));
    }
}
