/*
 * Inflates its layout and leaves buildContent empty, so the POI cursor and color map loaded by the
 * base class on each resume are not shown.
 */
package pt.cytafen.geofado.frags;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import pt.cytafen.geofado.R;

public class POIARFragment extends POIGenericFragment {
    @Override
    protected void buildContent() {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_poi_ar, container, false);
    }
}
