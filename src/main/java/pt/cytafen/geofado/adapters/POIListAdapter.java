/*
 * Binds rows of a POI cursor into list items, showing a title, a description, a first picture,
 * category color dots and two optional star ratings. Columns are read by position: 1 is the key
 * into the color map, 2 is the title, 3 is the description, 4 is a JSON array of picture names, 7
 * is the site rating, 8 is the users' rating and 9 is the rating count. Rows are recycled, so
 * every branch in bindView resets what an earlier row may have set.
 */
package pt.cytafen.geofado.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

import pt.cytafen.core.ggutils.GGLogger;
import pt.cytafen.geofado.R;
import pt.cytafen.geofado.server.GeoFadoAsyncTask;
import pt.cytafen.geofado.utils.AppUtils;

public class POIListAdapter extends CursorAdapter {

    private LayoutInflater _inflater;

    private LongSparseArray<ArrayList<Integer>> _poiColors;

    public POIListAdapter(Context ctx, Cursor c, LongSparseArray<ArrayList<Integer>> poiColors) {
        // The third argument asks CursorAdapter to requery when the cursor's content changes.
        super(ctx, c, true);
        _inflater = LayoutInflater.from(ctx);
        _poiColors = poiColors;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        View v = _inflater.inflate(R.layout.adapter_poi_list_item, viewGroup, false);
        ItemViewHolder itemVH = new ItemViewHolder();
        itemVH.tv_title = v.findViewById(R.id.tv_poiname);
        itemVH.tv_desc = v.findViewById(R.id.tv_poidescr);
        itemVH.tv_ucc = v.findViewById(R.id.tv_ucc);
        itemVH.iv_pic = v.findViewById(R.id.iv_poipic);
        itemVH.ll_classusers = v.findViewById(R.id.ll_classusers);
        itemVH.ll_classsite = v.findViewById(R.id.ll_classsite);
        itemVH.ll_poicategs = v.findViewById(R.id.ll_poicategs);

        // The holder is kept in the view's tag, so bindView reuses the looked-up children instead
        // of searching the view tree again.
        v.setTag(itemVH);

        return v;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ItemViewHolder itemVH = (ItemViewHolder)view.getTag();

        // title
        itemVH.tv_title.setText(cursor.getString(2));
        // desc
        itemVH.tv_desc.setText(cursor.getString(3));
        // pic
        try {
            // Only the first picture name in the JSON array is shown.
            JSONArray jsPics = new JSONArray(cursor.getString(4));
            if(jsPics.length() > 0) {
                Picasso.get()
                        .load(GeoFadoAsyncTask.getPicURL(jsPics.getString(0)))
                        .error(R.drawable.poi_pic_error)
                        .into(itemVH.iv_pic);
            }else{
                // Resource 0 clears any image left over from a recycled row; a parse failure
                // clears it in the same way.
                itemVH.iv_pic.setImageResource(0);
            }
        } catch (JSONException e) {
            GGLogger.log_exception(this.getClass(), e);
            itemVH.iv_pic.setImageResource(0);
        }
        // categories
        itemVH.ll_poicategs.removeAllViews();
        // The color list is the one stored under column 1's value; null entries are skipped and
        // get no dot.
        for (Integer color : _poiColors.get(cursor.getLong(1))){
            if(color != null) {
                // The dot is inflated without a parent and then added to the category row.
                LinearLayout llCateg = (LinearLayout) _inflater.inflate(R.layout.adapter_categories_indicator_item, null);

                ((ImageView)llCateg.findViewById(R.id.iv_pic))
                        .setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.ADD));
                // Only the colored icon is shown; the category name label is hidden.
                llCateg.findViewById(R.id.tv_name).setVisibility(View.GONE);

                itemVH.ll_poicategs.addView(llCateg);
            }
        }
        // class
        if(!cursor.isNull(7)) {
            AppUtils.buildClassStars(context, cursor.getFloat(7), itemVH.ll_classsite);
            itemVH.ll_classsite.setVisibility(View.VISIBLE);
        }else{
            itemVH.ll_classsite.setVisibility(View.GONE);
        }
        // users class
        if(!cursor.isNull(8)) {
            AppUtils.buildClassStars(context, cursor.getFloat(8), itemVH.ll_classusers);
            // The rating count is shown in brackets; for example, a count of 12 becomes "(12)".
            itemVH.tv_ucc.setText(String.format(Locale.getDefault(), "(%d)", cursor.getInt(9)));
            ((View)itemVH.ll_classusers.getParent()).setVisibility(View.VISIBLE);
        }else{
            ((View)itemVH.ll_classusers.getParent()).setVisibility(View.GONE);
        }
    }

    /**
     * Swaps in a new cursor and a new color map together, then asks the list to rebind the rows.
     */
    public void reloadData(Cursor pois, LongSparseArray<ArrayList<Integer>> poiColors){
        changeCursor(pois);
        _poiColors = poiColors;

        notifyDataSetChanged();
    }

    /**
     * Caches the child views of one row.
     */
    private class ItemViewHolder {
        TextView tv_title;
        TextView tv_desc;
        TextView tv_ucc;
        ImageView iv_pic;
        LinearLayout ll_classsite;
        LinearLayout ll_classusers;
        LinearLayout ll_poicategs;

    }
}
