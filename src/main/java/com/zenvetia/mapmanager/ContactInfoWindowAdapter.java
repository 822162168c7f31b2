/*
 * Provides Google Maps with a custom info window for contact markers. getInfoWindow inflates the
 * given layout, or map_contact_info_window when the ID is zero or less. It then sets the marker
 * title and loads the avatar stored under the marker's ID in the caller's table. Because
 * getInfoWindow returns a view, getInfoContents, which returns null, is not what draws the window.
 */
package com.zenvetia.mapmanager;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.util.Hashtable;

public class ContactInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
    private Activity mActivity;
    private int mLayoutResource;
    /**
     * Held by reference, so paths the caller adds to its table later are still seen here.
     */
    private Hashtable<String, String> mMarkerAvatarPathTable;

    public ContactInfoWindowAdapter(Activity aActivity, int aLayoutResource, Hashtable<String, String> aMarkerAvatarPathTable) {
        mActivity = aActivity;
        mLayoutResource = aLayoutResource;
        mMarkerAvatarPathTable = aMarkerAvatarPathTable;
    }

    @Override
    public View getInfoWindow(final Marker aMarker) {
        View v = mActivity.getLayoutInflater().inflate((mLayoutResource <= 0) ? R.layout.map_contact_info_window : mLayoutResource, null);
        TextView textViewPrimaryText = (TextView) v.findViewById(R.id.textView_PrimaryText);
        if (textViewPrimaryText != null) {
            textViewPrimaryText.setText(aMarker.getTitle());
        }

        ImageView imageViewProfile = (ImageView) v.findViewById(R.id.imageView_Profile);
        if (imageViewProfile != null) {
            // Keyed by the Google marker's string ID.
            String avatarPath = mMarkerAvatarPathTable.get(aMarker.getId());

            if (mMarkerAvatarPathTable == null) {
                imageViewProfile.setVisibility(View.GONE);
            } else {
                imageViewProfile.setVisibility(View.VISIBLE);
                // An unusable path keeps the layout's image, and a failed load falls back to the
                // grey person icon.
                if (MapUtil.checkStringValid(avatarPath)) {
                    Drawable drawable = MapUtil.loadCroppedDrawable(avatarPath, imageViewProfile.getLayoutParams().width, imageViewProfile.getLayoutParams().height, mActivity.getResources());
                    if (null != drawable) {
                        imageViewProfile.setImageDrawable(drawable);
                    } else {
                        imageViewProfile.setImageResource(R.drawable.map_ic_person_grey600_24dp);
                    }
                }
            }
        }

        return v;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }
}
