/*
 * Builds CursorLoaders over the device contacts provider. One returns every data row (id, mime
 * type and the first three data columns) for a contact lookup key. The other lists contacts by
 * display name, sorted by primary sort key. The projection interfaces fix the columns and their
 * order, and the search code relies on that order by index.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

public class ContactsLookup {
    public interface  DataProjection {
        String[] COLUMNS =
            new String[] {
                ContactsContract.Data._ID,
                ContactsContract.Data.MIMETYPE,
                ContactsContract.Data.DATA1,
                ContactsContract.Data.DATA2,
                ContactsContract.Data.DATA3
            };
     }

    public interface ContactsProjection {
        Uri URI =
            ContactsContract.Contacts.CONTENT_URI;

        /**
         * Index 2 is DISPLAY_NAME and index 4 is SORT_KEY_PRIMARY; searchContacts uses those
         * positions, so reordering this array changes its filter and sort columns.
         */
        String[] COLUMNS =
            new String[] {
                ContactsContract.Contacts._ID,
                ContactsContract.Contacts.LOOKUP_KEY,
                ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.Contacts.PHOTO_THUMBNAIL_URI,
                ContactsContract.Contacts.SORT_KEY_PRIMARY
        };
     }

    public static Loader<Cursor> loadContactByLookup(Context context, String lookupKey) {
        return new CursorLoader(
                context,
                ContactsContract.Data.CONTENT_URI,
                DataProjection.COLUMNS,
                ContactsContract.Data.LOOKUP_KEY + "=?",
                new String[] { lookupKey },
                null);
    }

    public static Loader<Cursor> searchContacts(Context context, String filter) {
        final String selection;
        String[] args = null;

        // For example, the filter "ann" gives DISPLAY_NAME LIKE ? bound to "%ann%", a substring
        // match in which any % or _ typed by the user also acts as a wildcard. A null or empty
        // filter keeps only contacts whose display name is not empty.
        if( filter != null && filter.length() > 0 ) {
            selection = ContactsProjection.COLUMNS[2] + " LIKE ?";
            args = new String[] { "%" + filter + "%"};
        } else {
            selection = ContactsProjection.COLUMNS[2] + "<>''";
        }

        return new CursorLoader(
                context,
                ContactsProjection.URI,
                ContactsProjection.COLUMNS,
                selection,
                args,
                ContactsProjection.COLUMNS[4]);
    }
}
