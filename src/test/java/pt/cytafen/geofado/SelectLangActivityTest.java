/*
 * Tests the language choice screen against the test server. Without the languages extra, the
 * screen fetches them itself and shows one button per language. A choice saves the language,
 * finishes and starts StartActivity, and a failed fetch shows an error panel whose retry fetches
 * again.
 */
package pt.cytafen.geofado;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pt.cytafen.geofado.AppTestSupport.waitUntil;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pt.cytafen.geofado.utils.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class SelectLangActivityTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.prepare();
    }

    @Test
    public void withoutTheExtraItFetchesTheLanguagesAndAChoiceRestartsTheSyncInIt() throws Exception {
        SelectLangActivity activity = Robolectric.buildActivity(SelectLangActivity.class).setup().get();
        LinearLayout langs = activity.findViewById(R.id.ll_langs);
        // The fetch runs in the background; two languages are served, with Portuguese second.
        waitUntil(() -> langs.getChildCount() == 2);
        Button portuguese = (Button) langs.getChildAt(1);
        assertEquals("Português", portuguese.getText().toString());

        portuguese.performClick();
        assertEquals("pt", AppUtils.getLanguage(activity));
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), restart.getComponent().getClassName());

        // A list opened afterwards shows row 0's description in Portuguese, so the data were
        // synced in the chosen language.
        POIsActivity pois = AppTestSupport.openPoiList().get();
        ListView list = AppTestSupport.list(pois);
        assertEquals("Casa de fado num palácio do século XVI.",
                AppTestSupport.text(list.getAdapter().getView(0, null, list), R.id.tv_poidescr));
    }

    @Test
    public void aFailedFetchShowsTheErrorPanelAndRetryAsksAgain() throws Exception {
        // With the server down, the fetch fails.
        AppTestSupport.stopServer();
        SelectLangActivity activity = Robolectric.buildActivity(SelectLangActivity.class).setup().get();
        View error = activity.findViewById(R.id.ll_error);
        waitUntil(() -> error.getVisibility() == View.VISIBLE);

        // The server is started again before the retry, so the second fetch succeeds.
        AppTestSupport.startServer();
        activity.findViewById(R.id.bt_retry).performClick();
        LinearLayout langs = activity.findViewById(R.id.ll_langs);
        waitUntil(() -> langs.getChildCount() == 2);
        // A successful retry hides the error panel.
        assertEquals(View.GONE, error.getVisibility());
    }
}
