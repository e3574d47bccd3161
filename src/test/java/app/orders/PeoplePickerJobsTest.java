/*
 * One test registers an in-memory contacts provider under the system contacts authority and fills
 * it with two contacts. It then walks from an open order's e-mail page into the people picker,
 * grants the contacts permission, searches and picks an e-mail address. The picker's result is
 * handed back to the order page, whose address field must then hold the picked address.
 * AddressBook keeps contacts and data rows in two tables, and each uri's last segment picks the
 * table. addContact writes a contact row plus one data row per mimetype, value and type triple.
 */
package app.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.widget.EditText;

import app.AppTestBase;

import com.inlinelectric.oetouch.R;
import com.welviro.oetouch.ui.people.PeopleActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * An address is picked from the device's contacts for the order e-mail.
 */
public class PeoplePickerJobsTest extends AppTestBase {

    /** The device's address book: its contacts and data rows, queried as the system provider is. */
    public static class AddressBook extends ContentProvider {
        /**
         * SQLiteDatabase.create(null) opens an in-memory database, so every test run starts with
         * empty tables.
         */
        private final SQLiteDatabase db = SQLiteDatabase.create(null);

        @Override
        public boolean onCreate() {
            // Only the columns this test writes or the picker reads are created, each named after
            // its contacts column.
            db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, lookup TEXT, display_name TEXT, photo_thumb_uri TEXT, sort_key TEXT)");
            db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, lookup TEXT, mimetype TEXT, data1 TEXT, data2 INTEGER, data3 TEXT)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Contacts.CONTENT_URI ends in "contacts" and Data.CONTENT_URI ends in "data", so each
            // reaches its table. Projection, selection, arguments and sort order are passed
            // straight through, so they must use the column names created above.
            return db.query(uri.getLastPathSegment(), projection, selection, args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // db.insert returns the new row id, or -1 if the insert fails, and that value is
            // appended to the uri as it is.
            return ContentUris.withAppendedId(uri, db.insert(uri.getLastPathSegment(), null, values));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Update and delete change nothing and report zero rows.
            return 0;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }
    }

    private void addContact(String lookup, String name, Object... mimeValueTypes) {
        ContentValues contact = new ContentValues();
        contact.put("lookup", lookup);
        contact.put("display_name", name);
        contact.put("sort_key", name);
        activity.getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, contact);
        // The values come in threes: mimetype, value, type. Six values make two data rows, while a
        // count that is not a multiple of three runs past the array's end.
        for (int i = 0; i < mimeValueTypes.length; i += 3) {
            ContentValues data = new ContentValues();
            data.put("lookup", lookup);
            data.put("mimetype", (String) mimeValueTypes[i]);
            data.put("data1", (String) mimeValueTypes[i + 1]);
            data.put("data2", (Integer) mimeValueTypes[i + 2]);
            activity.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, data);
        }
    }

    @Test
    public void aContactsAddressIsPickedForTheOrderEmail() throws Exception {
        ProviderInfo info = new ProviderInfo();
        info.authority = ContactsContract.AUTHORITY;
        // The provider is created with the contacts authority before any insert, so the resolver
        // calls below and the picker's queries reach it.
        Robolectric.buildContentProvider(AddressBook.class).create(info);
        launchSignedIn("pat.buyer");
        addContact("robin", "Robin Hale", CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "309-555-0100", CommonDataKinds.Phone.TYPE_WORK,
                CommonDataKinds.Email.CONTENT_ITEM_TYPE, "robin.hale@customer.example", CommonDataKinds.Email.TYPE_WORK);
        addContact("ann", "Ann Lee", CommonDataKinds.Email.CONTENT_ITEM_TYPE, "ann.lee@customer.example", CommonDataKinds.Email.TYPE_HOME);
        clickDrawerRow(R.id.drawer_account);
        clickRow("Open Orders");
        waitFor(() -> findViewByText(activity, "ORD-1001") != null);
        clickRow("ORD-1001");
        waitFor(() -> findViewByText(activity, "PO: PO-7781") != null);
        OrderJobsTest.menu(activity, R.id.menu_email_order);
        waitFor(() -> activity.findViewById(R.id.people_button) != null);
        activity.findViewById(R.id.people_button).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // The picker is built from the captured request, because Robolectric does not start it.
        final PeopleActivity people = Robolectric.buildActivity(PeopleActivity.class, pick.intent).setup().get();
        idle();

        // The picker asks for the contacts permission; the user grants it.
        ShadowActivity.PermissionsRequest asked = shadowOf(people).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_CONTACTS, asked.requestedPermissions[0]);
        // The shadow application records the grant, so permission checks made after the callback
        // see it granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Only the first entry is granted, and it is checked above to be the contacts permission;
        // any other requested permission is reported as denied.
        people.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        waitFor(() -> findViewByText(people, "Ann Lee") != null);
        ((EditText) people.findViewById(R.id.search_text_input)).setText("rob");
        // Typing "rob" narrows the list to the matching contact.
        waitFor(() -> findViewByText(people, "Ann Lee") == null && findViewByText(people, "Robin Hale") != null);
        clickRow(people, "Robin Hale");
        waitFor(() -> findViewByText(people, "robin.hale@customer.example") != null);
        // A tap on the phone number is a mistake that picks nothing.
        clickRow(people, "309-555-0100");
        // The picker stays open after the phone tap, because only an e-mail row ends it.
        assertTrue(!people.isFinishing());
        clickRow(people, "robin.hale@customer.example");
        assertTrue(people.isFinishing());

        // The picker's own result code and intent are forwarded to the order page's request.
        shadowOf(activity).receiveResult(pick.intent, shadowOf(people).getResultCode(), shadowOf(people).getResultIntent());
        idle();
        assertEquals("robin.hale@customer.example", ((EditText) activity.findViewById(R.id.email_addr_input)).getText().toString());
    }
}
