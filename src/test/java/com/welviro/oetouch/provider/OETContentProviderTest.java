/*
 * Checks that the content provider stores session rows and that an update or delete limited by a
 * selection touches only the matching row. Two identical rows are inserted, one is updated by its
 * _id, both are read back in _id order, and the updated row is then deleted by its ship-to value.
 */
package com.welviro.oetouch.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OETContentProviderTest {

    @Test
    public void sessionRowIsSavedReadBackAndOnlyTheSelectedRowChanges() {
        // Registers the provider under its authority, so the resolver sends the session URI to it.
        Robolectric.setupContentProvider(OETContentProvider.class, ProviderContract.CONTENT_AUTHORITY);
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        Uri sessions = ProviderContract.SessionSettings.contentUri;

        ContentValues first = new ContentValues();
        first.put("sel_shipto", "");
        first.put("last_interaction", 0L);
        // The insert returns the new row's URI, and getIdFromUri reads the _id back from it.
        long firstId = ProviderContract.SessionSettings.getIdFromUri(cr.insert(sessions, first));
        ContentValues second = new ContentValues(first);
        // The copy constructor gives the second row the same blank ship-to and zero time as the
        // first.
        long secondId = ProviderContract.SessionSettings.getIdFromUri(cr.insert(sessions, second));

        // the same update UserSessionManager.saveSession makes: one row, chosen by a parameter
        ContentValues saved = new ContentValues();
        saved.put("sel_shipto", "C1001-02");
        saved.put("last_interaction", 1234L);
        // The id is bound through "?", and a count of 1 shows that only the first row matched.
        assertEquals(1, cr.update(sessions, saved, "_id = ?", new String[]{Long.toString(firstId)}));

        try (Cursor c = cr.query(sessions, new String[]{"_id", "sel_shipto", "last_interaction"}, null, null, "_id")) {
            assertTrue(c.moveToNext());
            assertEquals(firstId, c.getLong(0));
            assertEquals("C1001-02", c.getString(1));
            assertEquals(1234L, c.getLong(2));
            assertTrue(c.moveToNext());
            assertEquals(secondId, c.getLong(0));
            // The second row keeps its blank ship-to, so the update did not spill over to it.
            assertEquals("", c.getString(1));
        }

        // Only the updated row carries that ship-to, so one row remains.
        assertEquals(1, cr.delete(sessions, "sel_shipto = ?", new String[]{"C1001-02"}));
        try (Cursor c = cr.query(sessions, null, null, null, null)) {
            assertEquals(1, c.getCount());
        }
    }
}
