/*
 * Stand-in for com.baidu.mapapi.map.MapView of the Baidu Map SDK (not served; native code). It
 * draws no map: only its BaiduMap's markers, placed by Web Mercator projection around the map's
 * centre, and the shown info window. A tap on the info window, a marker or elsewhere goes to the
 * matching listener.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class MapView extends View {

    private final BaiduMap mMap = new BaiduMap(this);
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(0xF5, 0xF3, 0xF0));
    }

    /**
     * Custom map styles: the stand-in has none.
     */
    public static void setMapCustomEnable(boolean enable) {
    }

    public BaiduMap getMap() {
        return mMap;
    }

    /**
     * Empty here; in the real SDK, onResume and onPause resume and pause the map's rendering.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    /**
     * Only markers and the info window are cleared here; the real onDestroy frees the map's native
     * resources.
     */
    public void onDestroy() {
        mMap.clear();
    }

    private double worldSize() {
        return 256 * getResources().getDisplayMetrics().density * Math.pow(2, mMap.mZoom);
    }

    private PointF toScreen(LatLng position) {
        double worldSize = worldSize();
        PointF point = project(position, worldSize);
        PointF center = project(mMap.mTarget, worldSize);
        return new PointF(getWidth() / 2f + point.x - center.x, getHeight() / 2f + point.y - center.y);
    }

    private LatLng fromScreen(float x, float y) {
        double worldSize = worldSize();
        PointF center = project(mMap.mTarget, worldSize);
        double worldX = center.x + x - getWidth() / 2f;
        double worldY = center.y + y - getHeight() / 2f;
        double longitude = worldX / worldSize * 360 - 180;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * worldY / worldSize))));
        return new LatLng(latitude, longitude);
    }

    private static PointF project(LatLng position, double worldSize) {
        double x = (position.longitude + 180) / 360 * worldSize;
        double sin = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, position.latitude))));
        double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
        return new PointF((float) x, (float) y);
    }

    /**
     * Where an image standing on the point is drawn, raised by yOffset (negative is up).
     */
    private RectF bounds(LatLng position, Bitmap bitmap, int yOffset) {
        PointF point = toScreen(position);
        float halfWidth = (bitmap != null) ? bitmap.getWidth() / 2f : 12 * getResources().getDisplayMetrics().density;
        float height = (bitmap != null) ? bitmap.getHeight() : 2 * halfWidth;
        float bottom = point.y + yOffset;
        return new RectF(point.x - halfWidth, bottom - height, point.x + halfWidth, bottom);
    }

    private RectF markerBounds(Marker marker) {
        Bitmap bitmap = (marker.mOptions.mIcon != null) ? marker.mOptions.mIcon.getBitmap(getResources()) : null;
        return bounds(marker.getPosition(), bitmap, 0);
    }

    private RectF infoWindowBounds(InfoWindow infoWindow) {
        Bitmap bitmap = (infoWindow.mBitmapDescriptor != null) ? infoWindow.mBitmapDescriptor.getBitmap(getResources()) : null;
        return bounds(infoWindow.mPosition, bitmap, infoWindow.mYOffset);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Marker marker : mMap.mMarkers) {
            RectF rect = markerBounds(marker);
            Bitmap bitmap = (marker.mOptions.mIcon != null) ? marker.mOptions.mIcon.getBitmap(getResources()) : null;
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, rect.left, rect.top, null);
            } else {
                mPaint.setColor(Color.RED);
                canvas.drawCircle(rect.centerX(), rect.centerY(), rect.width() / 2, mPaint);
            }
        }
        InfoWindow infoWindow = mMap.mInfoWindow;
        if (infoWindow != null && infoWindow.mBitmapDescriptor != null) {
            Bitmap bitmap = infoWindow.mBitmapDescriptor.getBitmap(getResources());
            if (bitmap != null) {
                RectF rect = infoWindowBounds(infoWindow);
                canvas.drawBitmap(bitmap, rect.left, rect.top, null);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only taps are handled: any press that lifts counts as a tap however far it moved, while
        // the real map pans on drag and zooms on pinch.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (event.getActionMasked() != MotionEvent.ACTION_UP) {
            return super.onTouchEvent(event);
        }
        float x = event.getX();
        float y = event.getY();
        InfoWindow infoWindow = mMap.mInfoWindow;
        if (infoWindow != null && infoWindowBounds(infoWindow).contains(x, y)) {
            if (infoWindow.mListener != null) {
                infoWindow.mListener.onInfoWindowClick();
            }
            return true;
        }
        for (int i = mMap.mMarkers.size() - 1; i >= 0; i--) {
            Marker marker = mMap.mMarkers.get(i);
            if (markerBounds(marker).contains(x, y)) {
                if (mMap.mOnMarkerClickListener != null) {
                    mMap.mOnMarkerClickListener.onMarkerClick(marker);
                }
                return true;
            }
        }
        if (mMap.mOnMapClickListener != null) {
            mMap.mOnMapClickListener.onMapClick(fromScreen(x, y));
        }
        return true;
    }
}
