package intents;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.welviro.oetouch.model.Customer;
import com.welviro.oetouch.ui.MainActivity;
import com.welviro.sdk.push.PushMessage;
import com.welviro.sdk.util.CollectionUtils;
import com.welviro.sdk.util.StringUtils;

import app.util.LogTags;

import java.util.List;

public class IntentFactory {
    private static final String tag = LogTags.makeLogTag("MainActivityIntents");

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
    
    public static Destination getCommand(Intent intent) {
        // Never throws for bad input: a missing, empty or unrecognised name gives UnknownCommand.
        Destination dest = Destination.UnknownCommand;
        String commandName = intent.getStringExtra("com.welviro.oetouch.extra.command_name");
        if (!StringUtils.isNullOrEmpty(commandName)) {
            try {
                // valueOf is case-sensitive, so the extra must match a constant's exact name.
                // Renaming a constant breaks intents built with the old name.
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
     * T is chosen by the caller and not checked here, so a wrong type fails with
     * ClassCastException at the caller's assignment.
     */
    public static <T extends Parcelable> T getSearchInfo(Intent intent) {
        return intent.getParcelableExtra("com.welviro.oetouch.extra.search_info");
    }
    
    public static List<Customer> getShipToList(Intent intent) {
        return intent.getParcelableArrayListExtra("com.welviro.oetouch.extra.shipto_list");
    }
    
    public static Intent createCommandIntent(Destination command, Context context) {
        Intent result = new Intent("com.welviro.oetouch.actions.main_command", null, context, MainActivity.class);
        result.setFlags(603979776);
        // For an enum, toString returns the constant name unless overridden, which keeps this in
        // step with valueOf in getCommand.
        result.putExtra("com.welviro.oetouch.extra.command_name", command.toString());
        return result;
    }
    
    public static Intent createPushNotificationIntent(PushMessage pushMessage, Context context) {
        // Carries the HandlePushNotification command so getCommand routes it like any other
        // command.
        Intent result = createCommandIntent(Destination.HandlePushNotification, context);
        result.putExtra("com.welviro.oetouch.extra.push_notification", pushMessage);
        return result;
    }
    
    public static boolean isCommandIntent(Intent intent) {
        // Only the action is checked; the command name may still be missing.
        return "com.welviro.oetouch.actions.main_command".equals(intent.getAction());
    }
    
    public static void putSearchInfo(Intent intent, Parcelable searchInfo) {
        // A null leaves the extra absent, so getSearchInfo then returns null.
        if (searchInfo != null) {
            intent.putExtra("com.welviro.oetouch.extra.search_info", searchInfo);
        }
    }
    
    public static void putShipToList(Intent intent, List<Customer> shipToList) {
        // The extra needs an ArrayList, so other List types are converted first.
        intent.putParcelableArrayListExtra("com.welviro.oetouch.extra.shipto_list", CollectionUtils.asArrayList(shipToList));
    }
}
