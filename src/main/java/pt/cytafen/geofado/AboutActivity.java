/*
 * Builds the About screen: it inflates the layout, installs the toolbar as the action bar, pads
 * the toolbar below the status bar, and turns on the up arrow, which then acts like back.
 */
package pt.cytafen.geofado;

import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.Objects;

import pt.cytafen.core.ggutils.GGLayoutUtils;

/**
 * Mostra o que é a aplicação; o botão "up" volta ao ecrã anterior.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about);

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        // On KITKAT and later the toolbar's top padding equals the status bar height;
        // getStatusBarHeight gives 0 when the system defines no such dimension.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            toolbar.setPadding(0, GGLayoutUtils.getStatusBarHeight(this), 0, 0);
        }
        // requireNonNull fails at once if setSupportActionBar left no action bar.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow. Returning true marks the item as handled, so only
        // other items reach the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
