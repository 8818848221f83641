/*
 * Robolectric tests of the POI list screen. Each test prepares the app with AppTestSupport and
 * opens a POIsActivity. It then drives the list rows, toolbar search, tabs, pull-to-refresh and
 * options menu, and checks what they show or which activity they start. Where a sync runs in the
 * background, waitUntil polls for its result.
 */
package pt.cytafen.geofado;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pt.cytafen.geofado.AppTestSupport.text;
import static pt.cytafen.geofado.AppTestSupport.list;
import static pt.cytafen.geofado.AppTestSupport.names;
import static pt.cytafen.geofado.AppTestSupport.waitUntil;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import pt.cytafen.geofado.utils.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class POIsActivityTest {

    private POIsActivity activity;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.prepare();
        activity = AppTestSupport.openPoiList().get();
    }

    private View row(int position) {
        // Asks the adapter for a new view with none to recycle, so each call binds the row from
        // scratch; rows follow name order, so 0 is Casa de Linhares and 1 is Clube de Fado.
        return list(activity).getAdapter().getView(position, null, list(activity));
    }

    private SearchView searchView() {
        Toolbar toolbar = activity.findViewById(R.id.my_toolbar);
        // The search field is the action view of the toolbar's search menu item.
        return (SearchView) toolbar.getMenu().findItem(R.id.menu_search).getActionView();
    }

    @Test
    public void rowsShowEachPoiWithPictureCategoriesAndRatings() throws Exception {
        // "Clube de Fado": one category, site 4.5, users 4.2 by 12
        View clube = row(1);
        assertEquals("Clube de Fado", text(clube, R.id.tv_poiname));
        assertEquals("Fado house by the cathedral, with dinner and live fado every night.",
                text(clube, R.id.tv_poidescr));
        // One linked category gives one child view in the categories row.
        assertEquals(1, ((LinearLayout) clube.findViewById(R.id.ll_poicategs)).getChildCount());
        // The site rating row holds five child views for this rating of 4.5.
        assertEquals(5, ((LinearLayout) clube.findViewById(R.id.ll_classsite)).getChildCount());
        // The users' rating count is shown in parentheses.
        assertEquals("(12)", text(clube, R.id.tv_ucc));
        // The users' ratings section is the parent of ll_classusers, so its visibility is read
        // there.
        assertEquals(View.VISIBLE, ((View) clube.findViewById(R.id.ll_classusers).getParent()).getVisibility());
        // The row's picture arrives later from the test server, so the helper waits for it.
        AppTestSupport.waitForServedPicture(clube.findViewById(R.id.iv_poipic));

        // "Casa de Linhares" has no users' ratings
        View casa = row(0);
        // Two linked categories give two child views.
        assertEquals(2, ((LinearLayout) casa.findViewById(R.id.ll_poicategs)).getChildCount());
        assertEquals(View.GONE, ((View) casa.findViewById(R.id.ll_classusers).getParent()).getVisibility());
    }

    @Test
    public void searchFiltersByAnyCasePartOfTheNameAndShowsTheEmptyMessage() throws Exception {
        // Upper-case FADO matches Fado inside both names, so matching ignores case and may hit any
        // part of the name.
        searchView().setQuery("FADO", false);
        assertEquals(Arrays.asList("Clube de Fado", "Museu do Fado"), names(activity));
        // The empty message stays hidden while rows exist.
        assertEquals(View.GONE, activity.findViewById(R.id.tv_emptymsg).getVisibility());

        searchView().setQuery("nothing like this", false);
        assertEquals(0, list(activity).getAdapter().getCount());
        // With no rows, the empty message shows.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_emptymsg).getVisibility());
    }

    @Test
    public void searchIsKeptAcrossATabSwitchAndASync() throws Exception {
        searchView().setQuery("fado", false);
        activity.findViewById(R.id.bt_map).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Back on the list tab, the query is still applied.
        activity.findViewById(R.id.bt_list).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Clube de Fado", "Museu do Fado"), names(activity));

        // Saving pt makes the next sync fetch Portuguese text.
        AppUtils.updateLanguage(activity, "pt");
        shadowOf(activity).clickMenuItem(R.id.menu_sync);
        // The wait ends when row 1, Museu do Fado in the filtered list, shows its Portuguese
        // description, so the synced data have reached the list.
        waitUntil(() -> "Museu da história do fado e da guitarra portuguesa.".equals(
                text(row(1), R.id.tv_poidescr)));
        // After the rows are reloaded, the filter still keeps two.
        assertEquals(Arrays.asList("Clube de Fado", "Museu do Fado"), names(activity));
    }

    @Test
    public void pullToRefreshSyncsAndEndsTheSpinner() throws Exception {
        SwipeRefreshLayout refresh = activity.findViewById(R.id.swipe_refresh_layout);
        // The spinner is turned on by hand, as a pull would turn it on.
        refresh.setRefreshing(true);
        // the listener the fragment set is what a pull calls
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        // The fragment ends the spinner once the sync is done.
        waitUntil(() -> !refresh.isRefreshing());
        assertEquals(5, list(activity).getAdapter().getCount());
    }

    @Test
    public void tabsSwitchTheFragmentAndDisableOnlyTheShownTab() throws Exception {
        // The list tab is shown at start, so its button is the disabled one.
        assertFalse(activity.findViewById(R.id.bt_list).isEnabled());

        activity.findViewById(R.id.bt_ar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.findViewById(R.id.bt_ar).isEnabled());
        assertTrue(activity.findViewById(R.id.bt_list).isEnabled());
        assertTrue(activity.findViewById(R.id.bt_map).isEnabled());
        ViewGroup content = activity.findViewById(R.id.fr_content);
        // The AR fragment's view replaces the list's, leaving one child in the container.
        assertEquals(1, content.getChildCount());
        ArrayList<View> arText = new ArrayList<>();
        // The AR tab shows the ar_empty text exactly once.
        content.findViewsWithText(arText, activity.getString(R.string.ar_empty), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, arText.size());
    }

    @Test
    public void menuOpensAboutWhoseUpButtonReturnsAndTheLanguageChoiceWhichFinishesTheList() {
        shadowOf(activity).clickMenuItem(R.id.menu_aboutapp);
        // Robolectric records started activities without running them, so the test builds
        // AboutActivity from the recorded intent itself.
        Intent aboutIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), aboutIntent.getComponent().getClassName());
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, aboutIntent).setup().get();
        ArrayList<View> aboutText = new ArrayList<>();
        about.getWindow().getDecorView().findViewsWithText(aboutText, about.getString(R.string.about_text), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, aboutText.size());
        // The home item is the toolbar's up button.
        shadowOf(about).clickMenuItem(android.R.id.home);
        assertTrue(about.isFinishing());

        shadowOf(activity).clickMenuItem(R.id.menu_lang);
        Intent lang = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectLangActivity.class.getName(), lang.getComponent().getClassName());
        // Choosing to change the language finishes the list instead of leaving it under the new
        // screen.
        assertTrue(activity.isFinishing());
    }
}
