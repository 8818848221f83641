/*
 * Stand-in for Google Maps (play-services-maps), which renders through Google Play services, a host
 * this machine lacks. It keeps only the members that the project calls, as a plain map.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * A plain map: a light surface with a round, tappable mark per marker, placed by a linear
 * projection of the camera (256 px for 360 degrees at zoom 0, doubling at each zoom step).
 */
public class GoogleMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    private static final float MAX_ZOOM = 21f;

    private final FrameLayout view;
    private final int markSize;
    private LatLng target = new LatLng(0, 0);
    private float zoom = 2f;
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;

    GoogleMap(Context context) {
        markSize = (int) (24 * context.getResources().getDisplayMetrics().density);
        view = new FrameLayout(context) {
            @Override
            protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
                for (int i = 0; i < getChildCount(); i++) {
                    View mark = getChildAt(i);
                    LatLng pos = ((Marker) mark.getTag()).getPosition();
                    int x = Math.round(toScreenX(pos.longitude)) - markSize / 2;
                    int y = Math.round(toScreenY(pos.latitude)) - markSize / 2;
                    mark.layout(x, y, x + markSize, y + markSize);
                }
            }

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP && mapClickListener != null)
                    mapClickListener.onMapClick(new LatLng(
                            target.latitude - (event.getY() - height() / 2f) / scale(),
                            target.longitude + (event.getX() - width() / 2f) / scale()));
                return true;
            }
        };
        view.setBackgroundColor(Color.rgb(0xE8, 0xF0, 0xE0));
    }

    View getView() {
        return view;
    }

    public final Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options.getPosition());
        View mark = new View(view.getContext());
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(Color.HSVToColor(new float[]{options.getIcon().getHue(), 1f, 1f}));
        dot.setStroke(2, Color.DKGRAY);
        mark.setBackground(dot);
        mark.setTag(marker);
        mark.setOnClickListener(v -> {
            // With no listener, or a listener returning false, this stub only centres the camera
            // on the marker at the current zoom; Google Maps also opens the marker's info window
            // then.
            if (markerClickListener == null || !markerClickListener.onMarkerClick(marker))
                animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), zoom));
        });
        view.addView(mark, new FrameLayout.LayoutParams(markSize, markSize));
        return marker;
    }

    public final void clear() {
        view.removeAllViews();
    }

    /**
     * The move is instant here, so getCameraPosition already holds the end position; in Google
     * Maps, animateCamera animates over time.
     */
    public final void animateCamera(CameraUpdate update) {
        target = update.target;
        zoom = update.bounds == null ? update.zoom : fitZoom(update);
        view.requestLayout();
    }

    public final CameraPosition getCameraPosition() {
        return new CameraPosition(target, zoom);
    }

    public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public final void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    /** The highest zoom at which the bounds, less the padding on each side, fit in the view. */
    private float fitZoom(CameraUpdate update) {
        double latSpan = update.bounds.northeast.latitude - update.bounds.southwest.latitude;
        double lonSpan = update.bounds.northeast.longitude - update.bounds.southwest.longitude;
        double pxPerDegree = Math.min((width() - 2.0 * update.padding) / Math.max(lonSpan, 1e-9),
                (height() - 2.0 * update.padding) / Math.max(latSpan, 1e-9));
        return (float) Math.min(MAX_ZOOM, Math.log(pxPerDegree * 360 / 256) / Math.log(2));
    }

    private float scale() {
        return (float) (256 * Math.pow(2, zoom) / 360);
    }

    private float toScreenX(double longitude) {
        return (float) (width() / 2f + (longitude - target.longitude) * scale());
    }

    private float toScreenY(double latitude) {
        return (float) (height() / 2f - (latitude - target.latitude) * scale());
    }

    /** The view's size, or the screen's before the first layout. */
    private int width() {
        return view.getWidth() > 0 ? view.getWidth() : view.getResources().getDisplayMetrics().widthPixels;
    }

    private int height() {
        return view.getHeight() > 0 ? view.getHeight() : view.getResources().getDisplayMetrics().heightPixels;
    }
}
