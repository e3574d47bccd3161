/*
 * Answers search-suggestion queries with fixed action rows instead of stored data. query matches
 * the URI against the products and orders patterns: product URIs get an optional camera-scan row
 * plus an "Add as Comment" row carrying the typed text, order URIs get the scan row plus an
 * "Advanced Search" row, and anything else yields null. onCreate records once whether a camera
 * exists, and both row builders read that flag. Insert, delete and update change nothing.
 */
package com.welviro.oetouch.provider;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import barcode.CameraManager;
import com.welviro.oetouch.managers.UserSessionManager;
import com.welviro.sdk.util.StringUtils;
import com.inlinelectric.oetouch.R;

/**
 * This Content Provider is for displaying Product/Order specific suggestions
 */
public class ActionSuggestionProvider extends ContentProvider {

    /**
     * Only URIs under this authority can match; any other authority falls to NO_MATCH and query
     * returns null.
     */
    private static final String AUTHORITY = String.format("%s.provider.suggestedActions", "com.inlinelectric.oetouch");

    private static final int CODE_PRODUCTS = 100;
    private static final int CODE_ORDERS = 200;

    private static final UriMatcher uriMatcher = buildUriMatcher();

    /**
     * Cached by onCreate; while it is false, neither builder adds the scan row.
     */
    private boolean scanAvailable;

    private static UriMatcher buildUriMatcher()
    {
        UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        // "*" matches exactly one segment, so these two lines accept one or two segments after
        // "products"; the same holds for "orders" below.
        matcher.addURI(AUTHORITY, "products/*", CODE_PRODUCTS);
        matcher.addURI(AUTHORITY, "products/*/*", CODE_PRODUCTS);
        matcher.addURI(AUTHORITY, "orders/*", CODE_ORDERS);
        matcher.addURI(AUTHORITY, "orders/*/*", CODE_ORDERS);
        return matcher;
    }

    private Cursor buildDefaultSuggestions() {
        // MatrixCursor.addRow takes values in exactly this column order; the icon column holds
        // drawable resource ids.
        String[] columns = new String[]{ BaseColumns._ID, SearchManager.SUGGEST_COLUMN_TEXT_1, SearchManager.SUGGEST_COLUMN_ICON_1, SearchManager.SUGGEST_COLUMN_INTENT_ACTION };
        MatrixCursor mc = new MatrixCursor(columns);

        if (scanAvailable) {
            // Row ids are fixed, not counters: the scan row is always 0 and the second row always
            // 1, so without a camera the cursor holds a single row with id 1.
            mc.addRow(new Object[]{0, getStringOrDefault(R.string.suggest_scan_product, "Scan Using Camera"),
                    R.drawable.ic_barcode, "com.welviro.oetouch.actions.scan_barcode"});
        }
        mc.addRow(new Object[]{1, getStringOrDefault(R.string.suggest_adv_order, "Advanced Search"),
                R.drawable.ic_advanced, "com.welviro.oetouch.actions.advanced_search"});
        return mc;
    }

    private Cursor buildSuggestionsForUri(Uri uri) {
        // Adds an intent-data column, which carries the typed text for the comment row and is null
        // for the scan row.
        String[] columns = new String[]{ BaseColumns._ID, SearchManager.SUGGEST_COLUMN_TEXT_1, SearchManager.SUGGEST_COLUMN_ICON_1, SearchManager.SUGGEST_COLUMN_INTENT_ACTION, SearchManager.SUGGEST_COLUMN_INTENT_DATA};
        MatrixCursor mc = new MatrixCursor(columns);

        if (scanAvailable) {
            mc.addRow(new Object[]{0, getStringOrDefault(R.string.suggest_scan_product, "Scan Using Camera"),
                    R.drawable.ic_barcode, "com.welviro.actions.scan_barcode", null});
        }
        // For a URI ending in ".../products/widget", filter is "widget".
        String filter = uri.getLastPathSegment();
        // The comment row appears only for non-customer sessions and only when the last segment is
        // real text: an empty segment, or the framework's SUGGEST_URI_PATH_QUERY segment that ends
        // the URI when nothing was typed, adds no row.
        if (!UserSessionManager.isCustomer() &&
                !StringUtils.isNullOrEmpty(filter) && !SearchManager.SUGGEST_URI_PATH_QUERY.equals(filter)) {
            mc.addRow(new Object[]{1, getStringOrDefault(R.string.suggest_add_cmt, "Add as Comment"),
                    R.drawable.ic_edit, "com.welviro.actions.add_as_cmt", filter});
        }
        return mc;
    }

    private String getStringOrDefault(@StringRes int id, String dft)
    {
        Context context = getContext();
        // getContext() can be null before the provider is attached, so the literal default keeps
        // both builders usable then.
        return context != null ? context.getResources().getString(id) : dft;
    }

    @Override
    public String getType(@NonNull Uri uri) {
        // The same item type is returned for every URI, matched or not.
        return String.format("vnd.android.cursor.item/vnd.%s.provider.suggestedActions.action", "com.inlinelectric.oetouch");
    }

    @Override
    public boolean onCreate() {
        scanAvailable = CameraManager.hasCamera(getContext());
        return true;
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Product URIs use the last path segment; order URIs ignore the URI beyond the match.
        switch (uriMatcher.match(uri)) {
            case CODE_PRODUCTS:
                return buildSuggestionsForUri(uri);
            case CODE_ORDERS:
                return buildDefaultSuggestions();
            default:
                return null;
        }
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        // Nothing is stored behind this provider: insert returns no URI and delete and update
        // report zero rows.
        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
