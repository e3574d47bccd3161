/*
 * Builds column definition fragments for SQLite schema strings, which SqlTableHelper's createTable
 * and addColumn then take. Non-nullable numeric columns get NOT NULL DEFAULT 0; for example,
 * integerColumn("count", false) gives "count INTEGER NOT NULL DEFAULT 0".
 */
package app.db.util;

public class ColumnTypes {

    public static String notNullIntegerColumn(String columnName) {
        return integerColumn(columnName, false);
    }

    public static String nullableIntegerColumn(String columnName) {
        return integerColumn(columnName, true);
    }

    public static String integerColumn(String columnName, boolean nullable) {
        final StringBuilder column = new StringBuilder()
                .append(columnName)
                .append(" INTEGER");
        // The default lets such a column be added to a table that already has rows, because SQLite
        // rejects ADD COLUMN with NOT NULL and no default.
        if (!nullable) {
            column.append(" NOT NULL DEFAULT 0");
        }
        return column.toString();
    }

    public static String autoIncrementPrimaryKey(String columnName) {
        return columnName + " INTEGER PRIMARY KEY AUTOINCREMENT";
    }

    public static String realColumn(String columnName, boolean nullable) {
        final StringBuilder column = new StringBuilder()
                .append(columnName)
                .append(" REAL");
        if (!nullable) {
            column.append(" NOT NULL DEFAULT 0");
        }
        return column.toString();
    }

    public static String textColumn(String columnName) {
        return columnName + " TEXT";
    }
}
