package pt.cytafen.geofado;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
        AppTestSupport.waitUntil(() -> ((ListView) pois.findViewById(R.id.lv_itens)).getAdapter() != null);
        ListView list = pois.findViewById(R.id.lv_itens);
        assertEquals(5, list.getAdapter().getCount());
        TextView firstName = list.getAdapter().getView(0, null, list).findViewById(R.id.tv_poiname);
        // ordered by name; the English data's description proves the device's language was asked
        assertEquals("Casa de Linhares", firstName.getText().toString());
        TextView firstDescr = list.getAdapter().getView(0, null, list).findViewById(R.id.tv_poidescr);
        assertEquals("Fado house in a sixteenth-century palace.", firstDescr.getText().toString());
    }

    @Test
    public void aSavedLanguageTheServerLacksOpensTheLanguageChoiceWithTheServedLanguages() throws Exception {
        AppUtils.updateLanguage(RuntimeEnvironment.getApplication(), "xx");

        Intent next = AppTestSupport.runStart();

        assertEquals(SelectLangActivity.class.getName(), next.getComponent().getClassName());
        JSONArray langs = new JSONArray(next.getStringExtra(SelectLangActivity.EXTRA_AVAILABLE_LANGS_JSON));
        assertEquals(2, langs.length());
        assertTrue(langs.toString().contains("\"c\":\"pt\""));
    }
}
