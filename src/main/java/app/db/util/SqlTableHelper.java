/*
 * Runs SQLite schema statements on the wrapped database. Each statement is built as a string from
 * a table name and column definitions, such as those from ColumnTypes, which are concatenated as
 * given without quoting.
 */
package app.db.util;

import android.database.sqlite.SQLiteDatabase;

public class SqlTableHelper {

    private final SQLiteDatabase database;

    public SqlTableHelper(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Writes the items separated by commas with no trailing comma, so {"a INTEGER","b TEXT"}
     * becomes a INTEGER,b TEXT; an empty array appends nothing.
     */
    private void appendJoined(StringBuilder builder, String[] joined) {
        boolean printComma = false;
        for (String join : joined) {
            if (printComma) {
                builder.append(',');
            }
            builder.append(join);
            printComma = true;
        }
    }

    public void addColumn(String table, String column) {
        database.execSQL("ALTER TABLE " + table + " ADD COLUMN " + column);
    }

    /**
     * Issues one ALTER statement per column because SQLite's ADD COLUMN accepts a single column.
     */
    public void addColumns(String table, String... columnTypes) {
        for (String columnType : columnTypes) {
            addColumn(table, columnType);
        }
    }

    public void createTable(String tableName, String... columnTypes) {
        final StringBuilder qry = new StringBuilder();
        qry.append("CREATE TABLE ")
                .append(tableName)
                .append(" (");
        appendJoined(qry, columnTypes);
        qry.append(")");
        database.execSQL(qry.toString());
    }

    public void dropTable(String tableName) {
        database.execSQL("DROP TABLE IF EXISTS " + tableName);
    }
}
