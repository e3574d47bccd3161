/*
 * Shared names for OETContentProvider and its callers: the authority, one directory MIME type per
 * table, table names that double as URI path segments, and one nested class per table holding that
 * table's content URI. The provider builds its matcher from these constants and returns the MIME
 * types from getType, while insert uses the nested buildUri helpers to hand back row URIs.
 */
package com.welviro.oetouch.provider;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

public class ProviderContract
{
    /**
     * OETContentProvider matches URIs against this authority, so changing it changes which URIs
     * that provider accepts.
     */
    public static final String CONTENT_AUTHORITY = "com.inlinelectric.oetouch.provider.contentProvider";

    public static final String CONTENT_TYPE_CART_ITEM = "vnd.android.cursor.dir/vnd.oetouch.cart_item";
    public static final String CONTENT_TYPE_SESSION_ITEM = "vnd.android.cursor.dir/vnd.oetouch.session_item";
    public static final String CONTENT_TYPE_PHOTO = "vnd.android.cursor.dir/vnd.oetouch.photo";
    public static final String CONTENT_TYPE_ORDER_ADDL = "vnd.android.cursor.dir/vnd.oetouch.order_addl";

    /**
     * Each name is both the SQLite table and the single path segment after the authority.
     */
    public static final String TABLE_CART_ITEMS = "cart_items";
    public static final String TABLE_SESSION_SETTINGS = "session_settings";
    public static final String TABLE_PHOTOS = "photos";
    public static final String TABLE_ORDER_ADDLS = "order_addl";

    public static final Uri contentUri = Uri.parse("content://" + CONTENT_AUTHORITY);

    private static Uri buildContentUri(String contentPath)
    {
        return contentUri.buildUpon().appendPath(contentPath).build();
    }

    /**
     * BaseColumns supplies the _ID and _COUNT column names.
     */
    public static class CartItems implements BaseColumns
    {
        public static final Uri contentUri = ProviderContract.buildContentUri(TABLE_CART_ITEMS);
        public static Uri buildUri(long id) {
            // Appends the id as a new segment: id 7 gives .../cart_items/7.
            return ContentUris.withAppendedId(contentUri, id);
        }
    }

    public static class SessionSettings implements BaseColumns
    {
        public static final Uri contentUri = ProviderContract.buildContentUri(TABLE_SESSION_SETTINGS);
        public static Uri buildUri(long id) {
            return ContentUris.withAppendedId(contentUri, id);
        }
        public static long getIdFromUri(Uri uri) {
            // Reads the last path segment as a long, so it expects a URI shaped like those
            // buildUri makes.
            return ContentUris.parseId(uri);
        }
    }

    public static class Photos implements BaseColumns
    {
        public static final Uri contentUri = ProviderContract.buildContentUri(TABLE_PHOTOS);
        public static Uri buildUri(long id) {
            return ContentUris.withAppendedId(contentUri, id);
        }
        public static long getIdFromUri(Uri uri) {
            return ContentUris.parseId(uri);
        }
    }

    public static class OrderAddl implements BaseColumns
    {
        public static final Uri contentUri = ProviderContract.buildContentUri(TABLE_ORDER_ADDLS);
        public static Uri buildUri(long id) {
            return ContentUris.withAppendedId(contentUri, id);
        }
    }

}
