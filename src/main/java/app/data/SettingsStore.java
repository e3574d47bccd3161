/*
 * Reads and writes salesperson settings in a private SharedPreferences file, so the file name and
 * each key string must match between loadSettings and saveSettings. Customers get fixed values for
 * every setting except item-comment display, which is still read from preferences. Other users get
 * each stored value, with false or an empty string when a key is absent.
 */
package app.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.welviro.oetouch.managers.UserSessionManager;
import com.welviro.oetouch.model.SalespersonSettings;
import com.welviro.sdk.util.StringUtils;

public class SettingsStore {
    public static SalespersonSettings loadSettings(Context context) {
        SalespersonSettings settings = new SalespersonSettings();
        String prefsName = "com.goinovo.oetouch.prefs";
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);

        // The customer branch ignores the stored pricing, scan, follow-up, printer and caps values
        // without clearing them, so they apply again if the same device later loads as a
        // non-customer.
        if( UserSessionManager.isCustomer() ) {
            settings.setHidePricing(false);
            settings.setScanAsDescription(false);
            settings.setPromptForFollowup(false);
            settings.setPrinterLocationId("");
            settings.setPrinterId("");
            settings.setAllCapsText(false);
            settings.setDisplayItemComments(prefs.getBoolean("disp.item.cmts.property",false));
        } else {
            settings.setHidePricing(prefs.getBoolean("hide.pricing.property", false));

            settings.setScanAsDescription(prefs.getBoolean("scan.description.property", false));

            settings.setPromptForFollowup(prefs.getBoolean("followup.date.property", false));
            settings.setPrinterLocationId(prefs.getString("printerLocation", ""));
            settings.setPrinterId(prefs.getString("printer", ""));

            settings.setAllCapsText(prefs.getBoolean("all.caps.property", false));

            settings.setDisplayItemComments(prefs.getBoolean("disp.item.cmts.property",false));
        }
        return settings;
    }

    /**
     * Writes every key whether or not the user is a customer, so saving settings that loadSettings
     * filled with customer defaults overwrites the stored salesperson values.
     */
    public static void saveSettings(Context context, SalespersonSettings settings) {
        String prefsName = "com.goinovo.oetouch.prefs";
        SharedPreferences prefs = context.getSharedPreferences(prefsName,
            Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();

        prefsEditor.putBoolean("hide.pricing.property", settings.isHidePricing());

        prefsEditor.putBoolean("scan.description.property", settings.isScanAsDescription());

        prefsEditor.putBoolean("followup.date.property", settings.isPromptForFollowup());
        prefsEditor.putString("printerLocation", StringUtils.emptyIfNull(settings.getPrinterLocationId()));
        prefsEditor.putString("printer", StringUtils.emptyIfNull(settings.getPrinterId()));
        prefsEditor.putBoolean("all.caps.property", settings.isAllCapsText());

        prefsEditor.putBoolean("disp.item.cmts.property", settings.isDisplayItemComments());
        // apply stores the edits in memory at once and writes them to disk in the background, so a
        // following loadSettings already sees the new values.
        prefsEditor.apply();
    }
}
