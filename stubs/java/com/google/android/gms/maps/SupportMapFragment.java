/*
 * Stand-in for Google Maps (play-services-maps), which renders through Google Play services, a host
 * this machine lacks. It keeps only the members that the project calls, as a plain map.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

/** Shows a {@link GoogleMap} and hands it to the getMapAsync callbacks once its view exists. */
public class SupportMapFragment extends Fragment {
    private GoogleMap map;
    private final ArrayList<OnMapReadyCallback> callbacks = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        map = new GoogleMap(inflater.getContext());
        return map.getView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        for (OnMapReadyCallback callback : callbacks) callback.onMapReady(map);
        callbacks.clear();
    }

    public void getMapAsync(@NonNull OnMapReadyCallback callback) {
        if (map != null && getView() != null) callback.onMapReady(map);
        else callbacks.add(callback);
    }
}
