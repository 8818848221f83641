/*
 * Lists the filtered POIs, using POIListAdapter on the cursor loaded by the base class. A tap on a
 * row opens the details screen for that POI, and a pull-to-refresh hands off to the sync listener.
 * An empty result shows a message in place of the list.
 */
package pt.cytafen.geofado.frags;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import pt.cytafen.geofado.POIDetailsActivity;
import pt.cytafen.geofado.R;
import pt.cytafen.geofado.adapters.POIListAdapter;

public class POIListFragment extends POIGenericFragment  {

    private ListView lv_pois;
    private SwipeRefreshLayout srl;
    private TextView tv_emptymsg;

    private POIListAdapter lvadapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_poi_list, container, false);

        lv_pois = view.findViewById(R.id.lv_itens);
        srl = view.findViewById(R.id.swipe_refresh_layout);
        tv_emptymsg = view.findViewById(R.id.tv_emptymsg);

        lv_pois.setOnItemClickListener((parent, view1, position, id) -> {
            // The id argument is the row id that CursorAdapter takes from the cursor's _id column,
            // and it is passed on as the POI id.
            startActivity(new Intent(getContext(), POIDetailsActivity.class).putExtra(POIDetailsActivity.EXTRA_POI_ID, id));
        });

        srl.setOnRefreshListener(() -> {
            // setOnSyncListener must have been called before the user pulls to refresh.
            onSyncList.onSync();
        });

        return view;
    }

    @Override
    protected void buildContent() {
        // The adapter is created on the first build only; later builds swap its cursor and color
        // map.
        if(lvadapter == null) {
            lvadapter = new POIListAdapter(getContext(), pois, poiColors);

            lv_pois.setAdapter(lvadapter);
        }else{
            lvadapter.reloadData(pois, poiColors);
        }

        // The empty message depends on the row count of the filtered cursor.
        if (pois.getCount() > 0) {
            tv_emptymsg.setVisibility(View.GONE);
        } else {
            tv_emptymsg.setVisibility(View.VISIBLE);
        }

        if(srl != null) {
            // Stops the refresh spinner once the data has been rebuilt, whether or not a sync
            // started it.
            srl.setRefreshing(false);
        }
    }
}
