/*
 * Stand-in for com.google.android.gms.maps.MapView of the Google Maps Android API
 * (play-services-maps is built on AndroidX). It draws no map: only the markers of its GoogleMap,
 * placed by Web Mercator projection around the camera position, and the open info window. A tap
 * on a marker reports it and (unless the listener consumes it) centres it and opens its info
 * window; a tap on the info window reports it; a tap elsewhere closes the info window.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * Unlike the real MapView, this one needs no onCreate, onResume or other lifecycle calls forwarded
 * to it.
 */
public class MapView extends FrameLayout {

    private final GoogleMap mMap = new GoogleMap(this);
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private View mInfoWindowView = null;
    private Marker mInfoWindowViewMarker = null;

    public MapView(Context context) {
        super(context);
        setWillNotDraw(false);
        setBackgroundColor(Color.rgb(0xE5, 0xE3, 0xDF));
    }

    /**
     * Hands the map to the callback once this view has been posted to, as the real map does when
     * it is ready.
     */
    public void getMapAsync(final OnMapReadyCallback callback) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(mMap);
            }
        });
    }

    void refresh() {
        if (mInfoWindowViewMarker != mMap.mInfoWindowMarker) {
            if (mInfoWindowView != null) {
                removeView(mInfoWindowView);
                mInfoWindowView = null;
            }
            mInfoWindowViewMarker = mMap.mInfoWindowMarker;
            if (mInfoWindowViewMarker != null) {
                mInfoWindowView = createInfoWindowView(mInfoWindowViewMarker);
                mInfoWindowView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mMap.mOnInfoWindowClickListener != null && mInfoWindowViewMarker != null) {
                            mMap.mOnInfoWindowClickListener.onInfoWindowClick(mInfoWindowViewMarker);
                        }
                    }
                });
                // The info window is a live child view here, so views inside it take their own
                // clicks; the real map draws the window as a still image and reports only clicks
                // on the whole window.
                addView(mInfoWindowView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            }
        }
        requestLayout();
        invalidate();
    }

    private View createInfoWindowView(Marker marker) {
        View view = null;
        if (mMap.mInfoWindowAdapter != null) {
            view = mMap.mInfoWindowAdapter.getInfoWindow(marker);
            if (view == null) {
                view = mMap.mInfoWindowAdapter.getInfoContents(marker);
            }
        }
        if (view == null) {
            // Without an adapter view, the window shows only the title; the real default window
            // also shows the snippet.
            TextView textView = new TextView(getContext());
            textView.setText(marker.getTitle());
            textView.setBackgroundColor(Color.WHITE);
            textView.setTextColor(Color.BLACK);
            int padding = (int) (8 * getResources().getDisplayMetrics().density);
            textView.setPadding(padding, padding, padding, padding);
            view = textView;
        }
        return view;
    }

    /**
     * The marker's point on this view.
     */
    private PointF toScreen(LatLng position) {
        CameraPosition camera = mMap.mCameraPosition;
        double worldSize = 256 * getResources().getDisplayMetrics().density * Math.pow(2, camera.zoom);
        PointF point = project(position, worldSize);
        PointF center = project(camera.target, worldSize);
        return new PointF(getWidth() / 2f + point.x - center.x, getHeight() / 2f + point.y - center.y);
    }

    private static PointF project(LatLng position, double worldSize) {
        double x = (position.longitude + 180) / 360 * worldSize;
        double sin = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, position.latitude))));
        double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
        return new PointF((float) x, (float) y);
    }

    /**
     * Where the marker is drawn: its image stands on its point.
     */
    private RectF markerBounds(Marker marker) {
        PointF point = toScreen(marker.getPosition());
        Bitmap bitmap = (marker.getIcon() != null) ? marker.getIcon().getBitmap(getResources()) : null;
        float halfWidth = (bitmap != null) ? bitmap.getWidth() / 2f : 12 * getResources().getDisplayMetrics().density;
        float height = (bitmap != null) ? bitmap.getHeight() : 2 * halfWidth;
        return new RectF(point.x - halfWidth, point.y - height, point.x + halfWidth, point.y);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mInfoWindowView != null && mInfoWindowViewMarker != null) {
            RectF bounds = markerBounds(mInfoWindowViewMarker);
            mInfoWindowView.setX(bounds.centerX() - mInfoWindowView.getWidth() / 2f);
            mInfoWindowView.setY(bounds.top - mInfoWindowView.getHeight());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Marker marker : mMap.mMarkers) {
            RectF bounds = markerBounds(marker);
            Bitmap bitmap = (marker.getIcon() != null) ? marker.getIcon().getBitmap(getResources()) : null;
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, bounds.left, bounds.top, null);
            } else {
                // A marker with no icon is drawn as a red circle here, not as the real red pin.
                mPaint.setColor(Color.RED);
                canvas.drawCircle(bounds.centerX(), bounds.centerY(), bounds.width() / 2, mPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (event.getActionMasked() != MotionEvent.ACTION_UP) {
            return super.onTouchEvent(event);
        }
        for (int i = mMap.mMarkers.size() - 1; i >= 0; i--) {
            Marker marker = mMap.mMarkers.get(i);
            if (markerBounds(marker).contains(event.getX(), event.getY())) {
                if (mMap.mOnMarkerClickListener == null || !mMap.mOnMarkerClickListener.onMarkerClick(marker)) {
                    // The camera jumps to the marker at the same zoom; the real map animates
                    // there.
                    mMap.mCameraPosition = new CameraPosition.Builder().target(marker.getPosition()).zoom(mMap.mCameraPosition.zoom).build();
                    mMap.showInfoWindow(marker);
                }
                return true;
            }
        }
        mMap.mInfoWindowMarker = null;
        refresh();
        return true;
    }
}
