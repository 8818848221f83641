/*
 * Base fragment for the POI views. On each resume it opens the local database, loads the category
 * colors and the POIs that match the current text filter and category filter, then hands off to
 * the subclass's buildContent. On pause it closes the database and the cursor again, so subclasses
 * may use db, pois and poiColors only between resume and pause.
 */
package pt.cytafen.geofado.frags;

import android.database.Cursor;
import android.util.LongSparseArray;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Objects;

import pt.cytafen.geofado.sqlite.LocalDB;
import pt.cytafen.geofado.utils.AppUtils;

public abstract class POIGenericFragment extends Fragment {
    public interface OnSyncListener{
        void onSync();
    }

    /**
     * Text filter passed to LocalDB.getPois; it is null until updateFragment is called.
     */
    protected String filterString;
    protected Cursor pois;
    protected LocalDB db;
    protected OnSyncListener onSyncList;

    /**
     * Lists of category colors, keyed by the value in a POI cursor's column 1.
     */
    protected LongSparseArray<ArrayList<Integer>> poiColors;

    protected abstract void buildContent();

    @Override
    public void onResume() {
        super.onResume();

        // Data is rebuilt on every resume, so changes made while the fragment was paused show up.
        buildFragment();
    }

    @Override
    public void onPause() {
        super.onPause();

        // db is set to null so buildFragment opens a new connection on the next resume.
        if(db != null) {
            db.close();
            db = null;
        }
        if (pois != null){
            pois.close();
        }
    }

    private void buildFragment(){
        if(db == null) {
            db = new LocalDB(getActivity(), LocalDB.MODE_READABLE);
        }
        poiColors = db.getCategoriesColors();
        // A reload while resumed replaces a cursor that is still open.
        if (pois != null) pois.close();
        pois = db.getPois(filterString, AppUtils.getCategFilter(Objects.requireNonNull(getContext())));

        buildContent();
    }

    public void setOnSyncListener(OnSyncListener onSyncList){
        this.onSyncList = onSyncList;
    }

    /**
     * Stores the new filter and reloads at once when the fragment is shown; later resumes reuse it.
     */
    public void updateFragment(String filterString){
        this.filterString = filterString;

        if (isResumed()) buildFragment();
    }
}
