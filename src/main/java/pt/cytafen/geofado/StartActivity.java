/*
 * Shows the start screen while a sync runs, then routes on its result. An ERROR with error code 1
 * opens language selection with the result data as the language list. Any other result opens the
 * POI screen after a 3000 ms delay. This activity finishes in both cases, so back does not return
 * to it.
 */
package pt.cytafen.geofado;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import pt.cytafen.core.ggutils.server.GGAsyncTaskListener_v2;
import pt.cytafen.core.ggutils.server.GGAsyncTaskResult;
import pt.cytafen.geofado.server.GeoFadoAsyncTask;

/*/
 *===============================================================================================
 *===== Activity de abertura: abre a lista de POIs ou, se o servidor o pedir, a activity
 *===== para seleção do idioma
 *===============================================================================================
 */

public class StartActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_start_screen);

        GeoFadoAsyncTask geoFadoAsyncTask = new GeoFadoAsyncTask(new GGAsyncTaskListener_v2() {
            @Override
            public void onFinishedTask(GGAsyncTaskResult ggTaskResult) {

                // Both conditions must hold. Success, and an error with any other code, both take
                // the delayed path to the POI screen.
                if(ggTaskResult.getStatus().equals(GGAsyncTaskResult.RESPONSE_STATUS.ERROR) &&
                        ggTaskResult.getErrorCode() == 1) {

                    startActivity(new Intent(getApplicationContext(), SelectLangActivity.class)
                        .putExtra(SelectLangActivity.EXTRA_AVAILABLE_LANGS_JSON, ggTaskResult.getData()));
                    finish();

                } else {

                    // The 3000 ms wait starts only after the sync finishes, so the start screen
                    // stays up for the sync time plus three seconds.
                    new Handler().postDelayed(() -> {

                        startActivity(new Intent(getApplicationContext(), POIsActivity.class));
                        finish();
                    }, 3000);
                }
            }

            @Override
            public void updateMessage(String message) { }
        }, getApplicationContext());
        geoFadoAsyncTask.execute(GeoFadoAsyncTask.ACTION_SYNC);
    }
}
