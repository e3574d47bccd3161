package dbutil;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Collects the table and the selection of one statement, then runs it as a query, update or
 * delete. Selection arguments stay parameters, never joined into the SQL.
 */
public class QueryBuilder
{
    private String table;
    private String selection;
    private String[] selectionArgs;

    public QueryBuilder table(String table)
    {
        this.table = table;
        return this;
    }

    public QueryBuilder where(String selection, String[] selectionArgs)
    {
        this.selection = selection;
        this.selectionArgs = selectionArgs;
        return this;
    }

    public Cursor query(SQLiteDatabase db, String[] columns, String orderBy)
    {
        return db.query(table, columns, selection, selectionArgs, null, null, orderBy);
    }

    public int update(SQLiteDatabase db, ContentValues values)
    {
        return db.update(table, values, selection, selectionArgs);
    }

    public int delete(SQLiteDatabase db)
    {
        return db.delete(table, selection, selectionArgs);
    }
}
