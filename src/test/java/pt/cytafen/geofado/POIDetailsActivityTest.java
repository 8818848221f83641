/*
 * Tests the POI details screen that a tap on a POI list row opens. It checks the fields, pictures,
 * ratings and categories the screen shows, the full-screen picture viewer, the directions intent,
 * rating through a dialog fragment, and the menu sync. setUp restarts the stub server and opens
 * the list with its rows bound. open() replays a row tap and builds the details activity from the
 * intent that tap starts. Work posted to the main looper is run by idling it, and waitUntil is
 * used where a background call must finish first.
 */
package pt.cytafen.geofado;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pt.cytafen.geofado.AppTestSupport.text;
import static pt.cytafen.geofado.AppTestSupport.waitUntil;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import pt.cytafen.geofado.frags.CategoryInfoDialogFrag;
import pt.cytafen.geofado.frags.POIClassificatinDialogFrag;
import pt.cytafen.geofado.utils.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class POIDetailsActivityTest {

    private POIsActivity list;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.prepare();
        list = AppTestSupport.openPoiList().get();
    }

    /** Taps the list row at this position and opens the details it starts. */
    private ActivityController<POIDetailsActivity> open(int position) {
        ListView rows = AppTestSupport.list(list);
        // performItemClick passes the row's view, position and id as a real tap would, so the
        // list's listener starts the details for that row.
        rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, rows.getAdapter().getItemId(position));
        Intent details = shadowOf(list).getNextStartedActivity();
        ActivityController<POIDetailsActivity> activity = Robolectric.buildActivity(POIDetailsActivity.class, details).setup();
        // Idling runs what setup posted, such as fragment transactions, before any test looks at
        // the views.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String shownText(POIDetailsActivity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /**
     * Returns the first attached fragment of this type, or null. It idles first so pending
     * fragment transactions are committed before the search.
     */
    private static <T extends Fragment> T shown(POIDetailsActivity activity, Class<T> type) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (type.isInstance(fragment)) return type.cast(fragment);
        return null;
    }

    @Test
    public void showsThePoiWithItsPicturesRatingsAndCategories() {
        // Row 3 of the list is the Museu do Fado.
        POIDetailsActivity museu = open(3).get();
        assertEquals("Museu do Fado", museu.getSupportActionBar().getTitle().toString());
        assertEquals("Largo do Chafariz de Dentro 1, Lisboa", shownText(museu, R.id.tv_address));
        assertEquals("+351 218 823 470", shownText(museu, R.id.tv_contacts));
        assertEquals("(30)", shownText(museu, R.id.tv_ucc));
        assertEquals(5, ((LinearLayout) museu.findViewById(R.id.ll_classsite)).getChildCount());
        assertEquals(3, ((ViewPager) museu.findViewById(R.id.vp_poipics)).getAdapter().getCount());
        // The indicator has one child per picture, matching the pager's three pages.
        assertEquals(3, ((LinearLayout) museu.findViewById(R.id.indicator)).getChildCount());

        LinearLayout categories = museu.findViewById(R.id.ll_categs);
        assertEquals(2, categories.getChildCount());
        assertEquals("Monuments", ((TextView) categories.getChildAt(0)).getText().toString());
        // The category's drawable carries its colour as an ADD-mode filter, compared here by value
        // with a filter built the same way.
        assertEquals(new PorterDuffColorFilter(Color.parseColor("#43A047"), PorterDuff.Mode.ADD),
                ((TextView) categories.getChildAt(0)).getCompoundDrawables()[0].getColorFilter());
        // Tapping the second category chip opens the same info dialog that the filter screen uses.
        categories.getChildAt(1).performClick();
        CategoryInfoDialogFrag info = shown(museu, CategoryInfoDialogFrag.class);
        assertEquals("Museums about fado and its history.", text(info.requireView(), R.id.tv_desc));

        POIDetailsActivity casa = open(0).get();
        // Row 0 has no users' ratings, so the parent of the users rating row is GONE rather than
        // showing an empty count.
        assertEquals(View.GONE, ((View) casa.findViewById(R.id.ll_classusers).getParent()).getVisibility());
    }

    @Test
    public void fullScreenOpensTheViewerAtTheShownPicture() throws Exception {
        POIDetailsActivity museu = open(3).get();
        ((ViewPager) museu.findViewById(R.id.vp_poipics)).setCurrentItem(2, false);
        museu.findViewById(R.id.ib_fullscreen).performClick();
        Dialog viewer = ShadowDialog.getLatestDialog();
        assertTrue(viewer.isShowing());
        // The viewer's content view holds a ViewPager as its first child, which should start at
        // the pager's current page.
        ViewPager pages = (ViewPager) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, pages.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idle();
        // Waits for the served 160 px picture and not the 64 px error image, so the viewer really
        // loaded the page.
        AppTestSupport.waitForServedPicture((ImageView) pages.getChildAt(0));

        // no such row, so no pictures: the tap does nothing
        Robolectric.buildActivity(POIDetailsActivity.class).setup().get().findViewById(R.id.ib_fullscreen).performClick();
    }

    @Test
    public void directionsSendsTheCoordinatesWhereAnAppHandlesThem() {
        POIDetailsActivity museu = open(3).get();
        museu.findViewById(R.id.bt_dir).performClick();
        // Nothing on the device resolves the geo intent yet, so the tap starts no activity.
        assertNull(shadowOf(museu).getNextStartedActivity());

        // The geo URI must match exactly what the activity builds, coordinates written with nine
        // decimals, because the resolve info is registered for this intent only.
        Intent geo = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=38.711600000,-9.128500000"));
        ResolveInfo mapsApp = new ResolveInfo();
        mapsApp.activityInfo = new ActivityInfo();
        mapsApp.activityInfo.packageName = mapsApp.activityInfo.name = "maps.app";
        shadowOf(museu.getPackageManager()).addResolveInfoForIntent(geo, mapsApp);
        museu.findViewById(R.id.bt_dir).performClick();
        assertEquals(geo.getData(), shadowOf(museu).getNextStartedActivity().getData());
    }

    @Test
    public void ratingSendsTheStarsAndShowsTheNewUsersAverageAndCount() throws Exception {
        ActivityController<POIDetailsActivity> turned = open(3);
        // The rate button shows the dialog. recreate() then rebuilds the activity as on a
        // rotation, and the restored fragment must come back.
        turned.get().findViewById(R.id.bt_rate).performClick();
        // turned: the dialog comes back
        POIDetailsActivity museu = turned.recreate().get();
        DialogFragment rate = shown(museu, POIClassificatinDialogFrag.class);
        View dialog = rate.requireView();

        // OK with no star chosen sends nothing, so the dialog stays.
        dialog.findViewById(R.id.bt_ok).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(rate.isAdded());

        ((RadioButton) dialog.findViewById(R.id.rb_two_star)).setChecked(true);
        ((RadioButton) dialog.findViewById(R.id.rb_four_star)).setChecked(true);
        // The star buttons act as one group: checking four stars unchecks two.
        assertFalse(((RadioButton) dialog.findViewById(R.id.rb_two_star)).isChecked());

        // With the stub server down, sending fails, the dialog stays open, and the sleep gives the
        // failed call time to return.
        AppTestSupport.stopServer();
        dialog.findViewById(R.id.bt_ok).performClick();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(rate.isAdded());

        // With the server back, the vote is sent and the dialog dismisses itself once the reply
        // arrives.
        AppTestSupport.startServer();
        dialog.findViewById(R.id.bt_ok).performClick();
        waitUntil(() -> !rate.isAdded());
        // the stand-in counted the vote: 31 users
        assertEquals("(31)", shownText(museu, R.id.tv_ucc));

        museu.findViewById(R.id.bt_rate).performClick();
        DialogFragment again = shown(museu, POIClassificatinDialogFrag.class);
        // Cancel dismisses the dialog without sending a vote.
        again.requireView().findViewById(R.id.bt_cancel).performClick();
        assertNull(shown(museu, POIClassificatinDialogFrag.class));
    }

    @Test
    public void menuSyncFetchesAgainAndRebuildsTheView() throws Exception {
        POIDetailsActivity museu = open(3).get();
        // After switching the language to pt, the menu sync fetches again, and the description
        // must be rebuilt in Portuguese.
        AppUtils.updateLanguage(museu, "pt");
        shadowOf(museu).clickMenuItem(R.id.menu_sync);
        waitUntil(() -> "Museu da história do fado e da guitarra portuguesa."
                .equals(shownText(museu, R.id.tv_poidescr)));
    }
}
