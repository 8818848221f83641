/*
 * Tests the category filter screen that the POI list's filter menu item opens. The screen shows
 * one checkbox row per category, tinted with the category's colour, and each row has an info
 * button that opens a dialog fragment. Saving stores the checked ids and finishes the screen, and
 * the list then keeps only POIs in those categories. setUp restarts the stub server, waits for the
 * list rows to be bound, and builds the filter screen from the intent the menu click started.
 */
package pt.cytafen.geofado;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pt.cytafen.geofado.AppTestSupport.text;
import static pt.cytafen.geofado.AppTestSupport.names;

import android.graphics.Color;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.core.widget.CompoundButtonCompat;
import androidx.fragment.app.DialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import pt.cytafen.geofado.frags.CategoryInfoDialogFrag;
import pt.cytafen.geofado.utils.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class CategoriesFilterTest {

    private ActivityController<POIsActivity> pois;
    private CategeroriesFilterActivity filter;
    private LinearLayout items;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.prepare();
        pois = AppTestSupport.openPoiList();
        // The click only records the intent the list starts; the next statement builds the filter
        // activity from that same intent.
        shadowOf(pois.get()).clickMenuItem(R.id.menu_filter);
        filter = Robolectric.buildActivity(CategeroriesFilterActivity.class,
                shadowOf(pois.get()).getNextStartedActivity()).setup().get();
        items = filter.findViewById(R.id.ll_itens);
    }

    /**
     * The checkbox of the row at this position in ll_itens.
     */
    private CheckBox box(int position) {
        return items.getChildAt(position).findViewById(R.id.cb_visible);
    }

    @Test
    public void showsATintedBoxPerCategoryAllCheckedWithoutASavedFilter() {
        // There are four category rows, all checked because prepare() leaves no saved filter.
        assertEquals(4, items.getChildCount());
        assertEquals("Fado houses", box(0).getText().toString());
        for (int i = 0; i < 4; i++) assertTrue(box(i).isChecked());
        assertEquals(Color.parseColor("#E53935"), CompoundButtonCompat.getButtonTintList(box(0)).getDefaultColor());
        // the category without a colour stays black
        assertEquals(Color.BLACK, CompoundButtonCompat.getButtonTintList(box(3)).getDefaultColor());
    }

    @Test
    public void infoButtonOpensTheCategorysNameAndDescriptionAndCloseClosesIt() {
        items.getChildAt(1).findViewById(R.id.bt_info).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is found by its tag, which is "categ_" followed by the category name.
        DialogFragment dialog = (DialogFragment) filter.getSupportFragmentManager().findFragmentByTag("categ_Museums");
        assertTrue(dialog instanceof CategoryInfoDialogFrag);
        assertEquals("Museums", text(dialog.requireView(), R.id.tv_title));
        assertEquals("Museums about fado and its history.",
                text(dialog.requireView(), R.id.tv_desc));

        dialog.requireView().findViewById(R.id.bt_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the close click and an idle of the main looper, the fragment is gone from the
        // manager.
        assertEquals(null, filter.getSupportFragmentManager().findFragmentByTag("categ_Museums"));
    }

    @Test
    public void savingStoresTheCheckedIdsAndTheListKeepsToThem() throws Exception {
        box(0).setChecked(false);
        filter.findViewById(R.id.bt_save).performClick();
        // The filter is stored as the remaining checked ids joined with commas, and saving also
        // finishes the screen.
        assertEquals("2,3,4", AppUtils.getCategFilter(filter));
        assertTrue(filter.isFinishing());

        // The list activity goes through pause, stop, restart and resume as if the user came back
        // to it; idling then lets it rebuild its rows under the new filter.
        pois.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Casa de Linhares", "Largo do Chafariz de Dentro", "Museu do Fado"), names(pois.get()));

        // a saved filter checks only its own categories when the screen opens again
        CategeroriesFilterActivity again = Robolectric.buildActivity(CategeroriesFilterActivity.class).setup().get();
        LinearLayout againItems = again.findViewById(R.id.ll_itens);
        assertEquals(false, ((CheckBox) againItems.getChildAt(0).findViewById(R.id.cb_visible)).isChecked());
        assertTrue(((CheckBox) againItems.getChildAt(1).findViewById(R.id.cb_visible)).isChecked());
    }
}
