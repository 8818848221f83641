/*
 * Tests where the start screen leads, using AppTestSupport.runStart, which returns the intent
 * StartActivity started. With no saved language, the sync uses the device's language and leads to
 * the list of served POIs. With a saved language the server does not offer, it leads to
 * SelectLangActivity and passes the served languages as a JSON extra.
 */
package pt.cytafen.geofado;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import pt.cytafen.geofado.utils.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.prepare();
    }

    @Test
    public void syncsInTheDeviceLanguageAndOpensTheListOfServedPois() throws Exception {
        Intent next = AppTestSupport.runStart();
        assertEquals(POIsActivity.class.getName(), next.getComponent().getClassName());

        POIsActivity pois = Robolectric.buildActivity(POIsActivity.class, next).setup().get();
        // The list adapter is set once the data are loaded, so the test waits for it.
        AppTestSupport.waitUntil(() -> AppTestSupport.list(pois).getAdapter() != null);
        assertEquals(Arrays.asList("Casa de Linhares", "Clube de Fado", "Largo do Chafariz de Dentro",
                "Museu do Fado", "Tasca do Chico"), AppTestSupport.names(pois));
        // the English description: the device's language was asked for
        ListView list = AppTestSupport.list(pois);
        assertEquals("Fado house in a sixteenth-century palace.",
                AppTestSupport.text(list.getAdapter().getView(0, null, list), R.id.tv_poidescr));
    }

    @Test
    public void aSavedLanguageTheServerLacksOpensTheLanguageChoiceWithTheServedLanguages() throws Exception {
        // A language code the server does not serve.
        AppUtils.updateLanguage(RuntimeEnvironment.getApplication(), "xx");

        Intent next = AppTestSupport.runStart();

        assertEquals(SelectLangActivity.class.getName(), next.getComponent().getClassName());
        JSONArray langs = new JSONArray(next.getStringExtra(SelectLangActivity.EXTRA_AVAILABLE_LANGS_JSON));
        assertEquals(2, langs.length());
        // Each served language is an object whose "c" key holds its code.
        assertTrue(langs.toString().contains("\"c\":\"pt\""));
    }
}
