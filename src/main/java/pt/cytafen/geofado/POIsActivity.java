/*
 * Hosts the POI screen, swapping between list, AR and map fragments through the bottom tab buttons
 * and handling the search, filter, language, about and sync menu actions. The current fragment and
 * the latest search text are kept in fields. That way a newly built fragment, a query change and a
 * finished sync all push the same query into the fragment through updateFragment. The selected
 * tab's button is disabled to mark it and is enabled again when another tab takes over.
 */
package pt.cytafen.geofado;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import pt.cytafen.core.ggutils.GGLayoutUtils;
import pt.cytafen.core.ggutils.server.GGAsyncTaskListener_v2;
import pt.cytafen.core.ggutils.server.GGAsyncTaskResult;
import pt.cytafen.geofado.frags.POIARFragment;
import pt.cytafen.geofado.frags.POIGenericFragment;
import pt.cytafen.geofado.frags.POIListFragment;
import pt.cytafen.geofado.frags.POIMapFragment;
import pt.cytafen.geofado.server.GeoFadoAsyncTask;

public class POIsActivity extends AppCompatActivity {

    /**
     * View ID of the tab button currently shown; -1 before the first fragment is built.
     */
    private int selectedTab = -1;
    private POIGenericFragment curFrag;
    private String searchText = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pois);

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            toolbar.setPadding(0, GGLayoutUtils.getStatusBarHeight(this), 0, 0);
        }

        // The field starts at -1 in every new instance, so each creation, including after
        // recreation, opens on the list tab.
        buildFrag(selectedTab);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.activity_pois, menu);

        MenuItem searchMenuItem = menu.findItem(R.id.menu_search);
        SearchView searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setQueryHint(getString(R.string.action_search));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // The text is stored before the fragment is updated, so later tab switches and
                // syncs reuse it.
                searchText = newText;
                if (curFrag != null) curFrag.updateFragment(newText);

                return true;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_aboutapp:
                startActivity(new Intent(this, AboutActivity.class));
                return true;

            case R.id.menu_filter:
                startActivity(new Intent(this, CategeroriesFilterActivity.class));
                return true;

            // This activity finishes, so it is not left underneath; choosing a language in
            // SelectLangActivity starts StartActivity again.
            case R.id.menu_lang:
                startActivity(new Intent(this, SelectLangActivity.class));
                finish();
                return true;

            case R.id.menu_sync:
                sync();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the activity at once instead of stepping through the tab fragments that
        // buildFrag adds to the back stack.
        finish();
    }

    /**
     * Cria e faz o commit do fragmento que está a ser exibido - lista, mapa e AR
     */
    private void buildFrag(int selectedTab){

        // The parameter shadows the field. Here -1 means the list tab, and the switch covers only
        // the three tab button IDs.
        if(selectedTab == -1) selectedTab = R.id.bt_list;
        switch (selectedTab){

            case R.id.bt_list:
                curFrag = new POIListFragment();
                break;
            case R.id.bt_ar:
                curFrag = new POIARFragment();
                break;
            case R.id.bt_map:
                curFrag = new POIMapFragment();
                break;
        }
        if(curFrag != null){

            // The fragment can trigger sync on this activity through this callback.
            curFrag.setOnSyncListener(this::sync);
            // The new fragment starts with the current query.
            curFrag.updateFragment(searchText);

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.addToBackStack(null);
            ft.replace(R.id.fr_content, curFrag);
            ft.commit();

            // this.selectedTab still holds the previous tab here, so its button is re-enabled
            // before the new one is disabled and the field is updated last.
            if(this.selectedTab != -1) findViewById(this.selectedTab).setEnabled(true);
            findViewById(selectedTab).setEnabled(false);
            this.selectedTab = selectedTab;
        }
    }

    /**
     * Controlador dos clicks na barra de navegação
     */
    public void bottomtabclick(View view) {

        buildFrag(view.getId());
    }

    /**
     * Realiza a sincronização dos POIs locais com o servidor
     */
    public void sync(){
        GeoFadoAsyncTask task = new GeoFadoAsyncTask(new GGAsyncTaskListener_v2() {
            @Override
            public void onFinishedTask(GGAsyncTaskResult ggTaskResult) {

                // curFrag and searchText are read when the sync finishes, so if the tab changed
                // during the sync, the new fragment receives the refresh with the current query.
                if(curFrag != null) curFrag.updateFragment(searchText);
            }
            @Override
            public void updateMessage(String message) { }
        }, getApplicationContext());
        task.execute(GeoFadoAsyncTask.ACTION_SYNC);
    }
}
