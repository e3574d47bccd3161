/*
 * Static helpers that build and read intents. Command intents are sent to MainActivity with a
 * Destination name in a command-name extra, which getCommand turns back into the enum; push
 * messages, search info and ship-to lists ride along as further extras. Other factories build
 * dial, email, modal-page, map, directions and camera intents. Several of them return null when no
 * activity handles the action or there is no address to show. addUriPermissionFlags adds flags
 * and, on some API levels, clip data for URIs passed to other apps.
 */
package intents;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;

import com.welviro.oetouch.model.Address;
import com.welviro.oetouch.model.Customer;
import com.welviro.oetouch.ui.ApplicationPage;
import com.welviro.oetouch.ui.BasicModalActivity;
import com.welviro.oetouch.ui.MainActivity;
import com.welviro.sdk.push.PushMessage;
import com.welviro.sdk.util.CollectionUtils;
import com.welviro.sdk.util.StringUtils;

import app.util.LogTags;

import java.util.List;

public class IntentFactory {
    private static final String tag = LogTags.makeLogTag("MainActivityIntents");

    /**
     * Constants travel as their names (toString when written, valueOf when read), so renaming one
     * makes intents built under the old name read back as UnknownCommand.
     */
    public enum Destination {
        SelectCustomer,
        SelectShipTo,
        SearchForProducts,
        SearchForOrders,
        SearchForOrdersAdv,
        AutoLogOut,
        PromptForLogout,
        RelogUser,
        AddOrderComment,
        HandlePushNotification,
        UnknownCommand
    }
    
    /**
     * A missing or empty name gives UnknownCommand. A name that matches no constant makes valueOf
     * throw; that exception is caught and also mapped to UnknownCommand.
     */
    public static Destination getCommand(Intent intent) {
        Destination dest = Destination.UnknownCommand;
        String commandName = intent.getStringExtra("com.welviro.oetouch.extra.command_name");
        if (!StringUtils.isNullOrEmpty(commandName)) {
            try {
                return Destination.valueOf(commandName);
            } catch (Exception e) {
                new StringBuilder().append("Invalid MainActivityCommand: ").append(commandName);
                return Destination.UnknownCommand;
            }
        } else {
            return dest;
        }
    }
    
    public static PushMessage getPushNotification(Intent intent) {
        return (PushMessage) intent.getParcelableExtra("com.welviro.oetouch.extra.push_notification");
    }
    
    /**
     * T is inferred at the call site, so asking for the wrong type fails with a ClassCastException
     * where the result is assigned, not here.
     */
    public static <T extends Parcelable> T getSearchInfo(Intent intent) {
        return intent.getParcelableExtra("com.welviro.oetouch.extra.search_info");
    }
    
    public static List<Customer> getShipToList(Intent intent) {
        return intent.getParcelableArrayListExtra("com.welviro.oetouch.extra.shipto_list");
    }
    
    /**
     * setFlags replaces any existing flags rather than adding to them. The command is stored by
     * name, which is the form getCommand parses.
     */
    public static Intent createCommandIntent(Destination command, Context context) {
        Intent result = new Intent("com.welviro.oetouch.actions.main_command", null, context, MainActivity.class);
        result.setFlags(603979776);
        result.putExtra("com.welviro.oetouch.extra.command_name", command.toString());
        return result;
    }
    
    public static Intent createPushNotificationIntent(PushMessage pushMessage, Context context) {
        // Reuses createCommandIntent, so the result targets MainActivity with the
        // HandlePushNotification command.
        Intent result = createCommandIntent(Destination.HandlePushNotification, context);
        result.putExtra("com.welviro.oetouch.extra.push_notification", pushMessage);
        return result;
    }
    
    /**
     * Recognises command intents by their action alone, not by the presence of a command extra.
     */
    public static boolean isCommandIntent(Intent intent) {
        return "com.welviro.oetouch.actions.main_command".equals(intent.getAction());
    }
    
    public static void putSearchInfo(Intent intent, Parcelable searchInfo) {
        if (searchInfo != null) {
            intent.putExtra("com.welviro.oetouch.extra.search_info", searchInfo);
        }
    }
    
    public static void putShipToList(Intent intent, List<Customer> shipToList) {
        intent.putParcelableArrayListExtra("com.welviro.oetouch.extra.shipto_list", CollectionUtils.asArrayList(shipToList));
    }
    
    /**
     * Returns null when no activity handles DIAL. dialData is appended after "tel:" without being
     * encoded.
     */
    public static Intent createDialIntent(Context context, String dialData) {
        Intent intent = null;
        if (canResolveIntent(context, "android.intent.action.DIAL")) {
            intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + dialData));
        }
        return intent;
    }
    
    public static Intent createEmailIntent(String toAddress, String subject, String message) {
        return createEmailIntentWithAttachment(toAddress, subject, message, null);
    }
    
    /**
     * Each extra is added only when non-empty. The recipient is wrapped in a one-element array for
     * the EMAIL extra. An attachment adds the STREAM extra plus the non-camera URI flags.
     */
    public static Intent createEmailIntentWithAttachment(String toAddress, String subject, String message, Uri attachmentUri) {
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("vnd.android.cursor.dir/email");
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
    
    /**
     * The page is identified by its class name, stored as a string under "root_page".
     */
    public static Intent createModalIntent(Context context, Class<? extends ApplicationPage> pageType) {
        Intent intent = new Intent(context, BasicModalActivity.class);
        intent.putExtra("root_page", pageType.getName());
        return intent;
    }
    
    /**
     * Returns null only when both addresses yield no query. When one is missing its side is left
     * empty: for example, no start and a destination of "1 Main St" gives saddr= followed by
     * daddr=1+Main+St.
     */
    public static Intent createDirectionsIntent(Address startAddress, Address destAddress) {
        Uri uri;
        String start = formatAddressQuery(startAddress);
        String end = formatAddressQuery(destAddress);
        Intent intent = null;
        if (!StringUtils.isNullOrEmpty(start) || !StringUtils.isNullOrEmpty(end)) {
            uri = Uri.parse(String.format("http://maps.google.com/maps?saddr=%s&daddr=%s&directionsmode=driving", start == null ? "" : start, end == null ? "" : end));
            intent = new Intent("android.intent.action.VIEW", uri);
        }
        return intent;
    }
    
    /**
     * Uses a geo URI at 0,0 with the address as a search query. Returns null when the address has
     * no usable parts.
     */
    public static Intent createMapIntent(Address addr) {
        Uri uri;
        Intent intent = null;
        String query = formatAddressQuery(addr);
        if (!StringUtils.isNullOrEmpty(query)) {
            uri = Uri.parse("geo:0,0?q=" + query);
            intent = new Intent("android.intent.action.VIEW", uri);
        }
        return intent;
    }
    
    /**
     * Returns null when the output URI is null or no activity handles image capture. Otherwise it
     * sets the output extra and adds the camera URI flags.
     */
    public static Intent createImageCaptureIntent(Context context, Uri outputFileUri) {
        Intent intent = null;
        if (outputFileUri != null && canResolveIntent(context, "android.media.action.IMAGE_CAPTURE")) {
            Intent captureIntent = new Intent("android.media.action.IMAGE_CAPTURE");
            captureIntent.putExtra("output", outputFileUri);
            addUriPermissionFlags(captureIntent, outputFileUri, true);
            intent = captureIntent;
        }
        return intent;
    }
    
    private static String formatAddressQuery(Address addr) {
        if (addr != null) {
            String[] parts = {addr.getAddressLine1(), addr.getLocality(), addr.getRegion(), addr.getPostalCode()};
            StringBuilder query = new StringBuilder();
            boolean addComma = false;
            for (String part : parts) {
                if (!StringUtils.isNullOrEmpty(part)) {
                    if (addComma) {
                        query.append(",+");
                    }
                    query.append(Uri.encode(part).replaceAll("%20", "+"));
                    addComma = true;
                }
            }
            if (query.length() > 0) {
                return query.toString();
            }
        }
        return null;
    }
    
    public static void addUriPermissionFlags(Intent intent, Uri uri, boolean isForCamera) {
        // Below API 16 nothing is added. From API 16 through 21 the URI is also attached as
        // ClipData, and from API 16 on camera intents get flag value 3 while others get 1.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                intent.setClipData(ClipData.newRawUri("", uri));
            }
            intent.addFlags(isForCamera ? 3 : 1);
        }
    }
    
    /**
     * Queries with MATCH_DEFAULT_ONLY, so only activities that can be started by an implicit
     * intent count.
     */
    public static boolean canResolveIntent(Context context, String action) {
        return CollectionUtils.hasItems(context.getPackageManager().queryIntentActivities(new Intent(action), PackageManager.MATCH_DEFAULT_ONLY));
    }
}
