/*
 * Builds a version 2.0 database by hand in the file the helper uses, then opens it through the
 * helper to check that it comes back at the current version, with the later tables and columns,
 * and with its stored cart line kept.
 */
package app.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OeTouchDatabaseHelperTest {

    private static List<String> columns(SQLiteDatabase db, String table) {
        List<String> names = new ArrayList<>();
        try (Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
            while (c.moveToNext()) {
                names.add(c.getString(c.getColumnIndexOrThrow("name")));
            }
        }
        return names;
    }

    @Test
    public void upgradeFromVersionTwoKeepsTheCartAndAddsTheNewColumns() {
        // a version 2.0 database: no order_addl, no last_interaction, no availability columns
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(
                RuntimeEnvironment.getApplication().getDatabasePath("oetouch.db"), null);
        old.execSQL("CREATE TABLE session_settings (_id INTEGER PRIMARY KEY AUTOINCREMENT, sel_shipto TEXT)");
        old.execSQL("CREATE TABLE cart_items (_id INTEGER PRIMARY KEY AUTOINCREMENT, product_id TEXT, quantity INTEGER NOT NULL DEFAULT 0)");
        old.execSQL("CREATE TABLE photos (_id INTEGER PRIMARY KEY AUTOINCREMENT, uri TEXT)");
        ContentValues line = new ContentValues();
        line.put("product_id", "WIRE-12");
        line.put("quantity", 5);
        old.insert("cart_items", null, line);
        // The major version sits above the low 16 bits, so 2 << 16 (131072) marks the file as 2.0,
        // below the 6 << 16 expected once the helper has opened it.
        old.setVersion(2 << 16);
        old.close();

        SQLiteDatabase db = new OeTouchDatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();

        assertEquals(6 << 16, db.getVersion());
        assertTrue(columns(db, "session_settings").contains("last_interaction"));
        assertTrue(columns(db, "cart_items").containsAll(List.of("avail_type", "avail_cmt")));
        assertTrue(columns(db, "order_addl").containsAll(List.of("orderby_ovrd", "followup_date", "followup_note")));
        try (Cursor c = db.rawQuery("SELECT product_id, quantity, avail_type FROM cart_items", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("WIRE-12", c.getString(0));
            assertEquals(5, c.getInt(1));
            // The kept row reads 0 in the added avail_type column, while its product and quantity
            // came through the upgrade unchanged.
            assertEquals(0, c.getInt(2));
        }
    }
}
