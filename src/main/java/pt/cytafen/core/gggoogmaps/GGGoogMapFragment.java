package pt.cytafen.core.gggoogmaps;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

import java.util.ArrayList;

/**
 * Fragmento de mapa que entrega o mapa a cada pedido feito com {@link #onMapReadyCallback},
 * também aos que chegam antes de o mapa estar pronto: estes esperam por ele.
 */
public class GGGoogMapFragment extends SupportMapFragment implements OnMapReadyCallback {

    private GoogleMap _map;
    private final ArrayList<OnMapReadyCallback> _pending = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getMapAsync(this);
    }

    @Override
    public void onMapReady(@NonNull GoogleMap googleMap) {
        _map = googleMap;
        for (OnMapReadyCallback callback : _pending) callback.onMapReady(googleMap);
        _pending.clear();
    }

    public void onMapReadyCallback(OnMapReadyCallback callback) {
        if (_map != null) callback.onMapReady(_map);
        else _pending.add(callback);
    }
}
