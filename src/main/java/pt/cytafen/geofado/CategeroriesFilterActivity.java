/*
 * Lists every category from the local database as a checkbox row and ticks the ones in the stored
 * category filter. On save it writes the ticked IDs back as a comma-separated filter and closes.
 * The stored filter is wrapped in commas so that each ID is matched as a whole token, and a null
 * filter starts every category ticked. Each row keeps its category ID in its view tag, and the
 * save handler reads the tags back in child order.
 */
package pt.cytafen.geofado;

import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.CompoundButtonCompat;

import java.util.Objects;

import pt.cytafen.core.ggutils.GGLayoutUtils;
import pt.cytafen.geofado.frags.CategoryInfoDialogFrag;
import pt.cytafen.geofado.sqlite.LocalDB;
import pt.cytafen.geofado.utils.AppUtils;

public class CategeroriesFilterActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_categories_filter);

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            toolbar.setPadding(0, GGLayoutUtils.getStatusBarHeight(this), 0, 0);
        }
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        String cur_categ_filter = AppUtils.getCategFilter(this);
        // Wrapping turns "3,12" into ",3,12,", so ID "1" is searched as ",1," and does not match
        // inside "12".
        if(cur_categ_filter != null ) cur_categ_filter = "," + cur_categ_filter + ",";

        LinearLayout ll_itens = findViewById(R.id.ll_itens);
        ll_itens.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(this);

        LocalDB db = new LocalDB(this, LocalDB.MODE_READABLE);
        Cursor cursor = db.getCategs();

        CheckBox cb_vis;
        RelativeLayout rl;
        String tID;
        int curClr;

        // Columns are read by index: 1 is the ID used as the row tag, 2 the checkbox label, 3 the
        // description passed to the info dialog, and 4 an optional colour string.
        while (cursor.moveToNext()){

            String tCat = cursor.getString(2);
            String tDescr = cursor.getString(3);

            rl = (RelativeLayout) inflater.inflate(R.layout.adapter_categories_filter_list_item, null);

            cb_vis = rl.findViewById(R.id.cb_visible);
            cb_vis.setText(tCat);

            rl.findViewById(R.id.bt_info).setOnClickListener(v ->
                    CategoryInfoDialogFrag.newInstance(tCat, tDescr)
                            .show(getSupportFragmentManager(), "categ_" + tCat));

            // The same colour is used for both the checked and unchecked states. It is black when
            // column 4 is null; otherwise Color.parseColor is used, which throws
            // IllegalArgumentException on a string it cannot parse.
            curClr = Color.BLACK;
            if(!cursor.isNull(4)) curClr = Color.parseColor(cursor.getString(4));
            CompoundButtonCompat.setButtonTintList(
                    cb_vis,
                    new ColorStateList(
                            new int[][]{
                                    new int[]{-android.R.attr.state_checked},
                                    new int[]{android.R.attr.state_checked}
                            }, new int[]{curClr, curClr}));

            tID = cursor.getString(1);
            cb_vis.setChecked(cur_categ_filter == null || cur_categ_filter.contains("," + tID + ","));

            // The save handler rebuilds the filter from this tag, without querying the database
            // again.
            rl.setTag(tID);
            ll_itens.addView(rl);
        }

        cursor.close();
        db.close();

        // Walks the rows in order, appends "ID," for each ticked one and then drops the trailing
        // comma, so ticked rows 3 and 12 give "3,12". With nothing ticked the saved filter is the
        // empty string, not null. On the next open it becomes ",," and no row matches, so every
        // box starts unticked.
        findViewById(R.id.bt_save).setOnClickListener(v -> {

            String selectedCategsText = "";
            View rl_curChild;
            for (int i=0; i<ll_itens.getChildCount(); i++){

                rl_curChild = ll_itens.getChildAt(i);
                if(rl_curChild instanceof RelativeLayout
                        && ((CheckBox) rl_curChild.findViewById(R.id.cb_visible)).isChecked())
                    selectedCategsText += rl_curChild.getTag() + ",";
            }

            if(!selectedCategsText.equals("")) selectedCategsText = selectedCategsText.substring(0, selectedCategsText.length()-1);

            AppUtils.updateCategFilter(getApplicationContext(), selectedCategsText);
            finish();
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow acts like back and closes the screen without saving the filter.
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
