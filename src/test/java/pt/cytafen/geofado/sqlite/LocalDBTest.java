/*
 * Tests LocalDB on the rows a real sync wrote. setUp runs GeoFadoAsyncTask's sync against the test
 * server, waits for its result, idles the main looper so work posted back to the main thread runs,
 * then opens a writable LocalDB. The tests read columns by index through the column helper and
 * change rows through LocalDB's update, delete and insert helpers. They also reopen the file at a
 * higher version.
 */
package pt.cytafen.geofado.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import pt.cytafen.core.ggutils.server.GGAsyncTaskResult;
import pt.cytafen.core.ggutils.sqlite.GGSQLiteDB;
import pt.cytafen.geofado.AppTestSupport;
import pt.cytafen.geofado.server.GeoFadoAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class LocalDBTest {

    private Context context;
    private LocalDB db;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.prepare();
        context = RuntimeEnvironment.getApplication();
        // get with a timeout throws if the sync takes over ten seconds, which fails setUp.
        GGAsyncTaskResult sync = new GeoFadoAsyncTask(null, context).execute(GeoFadoAsyncTask.ACTION_SYNC).get(10, TimeUnit.SECONDS);
        assertEquals(GGAsyncTaskResult.RESPONSE_STATUS.SUCCESS, sync.getStatus());
        // AsyncTask delivers its result on the main thread, which Robolectric runs only when the
        // looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        db = new LocalDB(context, GGSQLiteDB.MODE_WRITABLE);
    }

    /** The values of a column of every row of the cursor, which it closes. */
    private static List<String> column(Cursor cursor, int index) {
        List<String> values = new ArrayList<>();
        while (cursor.moveToNext()) values.add(cursor.getString(index));
        cursor.close();
        return values;
    }

    @Test
    public void queriesAnswerFromTheRowsThatASyncWrote() {
        // Column 2 holds the name; a null name and null categories return all five POIs.
        assertEquals(5, column(db.getPois(null, null), 2).size());
        // The name filter ignores case and matches any part of the name.
        assertEquals(Arrays.asList("Clube de Fado", "Museu do Fado"), column(db.getPois("FADO", null), 2));
        // An empty name with the category list 2 keeps the POIs linked to category 2.
        assertEquals(Arrays.asList("Casa de Linhares", "Museu do Fado"), column(db.getPois("", "2"), 2));
        // Name and categories apply together: of the POIs matching the list 2,3, only Casa de
        // Linhares has casa in its name.
        assertEquals(Arrays.asList("Casa de Linhares"), column(db.getPois("casa", "2,3"), 2));

        Cursor museu = db.getPois("Museu", null);
        museu.moveToFirst();
        // Column 0 is the row id, which getPoi takes; getPoi's column 1 is the server id, 102 for
        // Museu do Fado.
        long rowId = museu.getLong(0);
        museu.close();
        assertEquals(Arrays.asList("102"), column(db.getPoi(rowId), 1));

        assertEquals(Arrays.asList("Fado houses", "Museums", "Monuments", "Streets"), column(db.getCategs(), 2));
        // getPoiCategs takes the server id, not the row id, and gives names in column 0 and
        // colours in column 1, in the same order.
        assertEquals(Arrays.asList("Monuments", "Museums"), column(db.getPoiCategs(102), 0));
        assertEquals(Arrays.asList("#43A047", "#1E88E5"), column(db.getPoiCategs(102), 1));

        // one colour per linked category; null for the one without a colour
        assertEquals(Arrays.asList(Color.parseColor("#E53935")), db.getCategoriesColors().get(101));
        assertEquals(Arrays.asList(null, Color.parseColor("#43A047")), db.getCategoriesColors().get(104));
        // A POI the server never sent has no entry at all, not an empty list.
        assertNull(db.getCategoriesColors().get(999));
    }

    @Test
    public void changesTouchExactlyTheRowsTheyName() {
        ContentValues values = new ContentValues();
        values.put(LocalDB.COLUMN_POI_NAME.getName(), "Renamed");
        // executeUpdate reports whether a row was changed; sid 999 matches none, so it returns
        // false.
        assertTrue(db.executeUpdate(LocalDB.TABLE_POIS, values, "sid=?", new String[]{"101"}));
        assertFalse(db.executeUpdate(LocalDB.TABLE_POIS, values, "sid=?", new String[]{"999"}));
        assertEquals(Arrays.asList("Renamed"), column(db.getPois("Renamed", null), 2));

        assertTrue(db.executeDelete(LocalDB.TABLE_POIS, "sid=?", new String[]{"103"}));
        // Deletes every POI whose sid is not in the list, here the fifth one; 103 is already gone.
        db.executeDeleteNotInList(LocalDB.TABLE_POIS, "sid", "101,102,103,104");
        db.executeDeleteInList(LocalDB.TABLE_POIS, "sid", "104");
        // Column 1 is the sid, and rows come in name order: Museu do Fado (102) before Renamed
        // (101).
        assertEquals(Arrays.asList("102", "101"), column(db.getPois(null, null), 1));

        // Emptying the category and link tables leaves the POIs untouched.
        db.deleteTableData(LocalDB.TABLE_CATEGS, LocalDB.TABLE_POISCATEGS);
        assertEquals(0, column(db.getCategs(), 2).size());
        assertEquals(2, column(db.getPois(null, null), 2).size());

        // The two strings form one INSERT ... SELECT, and the inserted rows are read back in
        // order.
        assertTrue(db.executeBlocInsert("INSERT INTO t_cats (sid, name) ", "SELECT 7, 'a' UNION ALL SELECT 8, 'b'"));
        assertEquals(Arrays.asList("a", "b"), column(db.getCategs(), 2));
        // A statement on a missing table yields false instead of an exception.
        assertFalse(db.executeBlocInsert("INSERT INTO no_table (sid) ", "VALUES (1)"));
    }

    @Test
    public void aHigherVersionDropsAndRecreatesTheTables() {
        db.close();
        // Opens LocalDB's file name at version 3, above LocalDB's, with LocalDB's own create
        // scripts.
        GGSQLiteDB upgraded = new GGSQLiteDB(context, "local.db", 3, GGSQLiteDB.MODE_WRITABLE) {
            @Override
            protected String[] getCreateTableScripts() {
                return db.getCreateTableScripts();
            }
        };
        // Opening the database runs the upgrade, which drops the tables and creates them empty, so
        // the synced POIs are gone.
        Cursor pois = upgraded.getDB().rawQuery("SELECT count(*) FROM " + LocalDB.TABLE_POIS, null);
        pois.moveToFirst();
        assertEquals(0, pois.getInt(0));
        pois.close();
        upgraded.close();
    }
}
