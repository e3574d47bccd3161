package app.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.welviro.oetouch.managers.UserSessionManager;
import com.welviro.oetouch.model.SalespersonSettings;
import com.welviro.sdk.util.StringUtils;

public class SettingsStore {
    /**
     * Customers get fixed defaults for every setting except item comments; only salespeople read
     * the stored values.
     */
    public static SalespersonSettings loadSettings(Context context) {
        SalespersonSettings settings = new SalespersonSettings();
        // This name must match the one in saveSettings or settings will not round-trip.
        String prefsName = "com.goinovo.oetouch.prefs";
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);

        if( UserSessionManager.isCustomer() ) {
            settings.setHidePricing(false);
            settings.setScanAsDescription(false);
            settings.setPromptForFollowup(false);
            // Empty string, not null, marks no printer, matching what saveSettings writes.
            settings.setPrinterLocationId("");
            settings.setPrinterId("");
            settings.setAllCapsText(false);
            settings.setDisplayItemComments(prefs.getBoolean("disp.item.cmts.property",false));
        } else {
            String hrPreferenceKey = "hide.pricing.property";
            settings.setHidePricing(prefs.getBoolean(hrPreferenceKey, false));

            String sadPreferenceKey = "scan.description.property";
            settings.setScanAsDescription(prefs.getBoolean(sadPreferenceKey, false));

            String pffPreferenceKey = "followup.date.property";
            settings.setPromptForFollowup(prefs.getBoolean(pffPreferenceKey, false));
            settings.setPrinterLocationId(prefs.getString("printerLocation", ""));
            settings.setPrinterId(prefs.getString("printer", ""));

            String hctPreferenceKey = "all.caps.property";
            settings.setAllCapsText(prefs.getBoolean(hctPreferenceKey, false));

            String dicPreferenceKey = "disp.item.cmts.property";
            settings.setDisplayItemComments(prefs.getBoolean(dicPreferenceKey,false));
        }
        return settings;
    }

    /**
     * Writes every setting whatever the user type. apply() commits asynchronously, so a read
     * straight after still sees the edited values in memory.
     */
    public static void saveSettings(Context context, SalespersonSettings settings) {
        String prefsName = "com.goinovo.oetouch.prefs";
        SharedPreferences prefs = context.getSharedPreferences(prefsName,
            Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();

        String hrPreferenceKey = "hide.pricing.property";
        prefsEditor.putBoolean(hrPreferenceKey, settings.isHidePricing());

        String dicPreferenceKey = "scan.description.property";
        prefsEditor.putBoolean(dicPreferenceKey, settings.isScanAsDescription());

        String pfdPreferenceKey = "followup.date.property";
        prefsEditor.putBoolean(pfdPreferenceKey, settings.isPromptForFollowup());
        // Null ids are stored as empty strings so loadSettings' "" default and a cleared value
        // read the same.
        prefsEditor.putString("printerLocation", StringUtils.emptyIfNull(settings.getPrinterLocationId()));
        prefsEditor.putString("printer", StringUtils.emptyIfNull(settings.getPrinterId()));
        String ihctPreferenceKey = "all.caps.property";
        prefsEditor.putBoolean(ihctPreferenceKey, settings.isAllCapsText());

        String hprCtPreferenceKey = "disp.item.cmts.property";
        prefsEditor.putBoolean(hprCtPreferenceKey, settings.isDisplayItemComments());
        prefsEditor.apply();
    }
}
