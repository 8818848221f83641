/*
 * Displays one point of interest read from the local database: its title, description, address,
 * contacts, picture carousel, site and user ratings, a directions button and one button per
 * category. buildView fills all of this from a single cursor row. It runs on every resume, after
 * the rating dialog completes, after a menu sync finishes while the screen is resumed, and on
 * bottom-tab clicks. The database handle is opened lazily by buildView and closed in onPause.
 * buildView also sets poiServID and poiPicsArray, which the rate button and the full-screen viewer
 * read later.
 */
package pt.cytafen.geofado;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.Picasso;
import com.stfalcon.imageviewer.StfalconImageViewer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import me.relex.circleindicator.CircleIndicator;

import org.json.JSONArray;
import org.json.JSONException;

import pt.cytafen.core.ggutils.GGLayoutUtils;
import pt.cytafen.core.ggutils.GGLogger;
import pt.cytafen.core.ggutils.server.GGAsyncTaskListener_v2;
import pt.cytafen.core.ggutils.server.GGAsyncTaskResult;
import pt.cytafen.geofado.adapters.MyImgCarrouselAdapter;
import pt.cytafen.geofado.frags.CategoryInfoDialogFrag;
import pt.cytafen.geofado.frags.POIClassificatinDialogFrag;
import pt.cytafen.geofado.server.GeoFadoAsyncTask;
import pt.cytafen.geofado.sqlite.LocalDB;
import pt.cytafen.geofado.utils.AppUtils;

/**
 * Shows one POI, read from the local database by the row ID passed in EXTRA_POI_ID. The view is
 * rebuilt on every resume, after a sync and after a rating.
 */
public class POIDetailsActivity extends AppCompatActivity implements POIClassificatinDialogFrag.OnCompleteListener {

    /**
     * Intent extra key for the local row ID; when the extra is missing, poiRowID is -1.
     */
    public static final String EXTRA_POI_ID = "extra_id";
    private long poiRowID = -1;
    /**
     * Server-side ID taken from column 1 of the row. It stays -1 until buildView finds the row, so
     * the rate dialog receives -1 if it is opened before that.
     */
    private long poiServID = -1;
    private LocalDB db;
    private TextView tv_address;
    private TextView tv_descr;
    private TextView tv_contacts;
    private TextView tv_ucc;
    private ViewPager vp_poipics;
    private LinearLayout ll_classusers;
    private LinearLayout ll_classsite;
    private LinearLayout ll_categs;
    private CircleIndicator ci_indicator;
    /**
     * Picture names parsed from column 4. The field is null until a row parses, and
     * openPicsOnFullScreen checks for that.
     */
    private String[] poiPicsArray;
    private LayoutInflater _inflater;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_poi_details);

        _inflater = LayoutInflater.from(this);

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            toolbar.setPadding(0, GGLayoutUtils.getStatusBarHeight(this), 0, 0);
        }
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        tv_descr = findViewById(R.id.tv_poidescr);
        tv_ucc = findViewById(R.id.tv_ucc);
        tv_contacts = findViewById(R.id.tv_contacts);
        tv_address = findViewById(R.id.tv_address);
        vp_poipics = findViewById(R.id.vp_poipics);
        ci_indicator = findViewById(R.id.indicator);
        ll_classusers = findViewById(R.id.ll_classusers);
        ll_classsite = findViewById(R.id.ll_classsite);
        ll_categs = findViewById(R.id.ll_categs);

        findViewById(R.id.ib_fullscreen).setOnClickListener(v -> openPicsOnFullScreen());

        poiRowID = getIntent().getLongExtra(EXTRA_POI_ID, -1);

        // The lambda reads poiServID when the button is clicked, so the dialog gets the value from
        // the latest buildView rather than the -1 present at this point.
        findViewById(R.id.bt_rate).setOnClickListener(v ->
                POIClassificatinDialogFrag.newInstance(poiServID, this)
                        .show(getSupportFragmentManager(), getClass().getName()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        buildView();
    }

    @Override
    protected void onPause() {
        // Closing here pairs with the lazy open in buildView, which reopens the handle on the next
        // resume because db is set back to null.
        if(db != null) {
            db.close();
            db = null;
        }
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_poi_details, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

            case R.id.menu_sync:
                GeoFadoAsyncTask task = new GeoFadoAsyncTask(new GGAsyncTaskListener_v2() {
                    @Override
                    public void onFinishedTask(GGAsyncTaskResult ggTaskResult) {
                        // The sync can finish after onPause has closed the database; onResume then
                        // rebuilds the view, so it is rebuilt here only while resumed.
                        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) buildView();
                    }
                    @Override
                    public void updateMessage(String message) { }
                }, getApplicationContext());
                task.execute(GeoFadoAsyncTask.ACTION_SYNC);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onComplete() {
        buildView();
    }

    private void buildView(){

        if(db==null) db = new LocalDB(this, LocalDB.MODE_READABLE);

        // Columns used here: 1 server ID, 2 title, 3 description, 4 JSON array of picture names, 5
        // and 6 the two coordinates of the geo query, 7 site rating, 8 user rating, 9 user rating
        // count, 10 address and 11 contacts. If no row matches poiRowID, nothing on screen changes
        // and the cursor is only closed.
        Cursor cursor = db.getPoi(poiRowID);
        if(cursor.moveToFirst()) {

            poiServID = cursor.getLong(1);

            Objects.requireNonNull(getSupportActionBar()).setTitle(cursor.getString(2));

            tv_descr.setText(cursor.getString(3));
            tv_contacts.setText(cursor.getString(11));
            tv_address.setText(cursor.getString(10));

            try {
                // Malformed picture JSON is logged and skipped. The carousel then keeps its
                // previous adapter and poiPicsArray keeps its previous value, while the rest of
                // the view still builds.
                JSONArray jsonArray = new JSONArray(cursor.getString(4));
                List<String> images = new ArrayList<>();

                for(int i=0; i<jsonArray.length(); i++) images.add(jsonArray.getString(i));

                poiPicsArray = images.toArray(new String[0]);
                vp_poipics.setAdapter(new MyImgCarrouselAdapter(this, poiPicsArray));
            } catch (JSONException e) {
                GGLogger.log_exception(getClass(), e);
            }

            // The stars are only redrawn when the site rating is present, so a null leaves
            // ll_classsite as it was.
            if(!cursor.isNull(7)) AppUtils.buildClassStars(this, cursor.getFloat(7), ll_classsite);

            // The parent of the user-rating row is hidden when column 8 is null. Otherwise it is
            // shown with stars and the count in brackets, so 14 ratings give "(14)".
            if(!cursor.isNull(8)){
                ((View)ll_classusers.getParent()).setVisibility(View.VISIBLE);
                AppUtils.buildClassStars(this, cursor.getFloat(8), ll_classusers);
                tv_ucc.setText(String.format(Locale.getDefault(), "(%d)", cursor.getInt(9)));
            } else {
                ((View)ll_classusers.getParent()).setVisibility(View.GONE);
            }

            // Locale.US keeps a dot as the decimal separator. A comma locale would turn the
            // lat,lng pair into something like "38,722300000,-9,139300000". With US formatting,
            // 38.7223 and -9.1393 give "geo:0,0?q=38.722300000,-9.139300000".
            Uri gmmIntentUri = Uri.parse(
                    "geo:0,0?q=" +
                    String.format(Locale.US,"%.9f", cursor.getDouble(5)) + "," +
                    String.format(Locale.US,"%.9f", cursor.getDouble(6)));

            // The listener is replaced on every build, so it always uses the URI of the latest
            // row.
            findViewById(R.id.bt_dir).setOnClickListener((v) -> {

                Intent mapIntent = new Intent(Intent.ACTION_VIEW);
                mapIntent.setData(gmmIntentUri);
                // The map activity is started only when some installed app resolves the geo
                // intent; otherwise the click does nothing.
                if (mapIntent.resolveActivity(getPackageManager()) != null)
                    startActivity(mapIntent);
            });

            // Bound after the adapter is set, so the indicator reflects the current page count.
            ci_indicator.setViewPager(vp_poipics);

            /*
             *===== Categorias
             */
            Drawable iter_icon;
            // Categories are looked up by the server ID, not the local row ID. Their columns are 0
            // name, 1 optional colour and 2 description. The old buttons are removed first, so
            // repeated builds do not stack duplicates.
            Cursor ggListCategs = db.getPoiCategs(cursor.getLong(1));
            ll_categs.removeAllViews();
            while (ggListCategs.moveToNext()){

                String iter_categ = ggListCategs.getString(0);
                String iter_descr = ggListCategs.getString(2);

                iter_icon = ContextCompat.getDrawable(this, R.drawable.category_indicator);
                // Column 1 is an optional colour. When it is null, the icon keeps its drawable
                // colours. mutate() keeps the filter off the other buttons' icons, which share
                // the drawable's state.
                if(iter_icon!= null)
                    if(!ggListCategs.isNull(1))
                        iter_icon.mutate().setColorFilter(new PorterDuffColorFilter(
                                Color.parseColor(ggListCategs.getString(1)),
                                PorterDuff.Mode.ADD));

                // The button is built in code with the dialog button style. Its padding and
                // drawable padding are raw pixel values, not dp.
                Button bt_categ = new Button(POIDetailsActivity.this, null, 0, R.style.GGButtonDialog);
                bt_categ.setBackgroundResource(R.drawable.gg_selector_btn_dialog);
                bt_categ.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                bt_categ.setCompoundDrawablesWithIntrinsicBounds(iter_icon, null, null, null);
                bt_categ.setText(iter_categ);
                bt_categ.setCompoundDrawablePadding(16);
                bt_categ.setPadding(10, 10, 10, 10);
                bt_categ.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Inside this anonymous listener, this is the listener, so the fragment
                        // tag is the listener's class name, not the activity's.
                        CategoryInfoDialogFrag.newInstance(iter_categ, iter_descr)
                                .show(getSupportFragmentManager(), this.getClass().getName());
                    }
                });

                ll_categs.addView(bt_categ);
            }
            ggListCategs.close();
        }

        cursor.close();
    }

    private void openPicsOnFullScreen(){

        // The viewer opens at the picture currently shown in the carousel. Each name goes through
        // getPicURL, and poi_pic_error is shown if loading fails. Without a picture list (no row
        // found, or one that did not parse) there is nothing to show.
        if (poiPicsArray == null) return;
        new StfalconImageViewer.Builder<>(this, poiPicsArray, (imgView, imgUrl) ->

                Picasso.get()
                        .load(GeoFadoAsyncTask.getPicURL(imgUrl))
                        .error(R.drawable.poi_pic_error)
                        .into(imgView))

                .withStartPosition(vp_poipics.getCurrentItem())
                .show();
    }

    /**
     * Rebuilds the whole view, whichever view was clicked.
     */
    public void bottomtabclick(View view) {
        buildView();
    }
}
