/*
 * Renders a numeric rating as a row of star icons and keeps two app settings, a category filter
 * and a language code, as strings in one private preferences file. Each getter reads from the same
 * file and key its setter writes. Writes use apply, which updates the in-memory values at once and
 * saves to disk in the background.
 */
package pt.cytafen.geofado.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.Locale;

import pt.cytafen.geofado.R;

public class AppUtils {

    private static final String PREFS_APP = "prefs_app";
    private static final String PREFS_APP_LANG = "lang_code";
    private static final String PREFS_APP_CATEG_FILTER = "poi_filter";

    /**
     * Rebuilds the row from scratch: a full star for each whole unit, one half star if the
     * fraction is at least 0.5, then empty outlines up to five slots. For 3.6 that gives three
     * full, one half and one empty.
     */
    public static void buildClassStars(Context context, float classification, LinearLayout linearLayout) {

        linearLayout.removeAllViews();

        int count_int = (int) classification;

        for (int i = 0; i < count_int; i++) {

            ImageView img_star = new ImageView(context);
            img_star.setImageResource(R.drawable.round_star_white_18);
            linearLayout.addView(img_star);
        }

        float count_float = classification - count_int;

        if (count_float >= 0.5f) {

            ImageView img_star = new ImageView(context);
            img_star.setImageResource(R.drawable.round_star_half_white_18);
            linearLayout.addView(img_star);

            // The half star fills a slot, so the outline loop starts one slot later.
            count_int += 1;
        }

        for (int i = count_int; i < 5; i++) {

            ImageView img_star = new ImageView(context);
            img_star.setImageResource(R.drawable.round_star_border_white_18);
            linearLayout.addView(img_star);
        }
    }

    public static void updateCategFilter(Context context, String filter){
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_APP, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(PREFS_APP_CATEG_FILTER, filter);
        editor.apply();
    }

    public static String getCategFilter(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_APP, Context.MODE_PRIVATE);
        // Returns null when no filter has been saved yet.
        return sharedPreferences.getString(PREFS_APP_CATEG_FILTER, null);
    }

    public static void updateLanguage(Context context, String lang_code){
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_APP, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(PREFS_APP_LANG, lang_code);
        editor.apply();
    }

    /**
     * Get the lang code.
     * @return lang code
     */
    public static String getLanguage(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_APP, Context.MODE_PRIVATE);
        // Falls back to the device locale's language when none has been saved, without storing
        // that fallback.
        return sharedPreferences.getString(PREFS_APP_LANG, Locale.getDefault().getLanguage());
    }
}
