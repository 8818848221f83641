/*
 * Shows the filtered POIs as map markers and fits the camera around them. Each marker is colored
 * by the POI's first category color. Tapping a marker looks up that POI in the local database and
 * fills a card popup, which slides up from the bottom; tapping the card opens the details screen.
 * Tapping the map elsewhere slides the card away. Markers are tagged with the POI id from column
 * 0, which connects a marker click to the lookup in db.getPoi.
 */
package pt.cytafen.geofado.frags;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.graphics.ColorUtils;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

import pt.cytafen.core.gggoogmaps.GGGoogMapFragment;
import pt.cytafen.core.ggutils.GGLogger;
import pt.cytafen.geofado.POIDetailsActivity;
import pt.cytafen.geofado.R;
import pt.cytafen.geofado.server.GeoFadoAsyncTask;
import pt.cytafen.geofado.utils.AppUtils;

public class POIMapFragment extends POIGenericFragment {

    private GGGoogMapFragment _gMapFrag;
    private ImageView _selPic;
    private TextView _selTitle;
    private TextView _selDesc;
    private CardView _cv_popup;
    private LinearLayout _ll_classsite;
    private LinearLayout _ll_classusers;
    private TextView _tv_ucc;

    private Animation _bottomSwipe;
    private Animation _topSwipe;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_poi_map, container, false);

        // The map fragment is a child declared in the layout, so it is found through the child
        // fragment manager.
        _gMapFrag = (GGGoogMapFragment) getChildFragmentManager().findFragmentById(R.id.map);

        _cv_popup = view.findViewById(R.id.cv_popup);
        _selTitle = view.findViewById(R.id.tv_poiname);
        _selDesc = view.findViewById(R.id.tv_poidescr);
        _tv_ucc = view.findViewById(R.id.tv_ucc);
        _selPic = view.findViewById(R.id.iv_poipic);
        _ll_classusers = view.findViewById(R.id.ll_classusers);
        _ll_classsite = view.findViewById(R.id.ll_classsite);

        // Slide-in and slide-out animations, loaded once and reused each time the popup opens or
        // closes.
        _bottomSwipe = AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_swipe_bootom2top);
        _topSwipe = AnimationUtils.loadAnimation(getActivity(), R.anim.bootom_swipe_top2bottom);

        return view;
    }

    @Override
    protected void buildContent() {
        // The drawing runs once the map is ready; it clears the old markers first, so each rebuild
        // reflects only the current cursor.
        _gMapFrag.onMapReadyCallback(googleMap -> {
            if (googleMap != null) {
                googleMap.clear();
                LatLngBounds.Builder bounds = new LatLngBounds.Builder();
                boolean havePois = false;

                // Iteration starts from the cursor's current position; a cursor just loaded by
                // buildFragment starts before the first row, so every POI gets a marker.
                while (pois.moveToNext()) {

                    // Columns 5 and 6 are the latitude and longitude.
                    LatLng pos_poi = new LatLng(pois.getDouble(5), pois.getDouble(6));
                    bounds.include(pos_poi);

                    MarkerOptions mOpts = new MarkerOptions().position(pos_poi);

                    ArrayList<Integer> lstColors = poiColors.get(pois.getLong(1));
                    // POIs with no colors, or whose first color is null, keep the default marker
                    // color.
                    if(lstColors != null && lstColors.get(0) != null) {
                        float[] hsv = new float[3];
                        // Only the hue (0 to 360) is used to tint the marker; for example, pure
                        // red gives a hue of 0.
                        ColorUtils.colorToHSL(lstColors.get(0), hsv);
                        mOpts.icon(BitmapDescriptorFactory.defaultMarker(hsv[0]));
                    }
                    googleMap.addMarker(mOpts).setTag(pois.getLong(0));

                    havePois = true;
                }

                // LatLngBounds.Builder.build throws when no point was added, so the camera moves
                // only when there was at least one POI.
                if (havePois) {
                    // The padding is 24 times the integer ratio of densityDpi to 160; for example,
                    // 480 dpi gives 3 × 24 = 72 px, and 240 dpi gives 1 × 24 = 24 px because the
                    // fraction is dropped.
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), (getResources().getDisplayMetrics().densityDpi / 160) * 24));

                    googleMap.setOnMarkerClickListener((Marker marker) -> {
                        openSelectionPopup((Long) marker.getTag());
                        // Returning true consumes the click, so the map's default behavior for a
                        // marker tap does not run.
                        return true;
                    });
                }

                googleMap.setOnMapClickListener(latLng -> closeSelectionPopup());
            }
        });
    }

    /**
     * Fills the popup from a separate single-POI cursor, using the same column layout as the list;
     * db must be open, which holds only between resume and pause.
     */
    private void openSelectionPopup(final long poiid) {
        _bottomSwipe.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The card becomes visible as the slide-in starts, so the animation is drawn.
                _cv_popup.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                _cv_popup.clearAnimation();
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        Cursor poi = db.getPoi(poiid);
        if (poi.moveToFirst()) {
            _selTitle.setText(poi.getString(2));
            _selDesc.setText(poi.getString(3));
            try {
                JSONArray jsPics = new JSONArray(poi.getString(4));
                if(jsPics.length() > 0) {
                    Picasso.get()
                            .load(GeoFadoAsyncTask.getPicURL(jsPics.getString(0)))
                            .error(R.drawable.poi_pic_error)
                            .into(_selPic);
                }else{
                    _selPic.setImageResource(0);
                }
            } catch (JSONException e) {
                _selPic.setImageResource(0);
                GGLogger.log_exception(this.getClass(), e);
            }

            // class
            if(!poi.isNull(7)) {
                AppUtils.buildClassStars(getActivity(), poi.getFloat(7), _ll_classsite);
            }else{
                // With no site rating, the stars are removed but the row itself stays.
                _ll_classsite.removeAllViews();
            }
            // users class
            if(!poi.isNull(8)) {
                ((View)_ll_classusers.getParent()).setVisibility(View.VISIBLE);
                AppUtils.buildClassStars(getActivity(), poi.getFloat(8), _ll_classusers);
                _tv_ucc.setText(String.format(Locale.getDefault(), "(%d)", poi.getInt(9)));
            }else{
                ((View)_ll_classusers.getParent()).setVisibility(View.GONE);
            }

            // open details activity
            _cv_popup.setOnClickListener(v -> startActivity(new Intent(getContext(), POIDetailsActivity.class).putExtra(POIDetailsActivity.EXTRA_POI_ID, poiid)));
            // Centers the camera on the selected POI at zoom level 15.
            _gMapFrag.onMapReadyCallback(googleMap -> googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(poi.getDouble(5), poi.getDouble(6)), 15f)));

            // The slide-in runs only from the hidden state; selecting another marker while the
            // card is open just replaces its content.
            if(_cv_popup.getVisibility() == View.INVISIBLE) {
                _cv_popup.startAnimation(_bottomSwipe);
            }
        }
        poi.close();
    }


    private void closeSelectionPopup() {
        // The card is hidden with INVISIBLE rather than GONE, because that is the state
        // openSelectionPopup checks before it slides the card back in.
        if (_cv_popup.getVisibility() == View.VISIBLE) {
            _topSwipe.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    _cv_popup.setVisibility(View.INVISIBLE);
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    _cv_popup.clearAnimation();
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            _cv_popup.startAnimation(_topSwipe);
        }
    }
}
