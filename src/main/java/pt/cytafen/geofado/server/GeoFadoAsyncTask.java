/*
 * Runs the app's web-service calls off the main thread, choosing one of three actions from the
 * first string parameter: a full download of categories and points of interest into the local
 * SQLite database, sending a user rating for one poi and storing the rating and count the server
 * returns, or fetching the server's language list. Each action issues an HTTP GET, parses a JSON
 * envelope whose "status" must be 1, and turns the outcome into a GGAsyncTaskResult. The database
 * helper is opened lazily by the first action that needs it and closed in onPostExecute after the
 * base class has handled the result.
 */
package pt.cytafen.geofado.server;

import android.content.ContentValues;
import android.content.Context;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pt.cytafen.core.ggutils.GGLogger;
import pt.cytafen.core.ggutils.server.GGAsyncTaskListener_v2;
import pt.cytafen.core.ggutils.server.GGAsyncTaskResult;
import pt.cytafen.core.ggutils.server.GGAsyncTask_v2;
import pt.cytafen.core.ggutils.server.GGHTTPClient;
import pt.cytafen.geofado.sqlite.LocalDB;
import pt.cytafen.geofado.utils.AppUtils;

/**
 * WS client
 */

public class GeoFadoAsyncTask extends GGAsyncTask_v2 {

    /**
     * Compared against params[0] in doInBackground; callers pass one of these as the first execute
     * argument.
     */
    public static final String ACTION_SYNC = "1";
    public static final String ACTION_CLASS_POI = "2";
    public static final String ACTION_GET_LANGS = "3";

    // The system property "geofado.server" points the app at another server (the local stand-in).
    private static final String SERVER_URL = System.getProperty("geofado.server", "http://203.0.113.10/fado/");

    /**
     * Shared by sync_data and classify_poi; null until openLocalBD runs, and set back to null
     * after closing so the task keeps no open handle.
     */
    private LocalDB _localDB;

    /**
     * Builds an absolute picture address by plain concatenation with the server base, so a stored
     * "p" value such as "img/7.jpg" becomes the base followed directly by "img/7.jpg".
     */
    public static String getPicURL(String partialPicURL) {
        return SERVER_URL + partialPicURL;
    }

    public GeoFadoAsyncTask(GGAsyncTaskListener_v2 listener, Context context) {
        super(listener, context, false);
    }

    @Override
    protected GGAsyncTaskResult doInBackground(String... params) {
        // ACTION_CLASS_POI also needs params[1] as the poi server id and params[2] as the rating;
        // both are parsed here, so a non-numeric value throws NumberFormatException instead of
        // producing an error result. Any unknown code goes to the base class.
        if (params[0].equals(ACTION_SYNC))
            return sync_data();
        if (params[0].equals(ACTION_CLASS_POI))
            return classify_poi(Long.parseLong(params[1]), Integer.parseInt(params[2]));
        if (params[0].equals(ACTION_GET_LANGS))
            return get_langs();
        return super.doInBackground(params);
    }

    @Override
    protected void onPostExecute(GGAsyncTaskResult result) {
        // The database is closed only if an action opened it; get_langs never does.
        super.onPostExecute(result);
        if (_localDB != null) {
            _localDB.close();
            _localDB = null;
        }
    }

    /**
     * Opens the writable database at most once per task, so a later call reuses the same handle.
     */
    private void openLocalBD() {
        if (_localDB == null)
            _localDB = new LocalDB(getContext(), LocalDB.MODE_WRITABLE);
    }

    /**
     * Expects a failed envelope shaped like {"error":{"code":n,"extra":"..."}}; if either field is
     * missing the exception is logged and a code-0 generic error is returned instead.
     */
    private GGAsyncTaskResult buildErrorObj(JSONObject jResponse) {
        try {
            JSONObject jError = jResponse.getJSONObject("error");
            return GGAsyncTaskResult.newErrorResponse(jError.getInt("code"), jError
                    .getString("extra"));
        } catch (JSONException e) {
            GGLogger.log_exception(getClass(), e);
        }
        return GGAsyncTaskResult.newErrorResponse(0, "Unown error");
    }

    /**
     * Replaces the three local tables with the server's data for the device language. A null
     * response or malformed JSON ends in the connection-error result, a status other than 1 in the
     * server's own error, and a failed insert in an error naming the table.
     */
    private GGAsyncTaskResult sync_data() {
        String response = GGHTTPClient.get(SERVER_URL + "api/pois/getdata?lang=" + AppUtils.getLanguage(getContext()));
        if (response != null) {
            try {
                JSONObject jResponse = new JSONObject(response);
                if (jResponse.getInt("status") == 1) {
                    openLocalBD();
                    JSONObject jResult = jResponse.getJSONObject("result");

                    // One transaction: a missing field or a failed insert rolls back to the old data.
                    _localDB.getDB().beginTransaction();
                    try {
                        //Clear old data
                        _localDB.deleteTableData(LocalDB.TABLE_POISCATEGS, LocalDB.TABLE_CATEGS, LocalDB.TABLE_POIS);

                        //Fill table of categories
                        JSONArray jArray = jResult.getJSONArray("cats");
                        // Each category needs "i", "t" and "d"; "c" is optional and stays NULL
                        // when absent or JSON null, which getCategoriesColors later turns into a
                        // null colour entry.
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject itemCateg = jArray.getJSONObject(i);
                            ContentValues values = new ContentValues();
                            values.put(LocalDB.COLUMN_CATEG_SERVERID.getName(), itemCateg.getLong("i"));
                            values.put(LocalDB.COLUMN_CATEG_NAME.getName(), itemCateg.getString("t"));
                            values.put(LocalDB.COLUMN_CATEG_DESC.getName(), itemCateg.getString("d"));
                            if (!itemCateg.isNull("c"))
                                values.put(LocalDB.COLUMN_CATEG_COLOR.getName(), itemCateg.getString("c"));
                            // Returning here skips setTransactionSuccessful, so endTransaction in
                            // the finally block rolls back every change, the deletes included, and
                            // the previous data stays.
                            if (_localDB.getDB().insert(LocalDB.TABLE_CATEGS, null, values) < 0) {
                                return GGAsyncTaskResult.newErrorResponse(0, String.format("Error inserting data on table '%s'", LocalDB.TABLE_CATEGS));
                            }
                        }
                        //Fill table of pois
                        jArray = jResult.getJSONArray("pois");
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject itemPoi = jArray.getJSONObject(i);
                            ContentValues values = new ContentValues();
                            // The server id, not the local rowid, goes into the link table,
                            // matching the joins in LocalDB that compare links with t_poi.sid.
                            long poiId = itemPoi.getLong("i");
                            values.put(LocalDB.COLUMN_POI_SERVERID.getName(), poiId);
                            values.put(LocalDB.COLUMN_POI_NAME.getName(), itemPoi.getString("t"));
                            values.put(LocalDB.COLUMN_POI_DESC.getName(), itemPoi.getString("d"));
                            values.put(LocalDB.COLUMN_POI_LAT.getName(), itemPoi.getDouble("lat"));
                            values.put(LocalDB.COLUMN_POI_LON.getName(), itemPoi.getDouble("lon"));
                            values.put(LocalDB.COLUMN_POI_PICURL.getName(), itemPoi.getString("p"));
                            values.put(LocalDB.COLUMN_POI_ADDRESS.getName(), itemPoi.getString("a"));
                            values.put(LocalDB.COLUMN_POI_CONTACTS.getName(), itemPoi.getString("c"));
                            values.put(LocalDB.COLUMN_POI_CLASS_SITE.getName(), itemPoi.getDouble("sc"));
                            // Rating and count are stored only together; when "uc" is present
                            // "ucc" must be too, otherwise the JSONException aborts and rolls back
                            // the whole sync.
                            if (!itemPoi.isNull("uc")) {
                                values.put(LocalDB.COLUMN_POI_CLASS_USER.getName(), itemPoi.getDouble("uc"));
                                values.put(LocalDB.COLUMN_POI_CLASS_USER_COUNT.getName(), itemPoi.getDouble("ucc"));
                            }
                            // "cs" lists this poi's category server ids, one link row each;
                            // inserting them before the poi row is harmless because everything
                            // commits together.
                            JSONArray jNestedArray = itemPoi.getJSONArray("cs");
                            for (int j = 0; j < jNestedArray.length(); j++) {
                                ContentValues valuesNested = new ContentValues();
                                valuesNested.put(LocalDB.COLUMN_POICATEG_POIID.getName(), poiId);
                                valuesNested.put(LocalDB.COLUMN_POICATEG_CATEGID.getName(), jNestedArray.getLong(j));
                                if (_localDB.getDB().insert(LocalDB.TABLE_POISCATEGS, null, valuesNested) < 0) {
                                    return GGAsyncTaskResult.newErrorResponse(0, String.format("Error inserting data on table '%s'", LocalDB.TABLE_POISCATEGS));
                                }
                            }
                            if (_localDB.getDB().insert(LocalDB.TABLE_POIS, null, values) < 0) {
                                return GGAsyncTaskResult.newErrorResponse(0, String.format("Error inserting data on table '%s'", LocalDB.TABLE_POIS));
                            }
                        }
                        // Reached only when every insert succeeded; a JSONException thrown above
                        // passes through finally without this flag, so the data is rolled back
                        // before the exception is logged.
                        _localDB.getDB().setTransactionSuccessful();
                        return GGAsyncTaskResult.newSuccessResponse(null);
                    } finally {
                        _localDB.getDB().endTransaction();
                    }
                } else
                    return buildErrorObj(jResponse);
            } catch (JSONException e) {
                GGLogger.log_exception(getClass(), e);
            }
        }
        return GGAsyncTaskResult.newConnErrorResponse();
    }

    private GGAsyncTaskResult classify_poi(long poiId, int classif) {
        // Locale.US keeps the %d digits ASCII whatever the device locale; poi 42 rated 4 requests
        // "api/pois/42/classify?val=4".
        String response = GGHTTPClient.get(SERVER_URL + String.format(Locale.US, "api/pois/%d/classify?val=%d", poiId, classif));
        if (response != null) {
            try {
                JSONObject jResponse = new JSONObject(response);
                // Any status other than 1 falls through to the connection-error result rather than
                // buildErrorObj.
                if (jResponse.getInt("status") == 1) {
                    JSONObject jResult = jResponse.getJSONObject("result");
                    //Update poi
                    ContentValues values = new ContentValues();
                    values.put(LocalDB.COLUMN_POI_CLASS_USER.getName(), jResult.getDouble("uc"));
                    values.put(LocalDB.COLUMN_POI_CLASS_USER_COUNT.getName(), jResult.getDouble("ucc"));
                    openLocalBD();
                    // Overwrites the rating and count of the row whose sid equals poiId; success
                    // is returned whether or not such a row exists.
                    _localDB.executeUpdate(LocalDB.TABLE_POIS, values, LocalDB.COLUMN_POI_SERVERID.getName() + "=?", new String[]{"" + poiId});
                    return GGAsyncTaskResult.newSuccessResponse(null);
                }
            } catch (JSONException e) {
                GGLogger.log_exception(getClass(), e);
            }
        }
        return GGAsyncTaskResult.newConnErrorResponse();
    }

    private GGAsyncTaskResult get_langs() {
        String response = GGHTTPClient.get(SERVER_URL + "api/pois/langs");
        if (response != null) {
            try {
                JSONObject jResponse = new JSONObject(response);
                if (jResponse.getInt("status") == 1) {
                    // The "result" field is handed to the listener as a raw string, without
                    // further parsing.
                    String langs = jResponse.getString("result");
                    return GGAsyncTaskResult.newSuccessResponse(langs);
                }
            } catch (JSONException e) {
                GGLogger.log_exception(getClass(), e);
            }
        }
        return GGAsyncTaskResult.newConnErrorResponse();
    }
}
