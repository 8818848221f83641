/*
 * Robolectric tests of the POI map tab, run against a GoogleMap whose view holds one round child
 * view per marker. setUp opens the POI list, clicks the map tab button and idles the main looper
 * so the fragment switch runs. It then reaches through the POIMapFragment to its nested
 * GGGoogMapFragment, the GoogleMap that fragment hands out, that map's view and the popup card.
 * The helpers find a marker's view by POI name, read its dot colour and tap the empty map, and the
 * tests use them to check markers, camera, search filtering and the card.
 */
package pt.cytafen.geofado;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pt.cytafen.geofado.AppTestSupport.text;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import pt.cytafen.core.gggoogmaps.GGGoogMapFragment;
import pt.cytafen.geofado.frags.POIMapFragment;

@RunWith(RobolectricTestRunner.class)
public class POIMapTest {

    private POIsActivity activity;
    private ViewGroup mapView;
    private GoogleMap map;
    private View card;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.prepare();
        activity = AppTestSupport.openPoiList().get();
        activity.findViewById(R.id.bt_map).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment mapTab = activity.getSupportFragmentManager().findFragmentById(R.id.fr_content);
        assertTrue(mapTab instanceof POIMapFragment);
        GGGoogMapFragment mapFragment = (GGGoogMapFragment) mapTab.getChildFragmentManager().findFragmentById(R.id.map);
        GoogleMap[] ready = new GoogleMap[1];
        // The lambda fills a one-slot array because it cannot assign a local; map stays null
        // unless the callback runs at once, which it does here because the fragment's view already
        // exists.
        mapFragment.onMapReadyCallback(googleMap -> ready[0] = googleMap);
        map = ready[0];
        mapView = (ViewGroup) mapFragment.requireView();
        card = mapTab.requireView().findViewById(R.id.cv_popup);
    }

    private View mark(String poiName) {
        for (int i = 0; i < mapView.getChildCount(); i++) {
            // Each child's tag is its Marker, and that Marker's tag is the POI's row id as a Long,
            // which AppTestSupport.poiName turns back into a name.
            long rowId = (Long) ((Marker) mapView.getChildAt(i).getTag()).getTag();
            if (poiName.equals(AppTestSupport.poiName(activity, rowId))) return mapView.getChildAt(i);
        }
        // A name with no marker fails the test with that name instead of returning null.
        throw new AssertionError("no marker for " + poiName);
    }

    private static int markColor(View mark) {
        // The map paints each mark as a GradientDrawable filled with the marker icon's hue at full
        // saturation and value.
        return ((GradientDrawable) mark.getBackground()).getColor().getDefaultColor();
    }

    private void tapMap() {
        long now = SystemClock.uptimeMillis();
        // A down and an up at (1, 1); the map reports a click on ACTION_UP only.
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        // One second of idle time lets delayed main-thread work, such as the card's slide, finish
        // before visibility is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void aMarkerPerShownPoiColouredByItsFirstCategoryAndTheCameraFitsThem() {
        // Five POIs are served and none is filtered out yet.
        assertEquals(5, mapView.getChildCount());
        Marker museu = (Marker) mark("Museu do Fado").getTag();
        assertEquals(38.7116, museu.getPosition().latitude, 1e-9);
        assertEquals(-9.1285, museu.getPosition().longitude, 1e-9);

        // the hue of the first category's colour; the default (red) marker without a colour
        float[] hsl = new float[3];
        ColorUtils.colorToHSL(Color.parseColor("#1E88E5"), hsl);
        assertEquals(Color.HSVToColor(new float[]{hsl[0], 1, 1}), markColor(mark("Museu do Fado")));
        // The default marker's hue is 0, and HSV (0, 1, 1) is exactly Color.RED.
        assertEquals(Color.RED, markColor(mark("Largo do Chafariz de Dentro")));

        // fitted: centred between the outermost POIs (latitudes 38.7106..38.7128, longitudes -9.1440..-9.1276)
        CameraPosition camera = map.getCameraPosition();
        // A bounds update aims at the bounds' centre: (38.7106 + 38.7128) / 2 = 38.7117 and
        // (-9.1440 + -9.1276) / 2 = -9.1358.
        assertEquals(38.7117, camera.target.latitude, 1e-9);
        assertEquals(-9.1358, camera.target.longitude, 1e-9);

        Toolbar toolbar = activity.findViewById(R.id.my_toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.menu_search).getActionView()).setQuery("museu", false);
        // Setting the query without submitting it already filters the markers; only Museu do Fado
        // matches museu, so the map keeps one child view.
        assertEquals(1, mapView.getChildCount());
    }

    @Test
    public void aMarkerTapFillsAndSlidesInTheCardWhichOpensTheDetails() {
        // No marker has been tapped yet, so the card is hidden but still takes its space.
        assertEquals(View.INVISIBLE, card.getVisibility());
        View museu = mark("Museu do Fado");
        // performClick runs the mark's listener, which passes the Marker to the map's marker click
        // listener.
        museu.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals("Museu do Fado", text(card, R.id.tv_poiname));
        assertEquals("(30)", text(card, R.id.tv_ucc));
        // The tap centres the camera on the POI at zoom 15; a tolerance of 0 asks for exactly 15.
        assertEquals(15f, map.getCameraPosition().zoom, 0);
        assertEquals(38.7116, map.getCameraPosition().target.latitude, 1e-9);

        // another marker while the card shows: new content, no users' ratings section
        mark("Casa de Linhares").performClick();
        // No idling here: the card's text must change as part of the click itself.
        assertEquals("Casa de Linhares", text(card, R.id.tv_poiname));
        assertEquals(View.GONE, ((View) card.findViewById(R.id.ll_classusers).getParent()).getVisibility());

        card.performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        // The card opens the details screen, and its extra carries the row id of the POI shown
        // last, not the first one tapped.
        assertEquals(POIDetailsActivity.class.getName(), details.getComponent().getClassName());
        long rowId = details.getLongExtra(POIDetailsActivity.EXTRA_POI_ID, -1);
        assertEquals("Casa de Linhares", AppTestSupport.poiName(activity, rowId));
    }

    @Test
    public void aCallerThatAsksBeforeTheMapIsReadyGetsItOnceReady() {
        // A fresh fragment with no view yet, so the first callback has to wait.
        GGGoogMapFragment fragment = new GGGoogMapFragment();
        GoogleMap[] got = new GoogleMap[2];
        fragment.onMapReadyCallback(googleMap -> got[0] = googleMap);
        // commitNow creates the view at once, which is when the waiting callback gets the map.
        activity.getSupportFragmentManager().beginTransaction().add(R.id.fr_content, fragment).commitNow();
        fragment.onMapReadyCallback(googleMap -> got[1] = googleMap);
        assertNotNull(got[0]);
        // Both callbacks get the same GoogleMap instance; the late one gets it immediately.
        assertSame(got[0], got[1]);
    }

    @Test
    public void aMapTapSlidesTheCardOutAndAnotherTapKeepsItOut() {
        // A map tap with the card never shown leaves it hidden.
        tapMap();
        assertEquals(View.INVISIBLE, card.getVisibility());

        mark("Tasca do Chico").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, card.getVisibility());
        tapMap();
        assertEquals(View.INVISIBLE, card.getVisibility());
        // A second tap while it is hidden must not bring it back.
        tapMap();
        assertEquals(View.INVISIBLE, card.getVisibility());

        mark("Tasca do Chico").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Tapping a marker again after the card was hidden must show it once more.
        assertNotEquals(View.INVISIBLE, card.getVisibility());
    }
}
