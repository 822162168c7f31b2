/*
 * Tests the image-process screen by opening ImageProcessMain with an ImageProcessPref put into its
 * intent, over JPEGs written into FileManager.IMAGES_PATH. It then clicks the cut, negative and
 * finish views as a user would. After each step waitWhileBusy idles the main looper until the
 * progress dialog has closed. The checks cover the result intent, the image file written back and
 * the static mRecordClipRectF. frame() sets the cut frame by reflection on the screen's mPtv and
 * mCornerView. The controller is kept in mController so tearDown can pass it to AppTesting.reset.
 */
package com.zenvetia.imageprocess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;

import com.zenvetia.bcr.worldcard.AppTesting;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.FileManager;

@RunWith(RobolectricTestRunner.class)
public class ImageProcessMainTest {
    /**
     * Set by each test that opens the screen, and given to AppTesting.reset afterwards.
     */
    private ActivityController<ImageProcessMain> mController;

    @After
    public void tearDown() throws Exception {
        AppTesting.reset(mController);
    }

    @Test
    public void cuttingTheCardOutWritesTheImageBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // initDir runs before createDirs, and both run before writing, so IMAGES_PATH exists when
        // the file is written.
        FileManager.initDir(app);
        FileManager.createDirs(app);
        File image = new File(FileManager.IMAGES_PATH, "cardFront.jpg");
        Bitmap bitmap = Bitmap.createBitmap(400, 250, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        try (FileOutputStream out = new FileOutputStream(image)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ArrayList<String> paths = new ArrayList<String>();
        paths.add(image.getPath());
        // The same file is listed twice, filling both path slots of the pref.
        paths.add(image.getPath());
        // As the card viewer's "image process" opens it (CardViewerMain, request 1000): entry 0, in place.
        Intent intent = new Intent(app, ImageProcessMain.class).putExtra("ImageProcessPref", new ImageProcessPref(paths, 0, null));
        mController = Robolectric.buildActivity(ImageProcessMain.class, intent).setup();
        ImageProcessMain screen = mController.get();
        // The screen loads the image behind its progress dialog, so the cut button is used only
        // after it closes.
        waitWhileBusy();
        // Cut (the card's frame is cut out of a copy), then done (the cut is applied to the image).
        screen.findViewById(com.zenvetia.bcr.worldcard.R.id.linearLayout_cut).performClick();
        waitWhileBusy();
        screen.getActionBar().getCustomView().findViewById(com.zenvetia.bcr.worldcard.R.id.linearlayout_cut_finish).performClick();
        long end = System.currentTimeMillis() + 20000;
        // Polls up to 20 seconds, idling the main looper every 50 ms, until the finish click has
        // applied the cut and closed the screen.
        while (!screen.isFinishing() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        // The result reports entry 0, the entry the pref opened with.
        assertEquals(0, result.getIntExtra("JUDGE_CODE_ID", -1));
        assertEquals(2, result.getIntExtra("IMAGE_PROCESS_TYPE", -1)); // cut only
        // The frame found is the whole card here, so the cut image keeps its size.
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the size of the rewritten file, without decoding its
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(image.getPath(), options);
        assertEquals(400, options.outWidth);
        assertEquals(250, options.outHeight);
    }

    @Test
    public void aSecondCutIsTakenOutOfTheFirstCut() throws Exception {
        // Four upright stripes of 100 px: white, red, green, blue.
        Bitmap bitmap = Bitmap.createBitmap(400, 250, Bitmap.Config.ARGB_8888);
        int[] stripes = {Color.WHITE, Color.RED, Color.GREEN, Color.BLUE};
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        // The stripes are x 0–100 white, 100–200 red, 200–300 green and 300–400 blue, each the
        // full 250 px high.
        for (int i = 0; i < 4; i++) {
            paint.setColor(stripes[i]);
            canvas.drawRect(i * 100, 0, i * 100 + 100, 250, paint);
        }
        File image = card("cardFront.jpg", bitmap);
        ImageProcessMain screen = open(new ImageProcessPref(paths(image, image), 0, null));
        // Cut the right half (green and blue), then the right half of that copy (blue), then done.
        frame(screen, 200, 250, 400, 250, 200, 0, 400, 0);
        screen.findViewById(com.zenvetia.bcr.worldcard.R.id.linearLayout_cut).performClick();
        waitWhileBusy();
        // In the 200 px copy, x 100–200 is the blue stripe. If this cut were taken from the
        // original image, the same range would be red.
        frame(screen, 100, 250, 200, 250, 100, 0, 200, 0);
        screen.findViewById(com.zenvetia.bcr.worldcard.R.id.linearLayout_cut).performClick();
        waitWhileBusy();
        screen.getActionBar().getCustomView().findViewById(com.zenvetia.bcr.worldcard.R.id.linearlayout_cut_finish).performClick();
        AppTesting.idleUntil(screen::isFinishing);
        Bitmap result = BitmapFactory.decodeFile(image.getPath());
        int pixel = result.getPixel(result.getWidth() / 2, result.getHeight() / 2);
        // The thresholds tolerate JPEG error. A blue centre passes, and a red or green centre
        // fails on one of the two bounds; the message shows the pixel in hex.
        assertTrue(Integer.toHexString(pixel), Color.blue(pixel) > 200 && Color.green(pixel) < 60);
    }

    @Test
    public void recognizingTheBackScalesItsFrameByTheBacksOwnCopy() throws Exception {
        // A front large enough for a halved copy (3,200,000 pixels), a back too small for one.
        File front = card("cardFront.jpg", Bitmap.createBitmap(2000, 1600, Bitmap.Config.ARGB_8888));
        File back = card("cardBack.jpg", Bitmap.createBitmap(400, 250, Bitmap.Config.ARGB_8888));
        // Opens on side 0 with both sides in language 3.
        ImageProcessMain screen = open(manual(front, back, 0, (byte) 3, (byte) 3));
        screen.findViewById(com.zenvetia.bcr.worldcard.R.id.imageView_negative).performClick();
        // The negative view's work runs behind the progress dialog, so the test waits for it
        // before recognizing.
        waitWhileBusy();
        // Recognize: the field list, then Name.
        screen.getActionBar().getCustomView().findViewById(com.zenvetia.bcr.worldcard.R.id.linearlayout_cut_finish).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(com.zenvetia.bcr.worldcard.R.id.btn_eng_name).performClick();
        AppTesting.idleUntil(screen::isFinishing);
        // The result reports JUDGE_CODE_ID 3.
        assertEquals(3, shadowOf(screen).getResultIntent().getIntExtra("JUDGE_CODE_ID", -1));
        // The default frame recognized lies across the middle of the 400 px wide back.
        for (int i = 0; i < 8; i += 2) {
            assertTrue(ImageProcessMain.mRecordClipRectF[i] + "", ImageProcessMain.mRecordClipRectF[i] <= 400);
        }
    }

    @Test
    public void theBacksLanguagePicksTheFieldListWhenTheBackIsShown() throws Exception {
        // Both sides are the same size here; only their languages differ.
        File front = card("cardFront.jpg", Bitmap.createBitmap(400, 250, Bitmap.Config.ARGB_8888));
        File back = card("cardBack.jpg", Bitmap.createBitmap(400, 250, Bitmap.Config.ARGB_8888));
        // Front in traditional Chinese (0), back in English (3), opened on the back.
        ImageProcessMain screen = open(manual(front, back, 1, (byte) 0, (byte) 3));
        screen.getActionBar().getCustomView().findViewById(com.zenvetia.bcr.worldcard.R.id.linearlayout_cut_finish).performClick();
        View fields = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The Name button is looked up in the popup's field list after finish is clicked on the
        // back.
        assertNotNull(fields.findViewById(com.zenvetia.bcr.worldcard.R.id.btn_eng_name));
    }

    /** Manual recognition (entry 2) as the card editor opens it, on side aShow. */
    private static ImageProcessPref manual(File aFront, File aBack, int aShow, byte aFrontLanguage, byte aBackLanguage) {
        // The pref's language list holds 3 then 0, and their resource ids come from
        // CardModelManager in the same order.
        ArrayList<Byte> languages = new ArrayList<Byte>(Arrays.asList((byte) 3, (byte) 0));
        // Entry 2, with the front's and back's language and resource id given separately, and
        // aShow choosing which side is shown first.
        return new ImageProcessPref(paths(aFront, aBack),
                CardModelManager.getRecognitionLanguageResIDsFromLanguageKernelIDs(languages), languages, 2, (byte) 3,
                aFrontLanguage, CardModelManager.getResIDFromKernelID(aFrontLanguage), FileManager.PRIVATE_ROOT_PATH,
                aShow, aBackLanguage, CardModelManager.getResIDFromKernelID(aBackLanguage));
    }

    private static File card(String aName, Bitmap aBitmap) throws Exception {
        // The directories are set up for every image written, so a test may call this before
        // anything else.
        Application app = RuntimeEnvironment.getApplication();
        FileManager.initDir(app);
        FileManager.createDirs(app);
        File image = new File(FileManager.IMAGES_PATH, aName);
        try (FileOutputStream out = new FileOutputStream(image)) {
            // Written at quality 95, slightly above the first test's 90.
            aBitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return image;
    }

    private static ArrayList<String> paths(File aFirst, File aSecond) {
        ArrayList<String> paths = new ArrayList<String>();
        paths.add(aFirst.getPath());
        // The first path is the front and the second the back, in that order.
        paths.add(aSecond.getPath());
        return paths;
    }

    private ImageProcessMain open(ImageProcessPref aPref) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageProcessMain.class).putExtra("ImageProcessPref", aPref);
        // setup runs the activity to resumed; the wait then lets its initial load finish before
        // the screen is returned.
        mController = Robolectric.buildActivity(ImageProcessMain.class, intent).setup();
        waitWhileBusy();
        return mController.get();
    }

    /** Sets the frame, as the user drags it, on the corners given in image pixels (slot order of CornerView). */
    private static void frame(ImageProcessMain aScreen, float... aCorners) throws Exception {
        ((PhotoView) field(aScreen, "mPtv")).mapPoint(aCorners);
        ((CornerView) field(aScreen, "mCornerView")).setCornerRect(aCorners);
    }

    private static Object field(Object aObject, String aName) throws Exception {
        // getDeclaredField searches only the runtime class, not its superclasses, so the name must
        // be declared on ImageProcessMain itself.
        Field field = aObject.getClass().getDeclaredField(aName);
        field.setAccessible(true);
        return field.get(aObject);
    }

    /** Waits until the screen's progress dialog has come and gone. */
    private static void waitWhileBusy() throws Exception {
        // The deadline is 20 seconds; when it passes the method returns without failing.
        long end = System.currentTimeMillis() + 20000;
        // The do-while sleeps and idles at least once. It keeps going while no dialog has appeared
        // yet or the latest one is still showing, and ends once that dialog is no longer showing.
        do {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        } while ((ShadowDialog.getLatestDialog() == null || ShadowDialog.getLatestDialog().isShowing())
                && System.currentTimeMillis() < end);
    }
}
