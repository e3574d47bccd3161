/*
 * Signs in as an employee working for customer C1000, opens My Profile and checks the contact rows
 * and the intents their taps record in Robolectric. Each tap's outcome is read with nextStart,
 * which pops the next recorded intent, so null proves that a tap started nothing. The tall-screen
 * qualifier leaves room for the profile and contact pages on screen.
 */
package app.account;

import static app.account.AccountJobsTest.clickMenu;
import static app.account.AccountJobsTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import app.AppTestBase;

import com.inlinelectric.oetouch.R;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * For an employee: the profile lists the chosen customer's contacts, and a contact's
 * page dials, e-mails and adds the contact to the phone's contacts.
 */
@Config(qualifiers = "h1400dp")
public class ContactJobsTest extends AppTestBase {

    private void openProfileOfC1000() throws Exception {
        launchAsEmployee("sam.sales", "C1000");
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.packageName = "dialer.example";
        dialer.activityInfo.name = "Dialer";
        // The dialer is registered before any tap, so ACTION_DIAL intents resolve to an installed
        // app.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_DIAL), dialer);
        clickDrawerRow(R.id.drawer_account);
        tapRow(activity, "My Profile", -10);
        // The contacts appear after the page opens, so the helper waits for one of C1000's contact
        // names before returning.
        waitFor(() -> findViewByText(activity, "Robin Hale") != null);
    }

    private Intent nextStart() {
        // Each call consumes one recorded intent, so the checks must follow the taps in order.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void theProfileListsTheCustomersContactsAndDialsTheShipTo() throws Exception {
        openProfileOfC1000();
        List<String> texts = visibleTexts(activity);
        // C1000's two contacts; the other customer's contact stays out.
        assertTrue(texts.toString(), texts.contains("Lee Moreno") && texts.contains("lee.moreno@customer.example"));
        assertTrue(!texts.contains("Kim Ortiz"));

        // A tap on a section heading is a mistake that starts nothing.
        tapRow(activity, "Contacts", -10);
        assertNull(nextStart());

        tapRow(activity, "217-555-0140", -10);
        Intent dial = nextStart();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:217-555-0140", dial.getDataString());
    }

    @Test
    public void aContactIsEmailedAndAddedToThePhonesContacts() throws Exception {
        openProfileOfC1000();
        tapRow(activity, "Robin Hale", -10);
        List<String> texts = visibleTexts(activity);
        // The name and job title share one text view, joined by a line break.
        assertTrue(texts.toString(), texts.contains("Robin Hale\nPurchasing manager") && texts.contains("217-555-0199"));

        // The name row is no phone or address: a tap on it starts nothing.
        tapRow(activity, "Robin Hale\nPurchasing manager", -10);
        assertNull(nextStart());

        tapRow(activity, "robin.hale@customer.example", -10);
        Intent mail = nextStart();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The address travels as the first entry of the EXTRA_EMAIL string array.
        assertEquals("robin.hale@customer.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // Add contact hands the phone's contacts app an ACTION_INSERT carrying the name and one
        // data row for each number and address.
        clickMenu(activity, R.id.menu_add_contact);
        Intent insert = nextStart();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals("Robin Hale", insert.getStringExtra("name"));
        ArrayList<ContentValues> data = insert.getParcelableArrayListExtra("data");
        // Three data rows: the two phone numbers first and the e-mail last, each value in the
        // data1 column.
        assertEquals(3, data.size());
        assertEquals("217-555-0142", data.get(0).getAsString("data1"));
        assertEquals("217-555-0199", data.get(1).getAsString("data1"));
        assertEquals("robin.hale@customer.example", data.get(2).getAsString("data1"));
    }
}
