/*
 * Drives the card-capture Camera activity as MainActivity's camera button opens it.
 * startCameraFromTheCardHolder registers a back camera, starts main, clicks the button and builds
 * Camera from the intent main started. Tests then supply the device's part directly: a JPEG
 * through the app's private JpegPictureCallback, QR frames through the shadow camera's preview
 * callback, or a key event. waitForEditor polls until CardEditorActivity is started and returns
 * its intent for the extras checks. device reads the private mCameraDevice field by reflection,
 * and tearDown resets the controllers, the shadow camera info and Camera's static flags.
 */
package com.zenvetia.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.support.v4.view.ViewPager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import com.zenvetia.bcr.worldcard.AppTesting;
import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.activities.CardEditorActivity;
import com.zenvetia.bcr.worldcard.activities.MainActivity;
import com.zenvetia.bcr.worldcard.managers.FileManager;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.utilities.ParserUtil;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {
    private ActivityController<MainActivity> mMain;
    private ActivityController<Camera> mCamera;
    private ActivityController<ImagePreview> mPreview;

    @After
    public void tearDown() throws Exception {
        AppTesting.reset(mPreview, mCamera, mMain);
        ShadowCamera.clearCameraInfo();
        // These static flags are set by the QR page or the dock and would carry over into the next
        // test.
        Camera.mIsQRcode = false;
        Camera.mIsDock = false;
        // The QR vCard test leaves its parsed card in this static field.
        CardEditorActivity.mCard = null;
    }

    @Test
    public void aPictureTakenToAddACardIsSavedAndOpensTheEditor() throws Exception {
        Camera camera = startCameraFromTheCardHolder();

        // The shutter asks the device for a picture; Robolectric's camera delivers no JPEG for the
        // four-callback takePicture, so the device's part is done here: the app's own JPEG callback
        // receives the picture.
        camera.findViewById(R.id.shutter_button).performClick();
        // JpegPictureCallback is a private inner class whose constructor takes the enclosing
        // Camera, so it is made accessible and built by reflection.
        Constructor<?> callback = Class.forName(Camera.class.getName() + "$JpegPictureCallback")
                .getDeclaredConstructor(Camera.class);
        callback.setAccessible(true);
        ((android.hardware.Camera.PictureCallback) callback.newInstance(camera)).onPictureTaken(jpeg(), device(camera));
        // Idling runs the work the callback posted before Done is pressed.
        shadowOf(Looper.getMainLooper()).idle();

        // Done: one picture goes to recognition, which finds no fields and opens the editor.
        camera.findViewById(R.id.btn_camera_done).performClick();
        Intent editor = waitForEditor(camera);
        // new_mode 2 for a captured photo; the vCard QR test expects 4.
        assertEquals(2, editor.getIntExtra("new_mode", -1));
        String cardID = editor.getStringExtra("card_id");
        // The front image is saved as the card ID plus "Front.jpg" in the images folder.
        assertTrue(new File(FileManager.IMAGES_PATH + cardID + "Front.jpg").length() > 0);
        // The stand-in engine finds no fields: the editor opens empty for the user to fill.
        assertEquals(0, ((ParserUtil.PARSER_PARAM) editor.getSerializableExtra("parser_param_front")).mResult[0]);
        shadowOf(Looper.getMainLooper()).idle();
        // Idling lets the posted finish run before the check.
        assertTrue(camera.isFinishing());
    }

    @Test
    public void aVCardQRCodeOpensTheEditorWithItsCard() throws Exception {
        Camera camera = startCameraFromTheCardHolder();
        showQRCode(camera, "BEGIN:VCARD\nVERSION:3.0\nN:Brown;Alice;;;\nFN:Alice Brown\n"
                + "TEL;TYPE=WORK:+1 555 0100\nEMAIL:alice@example.com\nEND:VCARD");

        Intent editor = waitForEditor(camera);
        assertEquals(4, editor.getIntExtra("new_mode", -1));
        CardModel card = CardEditorActivity.mCard;
        assertEquals(card.mID, editor.getStringExtra("card_id"));
        assertEquals("Alice", card.mNormalizedFields.get(0).get(0).mData[1]);
        assertEquals("Brown", card.mNormalizedFields.get(0).get(0).mData[3]);
        assertEquals("+1 555 0100", card.mNormalizedFields.get(1).get(0).mValue);
        assertEquals("alice@example.com", card.mNormalizedFields.get(2).get(0).mValue);
    }

    @Test
    public void aTextQRCodeIsParsedAsASignature() throws Exception {
        Camera camera = startCameraFromTheCardHolder();
        showQRCode(camera, "Bob Carter\nbob@example.com\nTel: +44 20 7946 0958\nwww.example.com");

        Intent editor = waitForEditor(camera);
        assertEquals(2, editor.getIntExtra("new_mode", -1));
        // A text QR code is not handed over as a signature string; it comes as a kernel-style
        // result in parser_param_front.
        assertNull(editor.getStringExtra("e_signature_string"));
        // The editor parses what it is handed (CardEditorActivity, parser_param_front).
        ParserUtil.PARSER_PARAM param = (ParserUtil.PARSER_PARAM) editor.getSerializableExtra("parser_param_front");
        CardModel card = new CardModel();
        // Parsed here the way the editor would parse it.
        ParserUtil.parseKernelResult(camera, card, param.mResult, param);
        assertEquals("+44 20 7946 0958", card.mNormalizedFields.get(1).get(0).mValue);
        assertEquals("bob@example.com", card.mNormalizedFields.get(2).get(0).mValue);
        assertEquals("www.example.com", card.mNormalizedFields.get(5).get(0).mValue);
    }

    @Test
    public void theCameraKeyDoesNotCloseTheCamera() throws Exception {
        Camera camera = startCameraFromTheCardHolder();

        camera.onKeyDown(KeyEvent.KEYCODE_CAMERA, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(camera.isFinishing());
    }

    @Test
    public void aVolumeKeyKeepsThePreviewedCard() throws Exception {
        startCameraFromTheCardHolder();
        // Written before the preview starts, since ImagePreview gets this path in IMAGE_NAME.
        File picture = new File(FileManager.IMAGES_PATH, "previewFront.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(jpeg());
        }
        // As the camera opens the preview (request 2004), with no image processing.
        Intent intent = new Intent(mCamera.get(), ImagePreview.class).putExtra("STORE_PATH", FileManager.IMAGES_PATH)
                .putExtra("IMAGE_NAME", picture.getPath()).putExtra("CARD_ID", "preview").putExtra("COUNT", 1);
        mPreview = Robolectric.buildActivity(ImagePreview.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();

        mPreview.get().onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(mPreview.get().isFinishing());
    }

    private Camera startCameraFromTheCardHolder() throws Exception {
        // The package is signed before main starts.
        AppTesting.signPackage();
        android.hardware.Camera.CameraInfo back = new android.hardware.Camera.CameraInfo();
        back.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
        // A back camera mounted at 90 degrees, registered as camera 0.
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        mMain = AppTesting.startMain();
        // Cleared so the next started activity is the Camera intent.
        shadowOf(mMain.get()).clearNextStartedActivities();
        mMain.get().findViewById(R.id.floatingActionButton_Camera).performClick();
        // Built from the intent main actually started, so the extras are the ones the app sends.
        mCamera = Robolectric.buildActivity(Camera.class, shadowOf(mMain.get()).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return mCamera.get();
    }

    /** The user swipes to the QR page; the preview then shows the code (NV21, luminance plane). */
    private static void showQRCode(Camera aCamera, String aText) throws Exception {
        ((ViewPager) aCamera.findViewById(R.id.viewpager)).setCurrentItem(2);
        // Idling finishes the page change and the scanner setup before a frame is fed.
        shadowOf(Looper.getMainLooper()).idle();
        android.hardware.Camera.Size size = device(aCamera).getParameters().getPreviewSize();
        // The square code's side equals the preview height, so it fills the frame vertically; it
        // is centred horizontally.
        BitMatrix code = new QRCodeWriter().encode(aText, BarcodeFormat.QR_CODE, size.height, size.height);
        // NV21 is a w*h luminance plane followed by w*h/2 interleaved chroma bytes; for example
        // 640x480 gives 460800 bytes. 128 is neutral chroma.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        int left = (size.width - code.getWidth()) / 2;
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                boolean dark = x >= left && x < left + code.getWidth() && y < code.getHeight() && code.get(x - left, y);
                // 16 and 235 are the video-range black and white luminance values.
                nv21[y * size.width + x] = (byte) (dark ? 16 : 235);
            }
        }
        ShadowCamera shadowDevice = Shadow.extract(device(aCamera));
        // Delivers the frame to the preview callback the app registered on the device.
        shadowDevice.invokePreviewCallback(nv21);
    }

    private static android.hardware.Camera device(Camera aCamera) throws Exception {
        Field device = Camera.class.getDeclaredField("mCameraDevice");
        device.setAccessible(true);
        return (android.hardware.Camera) device.get(aCamera);
    }

    private static Intent waitForEditor(Camera aCamera) throws Exception {
        Intent editor = null;
        // Twenty seconds, because recognition runs on another thread.
        long end = System.currentTimeMillis() + 20000;
        while (editor == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            // Each round idles the main looper, so a startActivity posted there runs.
            shadowOf(Looper.getMainLooper()).idle();
            editor = shadowOf(aCamera).getNextStartedActivity();
        }
        assertNotNull(editor);
        assertEquals(CardEditorActivity.class.getName(), editor.getComponent().getClassName());
        return editor;
    }

    private static byte[] jpeg() {
        // A small plain white image encoded as JPEG at quality 90.
        Bitmap card = Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888);
        card.eraseColor(Color.WHITE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        card.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
