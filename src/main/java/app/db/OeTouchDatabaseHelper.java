/*
 * Creates and migrates the app's local SQLite schema of four tables (session settings, cart items,
 * photos, order extras) through Android's SQLiteOpenHelper. The schema version handed to the
 * framework packs a major and a minor number into one int, and onUpgrade unpacks the old value to
 * decide how far to migrate. A fresh database gets createTables. An upgrade from a known major
 * runs a fall-through switch that adds only the missing tables and columns. Downgrades, unknown
 * majors and a new version carrying a minor part go through dropTables, which wipes every table,
 * including three no longer made, and then rebuilds the current schema.
 */
package app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.db.util.ColumnTypes;
import app.db.util.SqlTableHelper;

public class OeTouchDatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "oetouch.db";
    /**
     * Raising this means case 6 in onUpgrade, which now returns with no work, must begin
     * migrating, and each older case must still fall through to the new step.
     */
    private static final int MAJOR_VERSION = 6;
    /**
     * Any non-zero value makes every upgrade drop and recreate all tables; see the first check in
     * onUpgrade.
     */
    private static final int MINOR_VERSION = 0;

    public OeTouchDatabaseHelper(Context context) {
        // The framework compares this packed value, 6 << 16 = 393216, with the one stored in the
        // database to choose onCreate, onUpgrade or onDowngrade.
        super(context, DATABASE_NAME, null, packVersion(MAJOR_VERSION, MINOR_VERSION));
    }

    /**
     * Packs the major version into the high 16 bits and the minor version into the low 16 bits.
     */
    private static int packVersion(int major, int minor) {
        // The minor value must fit in 16 bits, or its high bits overlap the major. Example: (6, 1)
        // gives 393216 | 1 = 393217.
        return (major << 16) | minor;
    }

    private static int getMajorVersion(final int packed) {
        // Inverse of packVersion: 393217 >> 16 = 6. A small unpacked number such as 5 gives major
        // 0, which onUpgrade's switch sends to its default branch.
        return ((packed >> 16) & 0xFFFF);
    }

    private static int getMinorVersion(final int packed) {
        // Keeps only the low 16 bits: 393217 & 0xFFFF = 1.
        return (packed & 0xFFFF);
    }

    private static boolean hasMinorVersion(int packedVer) {
        return (getMinorVersion(packedVer) > 0);
    }

    /**
     * Builds the full current schema; onCreate uses it on an empty database and dropTables uses it
     * after wiping.
     */
    private void createTables(SqlTableHelper sql) {
        createSessionSettingsTable(sql);
        createCartItemsTable(sql);
        createPhotosTable(sql);
        createOrderAddlTable(sql);
    }

    private void dropTables(SqlTableHelper sql) {
        //tables that are no longer created
        sql.dropTable("prod_group_items_group");
        sql.dropTable("prod_group_items");
        sql.dropTable("prod_groups");

        //drop all current tables, then recreate them
        sql.dropTable("cart_items");
        sql.dropTable("session_settings");
        sql.dropTable("photos");
        sql.dropTable("order_addl");

        // Because it recreates the tables here, every caller of dropTables ends with a complete
        // but empty schema, and all earlier rows are lost.
        createTables(sql);
    }

    private void createSessionSettingsTable(SqlTableHelper sql) {
        sql.createTable("session_settings",
                ColumnTypes.autoIncrementPrimaryKey("_id"),
                ColumnTypes.textColumn("sel_shipto"),
                ColumnTypes.integerColumn("last_interaction", false)
        );
    }

    private void createPhotosTable(SqlTableHelper sql) {
        sql.createTable("photos",
                ColumnTypes.autoIncrementPrimaryKey("_id"),
                ColumnTypes.textColumn("uri"),
                ColumnTypes.textColumn("description"),
                ColumnTypes.nullableIntegerColumn("taken_time"),
                ColumnTypes.nullableIntegerColumn("sent_time")
        );
    }

    /**
     * A fresh install gets these columns at once, while an upgraded database builds them up
     * through the switch cases, so a new column belongs both here and in a new upgrade step.
     */
    private void createCartItemsTable(SqlTableHelper sql) {
        sql.createTable("cart_items",
                ColumnTypes.autoIncrementPrimaryKey("_id"),  //does it need to be autoincrement?
                ColumnTypes.textColumn("product_id"),
                ColumnTypes.textColumn("product_desc"),
                ColumnTypes.integerColumn("quantity", false),
                ColumnTypes.textColumn("uom"),
                ColumnTypes.integerColumn("uom_qty", false),
                ColumnTypes.realColumn("unit_price", false),
                ColumnTypes.realColumn("price", false),
                ColumnTypes.textColumn("price_uom"),
                ColumnTypes.integerColumn("price_per_qty", false),
                ColumnTypes.integerColumn("sell_pack_qty", false),
                ColumnTypes.textColumn("thumbnail_url"),
                ColumnTypes.textColumn("comment"),
                ColumnTypes.integerColumn("avail_type", false),
                ColumnTypes.textColumn("avail_cmt"),
                ColumnTypes.realColumn("cogs_cost", false),
                ColumnTypes.realColumn("comm_cost", false),
                ColumnTypes.realColumn("cogs_gp", false),
                ColumnTypes.realColumn("comm_gp", false),
                ColumnTypes.textColumn("current_basis"),
                ColumnTypes.textColumn("current_formula"),
                ColumnTypes.realColumn("unit_cogs_cost", false),
                ColumnTypes.realColumn("unit_comm_cost", false),
                ColumnTypes.textColumn("basis_name_list"),
                ColumnTypes.integerColumn("has_prc_ovrd", false),
                ColumnTypes.notNullIntegerColumn("is_expanded"),
                ColumnTypes.integerColumn("parent_id", true),
                ColumnTypes.integerColumn("parent_qty_mult", false)
        );
    }

    /**
     * Upgrade case 2 creates this table with every column listed here, which is why cases 3 and 4
     * skip their order_addl additions when createdOrderAddl is set.
     */
    private void createOrderAddlTable(SqlTableHelper sql) {
        sql.createTable("order_addl",
                ColumnTypes.autoIncrementPrimaryKey("_id"),
                ColumnTypes.textColumn("customer_po"),
                ColumnTypes.textColumn("release_number"),
                ColumnTypes.nullableIntegerColumn("required_dt"),
                ColumnTypes.textColumn("order_status"),
                ColumnTypes.textColumn("ship_via"),
                ColumnTypes.textColumn("ship_branch"),
                ColumnTypes.textColumn("ship_instructions"),
                ColumnTypes.textColumn("internal_notes"),
                ColumnTypes.textColumn("st_addr1_ovrd"),
                ColumnTypes.textColumn("st_addr2_ovrd"),
                ColumnTypes.textColumn("st_city_ovrd"),
                ColumnTypes.textColumn("st_st_ovrd"),
                ColumnTypes.textColumn("st_zip_ovrd"),
                ColumnTypes.textColumn("orderby_phone_ovrd"),
                ColumnTypes.textColumn("orderby_email_ovrd"),
                ColumnTypes.textColumn("orderby_ovrd"),
                ColumnTypes.nullableIntegerColumn("followup_date"),
                ColumnTypes.textColumn("followup_note")
        );
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The framework calls this only when the database has no stored version yet.
        createTables(new SqlTableHelper(db));
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any downgrade, for example a stored 393217 opened by a build that packs 393216, discards
        // all data and rebuilds the current schema.
        dropTables(new SqlTableHelper(db));
    }

    /**
     * Upgrades step by step from known major versions by adding tables and columns; unknown
     * versions, or a new version with a minor part, drop and recreate all tables.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        SqlTableHelper sql = new SqlTableHelper(db);

        // This check comes before the old version is read, so while a minor part is set, even an
        // upgrade from a known major wipes the data.
        if (hasMinorVersion(newVersion)) {
            dropTables(sql); //minor version set - drop and recreate everything
            return;
        }

        // Only the stored major is used here and its minor part is ignored, so 5.3, stored as
        // 327683, runs case 5.
        int theirMajor = getMajorVersion(oldVersion);
        // set when order_addl was just created with all of its columns
        boolean createdOrderAddl = false;
        // The cases have no break until case 5, so execution starts at the stored major and runs
        // every later step in order. For example, major 3 runs the steps of cases 3, 4 and 5.
        switch (theirMajor) {
            case 2:
                // Major 2 databases have no order_addl table; creating it here gives it all
                // current columns at once.
                createOrderAddlTable(sql);

                sql.addColumn("session_settings",
                        ColumnTypes.integerColumn("last_interaction", false)
                );

                sql.addColumns("cart_items",
                    ColumnTypes.integerColumn("avail_type", false),
                    ColumnTypes.textColumn("avail_cmt")
                );
                // Set so that the fall-through into cases 3 and 4 does not add order_addl columns
                // that the new table already has.
                createdOrderAddl = true;
            case 3:
                if (!createdOrderAddl) {
                    sql.addColumns("order_addl",
                            ColumnTypes.textColumn("orderby_ovrd"));
                }
            case 4:
                if (!createdOrderAddl) {
                    sql.addColumns("order_addl",
                            ColumnTypes.nullableIntegerColumn("followup_date"),
                            ColumnTypes.textColumn("followup_note"));
                }
                // Pricing and cost columns for cart_items, run for stored majors 2, 3 and 4.
                sql.addColumns("cart_items",
                        ColumnTypes.realColumn("cogs_cost", false),
                        ColumnTypes.realColumn("comm_cost", false),
                        ColumnTypes.realColumn("cogs_gp", false),
                        ColumnTypes.realColumn("comm_gp", false),
                        ColumnTypes.textColumn("current_basis"),
                        ColumnTypes.textColumn("current_formula"),
                        ColumnTypes.realColumn("unit_cogs_cost", false),
                        ColumnTypes.realColumn("unit_comm_cost", false),
                        ColumnTypes.textColumn("basis_name_list"),
                        ColumnTypes.integerColumn("has_prc_ovrd", false)
                );
            case 5:
                // Reached from every major from 2 to 5, so this is the last migration step for all
                // of them.
                sql.addColumns("cart_items",
                        ColumnTypes.notNullIntegerColumn("is_expanded"),
                        ColumnTypes.integerColumn("parent_id", true),
                        ColumnTypes.integerColumn("parent_qty_mult", false));
                break;
            case 6:
                // Already at the current major, so nothing changes.
                return;
            default:
                // Any other major, such as 0 or 1, has no migration path, so everything is wiped
                // and rebuilt.
                dropTables(sql);
                break;
        }

    }
}
