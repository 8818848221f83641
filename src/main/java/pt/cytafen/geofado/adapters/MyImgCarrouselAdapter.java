/*
 * Shows one page per picture name in a swipeable pager, loading each image from the server address
 * that GeoFadoAsyncTask.getPicURL builds for that name. Pages are inflated only when the pager
 * asks for them and are removed when the pager discards them.
 */
package pt.cytafen.geofado.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.squareup.picasso.Picasso;

import pt.cytafen.geofado.R;
import pt.cytafen.geofado.server.GeoFadoAsyncTask;

public class MyImgCarrouselAdapter extends PagerAdapter {

    private String[] _picsURLs;
    private LayoutInflater _mLayoutInflater;

    public MyImgCarrouselAdapter(Context context, String[] picsURLs) {
        this._mLayoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this._picsURLs = picsURLs;
    }

    @Override
    public int getCount() {
        // The page count is the length of the array given to the constructor, so a null array
        // fails here.
        return _picsURLs.length;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        // Each page's key object is its root view, as returned by instantiateItem.
        return view == o;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View itemView = _mLayoutInflater.inflate(R.layout.pageadapter_poi_pics_item, container, false);

        ImageView iv_pic = itemView.findViewById(R.id.iv_pic);

        // Picasso loads the picture asynchronously and shows the error drawable if the load fails.
        Picasso.get()
                .load(GeoFadoAsyncTask.getPicURL(_picsURLs[position]))
                .error(R.drawable.poi_pic_error)
                .into(iv_pic);

        container.addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The cast requires the item layout's root to be a LinearLayout.
        container.removeView((LinearLayout) object);
    }
}
