/*
 * Exposes four SQLite tables through content URIs whose authority and table names come from
 * ProviderContract. Each operation first maps the URI to a table through the matcher, throwing
 * UnsupportedOperationException for anything else, then works on a database from the helper
 * created in onCreate; delete, query and update pass the caller's selection and arguments to
 * QueryBuilder. After each successful write the provider calls notifyChange on the URI it was
 * given, and query registers its cursor on that same URI, so cursors opened on a table are told
 * when that table changes.
 */
package com.welviro.oetouch.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.annotation.NonNull;

import app.db.OeTouchDatabaseHelper;
import dbutil.QueryBuilder;

public class OETContentProvider extends ContentProvider
{
    /**
     * Match codes, one per table, each tied to a bare table path.
     */
    private static final int CART_ITEMS = 100;
    private static final int SESSION_SETTINGS = 200;
    private static final int PHOTOS = 300;
    private static final int ORDER_ADDLS = 400;

    private static final UriMatcher uriMatcher = buildUriMatcher();

    /**
     * Set in onCreate; every CRUD method dereferences it, so they rely on onCreate having run.
     */
    private OeTouchDatabaseHelper dbHelper;

    private static UriMatcher buildUriMatcher() {
        UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        matcher.addURI(ProviderContract.CONTENT_AUTHORITY, ProviderContract.TABLE_CART_ITEMS, CART_ITEMS);
        matcher.addURI(ProviderContract.CONTENT_AUTHORITY, ProviderContract.TABLE_SESSION_SETTINGS, SESSION_SETTINGS);
        matcher.addURI(ProviderContract.CONTENT_AUTHORITY, ProviderContract.TABLE_PHOTOS, PHOTOS);
        matcher.addURI(ProviderContract.CONTENT_AUTHORITY, ProviderContract.TABLE_ORDER_ADDLS, ORDER_ADDLS);
        return matcher;
    }

    /**
     * The platform instantiates providers through a public no-argument constructor; setup happens
     * in onCreate.
     */
    public OETContentProvider()
    {
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs)
    {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int retCount;
        QueryBuilder qb = new QueryBuilder();
        // Only the table is chosen per URI; the filter and the delete itself are the same for
        // every table.
        switch (uriMatcher.match(uri)) {
            case CART_ITEMS:
                qb.table(ProviderContract.TABLE_CART_ITEMS); break;
            case SESSION_SETTINGS:
                qb.table(ProviderContract.TABLE_SESSION_SETTINGS); break;
            case PHOTOS:
                qb.table(ProviderContract.TABLE_PHOTOS); break;
            case ORDER_ADDLS:
                qb.table(ProviderContract.TABLE_ORDER_ADDLS); break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        // selection and selectionArgs go to QueryBuilder as given; the result is the row count it
        // reports deleted.
        retCount = qb.where(selection, selectionArgs).delete(db);
        // Observers are notified even when no row was deleted; getContext() is expected to be
        // non-null once onCreate has run.
        getContext().getContentResolver().notifyChange(uri, null);
        return retCount;
    }

    @Override
    public String getType(@NonNull Uri uri)
    {
        // Every table reports a directory ("vnd.android.cursor.dir") type, in line with only
        // whole-table URIs being accepted.
        switch (uriMatcher.match(uri)) {
            case CART_ITEMS:
                return ProviderContract.CONTENT_TYPE_CART_ITEM;
            case SESSION_SETTINGS:
                return ProviderContract.CONTENT_TYPE_SESSION_ITEM;
            case PHOTOS:
                return ProviderContract.CONTENT_TYPE_PHOTO;
            case ORDER_ADDLS:
                return ProviderContract.CONTENT_TYPE_ORDER_ADDL;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values)
    {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long id;

        switch (uriMatcher.match(uri)) {
            case CART_ITEMS:
                // insertOrThrow throws SQLException on failure, so a failed insert neither
                // notifies nor returns a URI.
                id = db.insertOrThrow(ProviderContract.TABLE_CART_ITEMS, null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                // The row URI appends the new row id, e.g. id 12 gives .../cart_items/12.
                return ProviderContract.CartItems.buildUri(id);

            case SESSION_SETTINGS:
                id = db.insertOrThrow(ProviderContract.TABLE_SESSION_SETTINGS, null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                return ProviderContract.SessionSettings.buildUri(id);

            case PHOTOS:
                id = db.insertOrThrow(ProviderContract.TABLE_PHOTOS, null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                return ProviderContract.Photos.buildUri(id);

            case ORDER_ADDLS:
                id = db.insertOrThrow(ProviderContract.TABLE_ORDER_ADDLS, null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                return ProviderContract.OrderAddl.buildUri(id);

            default: throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    @Override
    public boolean onCreate()
    {
        // Only builds the helper; each operation asks it for a database when it runs.
        dbHelper = new OeTouchDatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        // A readable handle suffices because query never writes.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor retCursor;
        QueryBuilder qb = new QueryBuilder();

        switch (uriMatcher.match(uri)) {
            case CART_ITEMS:
                qb.table(ProviderContract.TABLE_CART_ITEMS); break;
            case SESSION_SETTINGS:
                qb.table(ProviderContract.TABLE_SESSION_SETTINGS); break;
            case PHOTOS:
                qb.table(ProviderContract.TABLE_PHOTOS); break;
            case ORDER_ADDLS:
                qb.table(ProviderContract.TABLE_ORDER_ADDLS); break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        // The same builder carries both table and filter, so the filter must be set before query
        // reads it.
        qb.where(selection, selectionArgs);
        retCursor = qb.query(db, projection, sortOrder);
        // Tying the cursor to the request URI lets notifyChange from insert, update or delete on
        // that URI reach it.
        retCursor.setNotificationUri(getContext().getContentResolver(), uri);

        return retCursor;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int retCount;
        QueryBuilder qb = new QueryBuilder();

        switch (uriMatcher.match(uri)) {
            case CART_ITEMS:
                qb.table(ProviderContract.TABLE_CART_ITEMS); break;
            case SESSION_SETTINGS:
                qb.table(ProviderContract.TABLE_SESSION_SETTINGS); break;
            case PHOTOS:
                qb.table(ProviderContract.TABLE_PHOTOS); break;
            case ORDER_ADDLS:
                qb.table(ProviderContract.TABLE_ORDER_ADDLS); break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        // values are applied to the rows matching the selection, and the count comes back from
        // QueryBuilder.
        retCount = qb.where(selection, selectionArgs).update(db, values);
        //Notify any observers of the change in the data on the given URI
        getContext().getContentResolver().notifyChange(uri, null);
        return retCount;
    }
}
