/*
 * Shows one button per language from a JSON array. The array comes from the intent extra when
 * present; otherwise it is fetched from the server, and a retry button refetches after a failure.
 * In each entry, "l" becomes the button label and "c" is stored as the tag. Clicking a button
 * saves that "c" value as the app language and restarts at StartActivity.
 */
package pt.cytafen.geofado;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pt.cytafen.core.ggutils.GGLogger;
import pt.cytafen.core.ggutils.server.GGAsyncTaskListener_v2;
import pt.cytafen.core.ggutils.server.GGAsyncTaskResult;
import pt.cytafen.geofado.server.GeoFadoAsyncTask;
import pt.cytafen.geofado.utils.AppUtils;

/*/
 *===============================================================================================
 *===== Activity para seleção do idioma
 *===============================================================================================
 */

public class SelectLangActivity extends AppCompatActivity {

    /**
     * Intent key for the JSON array of language objects; StartActivity fills it with the data of
     * its sync result.
     */
    public static final String EXTRA_AVAILABLE_LANGS_JSON = "ex_langjson";
    private LinearLayout ll_langs, ll_error;
    private Button bt_retry;
    private LayoutInflater inflater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_lang);

        ll_langs = findViewById(R.id.ll_langs);
        ll_error = findViewById(R.id.ll_error);
        bt_retry = findViewById(R.id.bt_retry);
        bt_retry.setOnClickListener(v -> get_langs_from_server());

        inflater = LayoutInflater.from(this);

        if(getIntent().hasExtra(EXTRA_AVAILABLE_LANGS_JSON))
            buildLangButtons(getIntent().getStringExtra(EXTRA_AVAILABLE_LANGS_JSON));
        else
            get_langs_from_server();
    }

    /**
     * Pede ao servidor os idiomas disponíveis
     */
    private void get_langs_from_server(){

        GeoFadoAsyncTask task = new GeoFadoAsyncTask(new GGAsyncTaskListener_v2() {
            @Override
            public void onFinishedTask(GGAsyncTaskResult ggTaskResult) {

                // Any status other than SUCCESS shows the error block, and buildLangButtons hides
                // it again on the next build.
                if (ggTaskResult.getStatus().equals(GGAsyncTaskResult.RESPONSE_STATUS.SUCCESS))
                    buildLangButtons(ggTaskResult.getData());
                else
                    ll_error.setVisibility(View.VISIBLE);
            }
            @Override
            public void updateMessage(String message) { }
        }, this);
        task.execute(GeoFadoAsyncTask.ACTION_GET_LANGS);
    }

    /**
     * Cria os botões correspondentes aos idiomas
     * @param jsonString Json com os idiomas disponibilizados pela API
     */
    private void buildLangButtons(String jsonString){

        ll_error.setVisibility(View.GONE);
        // Old buttons are cleared first so a retry does not duplicate them. On a JSON error,
        // buttons added before the failing entry stay and the rest are skipped.
        ll_langs.removeAllViews();
        try {
            JSONArray jsonArray = new JSONArray(jsonString);
            for(int i=0; i<jsonArray.length(); i++){

                JSONObject iterJsonObject = jsonArray.getJSONObject(i);

                Button bt = (Button) inflater.inflate(R.layout.include_lang_select_item, null);
                bt.setText(iterJsonObject.getString("l"));
                bt.setTag(iterJsonObject.getString("c"));
                bt.setOnClickListener(view -> {

                    // The tag is read back at click time; it holds that entry's "c" value.
                    AppUtils.updateLanguage(getApplicationContext(), (String) view.getTag());
                    startActivity(new Intent(getApplicationContext(), StartActivity.class));
                    // Finishing keeps back from returning to the language list after the restart.
                    finish();
                });

                ll_langs.addView(bt);
            }

        } catch (JSONException e) {
            GGLogger.log_exception(getClass(), e);
        }
    }
}
