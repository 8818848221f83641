/*
 * Defines the local SQLite store for points of interest, their categories and the links between
 * them, together with the queries the app reads it with. The column constants are shared with the
 * sync code, so inserts, selects and the CREATE scripts built in getCreateTableScripts all use the
 * same names. Link rows hold server ids: t_cats_poi.poi matches t_poi.sid and t_cats_poi.categ
 * matches t_cats.sid, which is how the joins and the category filter find rows. getPois, getPoi,
 * getCategs and getPoiCategs return open cursors for the caller to close; getCategoriesColors
 * closes its own.
 */
package pt.cytafen.geofado.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.util.LongSparseArray;

import java.util.ArrayList;

import pt.cytafen.core.ggutils.sqlite.GGSQLiteDB;
import pt.cytafen.core.ggutils.sqlite.SQLiteColumn;
import pt.cytafen.core.ggutils.sqlite.SQLiteTable;

public class LocalDB extends GGSQLiteDB {

    //Tables
    public static final String TABLE_POIS = "t_poi";
    public static final String TABLE_CATEGS = "t_cats";
    /**
     * One row per category-poi pair, both as server ids, filled by the sync from each poi's "cs"
     * list.
     */
    public static final String TABLE_POISCATEGS = "t_cats_poi";

    //Table "t_poi" columns
    public static final SQLiteColumn COLUMN_POI_SERVERID = new SQLiteColumn("sid", "INTEGER NOT NULL");
    public static final SQLiteColumn COLUMN_POI_NAME = new SQLiteColumn("name", "TEXT NOT NULL");
    public static final SQLiteColumn COLUMN_POI_DESC = new SQLiteColumn("desc", "TEXT");
    public static final SQLiteColumn COLUMN_POI_LAT = new SQLiteColumn("lat", "REAL NOT NULL");
    public static final SQLiteColumn COLUMN_POI_LON = new SQLiteColumn("lon", "REAL NOT NULL");
    public static final SQLiteColumn COLUMN_POI_PICURL = new SQLiteColumn("pic", "TEXT");
    public static final SQLiteColumn COLUMN_POI_ADDRESS = new SQLiteColumn("addr", "TEXT");
    public static final SQLiteColumn COLUMN_POI_CONTACTS = new SQLiteColumn("contcs", "TEXT");
    /**
     * Nullable together with class_user_count; both are written only when the server supplies a
     * user rating.
     */
    public static final SQLiteColumn COLUMN_POI_CLASS_USER = new SQLiteColumn("class_user", "REAL");
    public static final SQLiteColumn COLUMN_POI_CLASS_USER_COUNT = new SQLiteColumn("class_user_count", "REAL");
    public static final SQLiteColumn COLUMN_POI_CLASS_SITE = new SQLiteColumn("class_site", "REAL");
    //Table "t_cats_poi" columns
    public static final SQLiteColumn COLUMN_POICATEG_CATEGID = new SQLiteColumn("categ", "INTEGER NOT NULL");
    public static final SQLiteColumn COLUMN_POICATEG_POIID = new SQLiteColumn("poi", "INTEGER NOT NULL");
    //Table "t_cats" columns
    public static final SQLiteColumn COLUMN_CATEG_SERVERID = new SQLiteColumn("sid", "INTEGER NOT NULL");
    public static final SQLiteColumn COLUMN_CATEG_NAME = new SQLiteColumn("name", "TEXT NOT NULL");
    public static final SQLiteColumn COLUMN_CATEG_DESC = new SQLiteColumn("desc", "TEXT");
    public static final SQLiteColumn COLUMN_CATEG_COLOR = new SQLiteColumn("color", "TEXT");

    /**
     * This order fixes the cursor column indexes for readers; the base class id column comes
     * first. Reordering shifts the position of every later column.
     */
    private static final String[] SELECT_POIS = {CURSOR_ADAPTER_ID_NEEDED, COLUMN_POI_SERVERID.getName(), COLUMN_POI_NAME.getName(),
            COLUMN_POI_DESC.getName(), COLUMN_POI_PICURL.getName(), COLUMN_POI_LAT.getName(), COLUMN_POI_LON.getName(),
            COLUMN_POI_CLASS_SITE.getName(), COLUMN_POI_CLASS_USER.getName(), COLUMN_POI_CLASS_USER_COUNT.getName(),
            COLUMN_POI_ADDRESS.getName(), COLUMN_POI_CONTACTS.getName()};

    public LocalDB(Context context, int accessType) {
        super(context, "local.db", 2, accessType);
    }

    @Override
    protected String[] getCreateTableScripts() {
        // Column order in the scripts differs from SELECT_POIS, which is harmless because every
        // query names its columns.
        return new String[]{
                new SQLiteTable(TABLE_POIS, new SQLiteColumn[]{COLUMN_POI_SERVERID, COLUMN_POI_NAME, COLUMN_POI_DESC,
                        COLUMN_POI_PICURL, COLUMN_POI_LAT, COLUMN_POI_LON, COLUMN_POI_ADDRESS, COLUMN_POI_CONTACTS,
                        COLUMN_POI_CLASS_SITE, COLUMN_POI_CLASS_USER, COLUMN_POI_CLASS_USER_COUNT}).getSQLiteScript(),
                new SQLiteTable(TABLE_POISCATEGS, new SQLiteColumn[]{COLUMN_POICATEG_CATEGID, COLUMN_POICATEG_POIID}).getSQLiteScript(),
                new SQLiteTable(TABLE_CATEGS, new SQLiteColumn[]{COLUMN_CATEG_SERVERID, COLUMN_CATEG_NAME, COLUMN_CATEG_DESC,
                        COLUMN_CATEG_COLOR}).getSQLiteScript()};
    }

    /**
     * Filters are joined with AND; a null or empty name and a null category list return every poi,
     * sorted by name. The name filter is a case-insensitive substring match with the text bound as
     * a parameter, so "fad" matches "Casa do Fado". strCategsIn is placed verbatim inside IN
     * (...), so it must be a comma-separated list of category server ids such as "3,5".
     */
    public Cursor getPois(String strPoiNameContains, String strCategsIn) {
        String strWhere = "";
        String[] whereArgs = null;
        if (strPoiNameContains != null && !strPoiNameContains.equals("")) {
            strWhere += COLUMN_POI_NAME.getName() + " COLLATE NOCASE LIKE ('%' || ? || '%')";
            whereArgs = new String[]{strPoiNameContains};
        }
        if (strCategsIn != null) {
            if (!strWhere.equals(""))
                strWhere += " AND ";
            strWhere += COLUMN_POI_SERVERID.getName() + " IN (SELECT " + COLUMN_POICATEG_POIID.getName() +
                    " FROM " + TABLE_POISCATEGS + " WHERE " + COLUMN_POICATEG_CATEGID + " IN (" + strCategsIn + "))";
        }
        return getDB().query(TABLE_POIS, SELECT_POIS, strWhere, whereArgs, null, null,
                COLUMN_POI_NAME.getName() + " ASC");
    }

    public Cursor getPoi(long poiId) {
        // Matches the local rowid, not sid, so a server id passed here would select a different
        // row or none.
        return getDB().query(TABLE_POIS, SELECT_POIS, "rowid=?", new String[]{poiId + ""}, null, null, null);
    }

    public Cursor getCategs() {
        // Returns every category in table order, unsorted.
        return getDB().query(TABLE_CATEGS, new String[]{CURSOR_ADAPTER_ID_NEEDED, LocalDB.COLUMN_CATEG_SERVERID.getName(),
                        LocalDB.COLUMN_CATEG_NAME.getName(), LocalDB.COLUMN_CATEG_DESC.getName(),
                        LocalDB.COLUMN_CATEG_COLOR.getName()}, null, new String[]{}, null, null,
                null);
    }

    public Cursor getPoiCategs(long poiId) {
        // The left join keeps a link whose category is missing from t_cats, yielding NULL name,
        // colour and description for it; rows are sorted by category name.
        return getDB().rawQuery("select c." + COLUMN_CATEG_NAME + ", c." + COLUMN_CATEG_COLOR + ", c." +
                COLUMN_CATEG_DESC + " from " + TABLE_POISCATEGS + " as cp left join " + TABLE_CATEGS +
                " as c on cp.categ = c.sid where cp.poi=? order by c.name", new String[]{poiId + ""});
    }

    public LongSparseArray<ArrayList<Integer>> getCategoriesColors() {
        // Sorting by poi puts each poi's colours on consecutive rows, so one pass can group them;
        // it also feeds LongSparseArray.append keys in increasing order.
        Cursor c = getDB().rawQuery("select cp.poi, c.color from " + TABLE_POISCATEGS + " as cp left join " +
                TABLE_CATEGS + " as c on cp.categ = c.sid order by cp.poi", null);
        LongSparseArray<ArrayList<Integer>> arrResult = new LongSparseArray<>();
        // -1 means no group is open yet.
        long current_pid = -1;
        ArrayList<Integer> arrCurrentPoiCategs = new ArrayList<>();
        while (c.moveToNext()) {
            // A new poi id closes the previous group and starts a new list; rows for pois 5, 5, 7
            // give key 5 with two colours and key 7 with one, the last group being added after the
            // loop.
            if (current_pid != c.getLong(0)) {
                if (current_pid != -1)
                    arrResult.append(current_pid, arrCurrentPoiCategs);
                current_pid = c.getLong(0);
                arrCurrentPoiCategs = new ArrayList<>();
            }
            // A NULL colour, either unset or from a missing category, is kept as a null entry so
            // each list has one entry per link; any other text goes through Color.parseColor,
            // which throws on a format it does not recognise.
            arrCurrentPoiCategs.add(c.isNull(1) ? null : Color.parseColor(c.getString(1)));
        }
        if (current_pid != -1)
            arrResult.append(current_pid, arrCurrentPoiCategs);
        c.close();
        return arrResult;
    }
}
