package com.zenvetia.bcr.worldcard.imageview;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import android.graphics.Bitmap;
import android.os.Looper;

import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.model.CardInfoList;

@RunWith(RobolectricTestRunner.class)
public class AreaRecogImageViewTest {
    private ActivityController<AreaRecogImageActivity> mController;

    @After
    public void tearDown() {
        if (mController != null) {
            mController.pause().stop().destroy();
        }
        CardInfoList.getInstance().clear();
    }

    @Test
    public void theCardOpensFittedNotZoomedIn() {
        // A 300x200 card, as the camera leaves it for area recognition.
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        CardInfoList.getInstance().newObjectToSelf(0);
        CardInfoList.getInstance().get(0).jpegCard = jpeg.toByteArray();
        // The image is set on resume, before the first layout, and shown once laid out.
        mController = Robolectric.buildActivity(AreaRecogImageActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        AreaRecogImageView view = (AreaRecogImageView) mController.get().findViewById(R.id.aid_arearecog_image_view);
        // Fitted into the view, there is nothing to zoom out of.
        assertFalse(view.zoomOut());
    }
}
