package pt.cytafen.core.gggoogmaps;

import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

/**
 * Fragmento de mapa que entrega o mapa a cada pedido feito com {@link #onMapReadyCallback},
 * também aos que chegam antes de o mapa estar pronto: getMapAsync guarda-os até lá.
 */
public class GGGoogMapFragment extends SupportMapFragment {

    public void onMapReadyCallback(OnMapReadyCallback callback) {
        getMapAsync(callback);
    }
}
