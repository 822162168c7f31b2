/*
 * Checks that the card viewer's turn-right control rewrites the stored front image, rotated, under
 * Robolectric. The test opens storage and inserts an empty card. It writes a 40x20 white JPEG with
 * a red 10x10 square in the top-left corner as both the front and the virtual image. It then
 * launches CardViewerMain with those paths, clicks turn-right, and re-reads the front file until
 * it decodes 20 pixels wide.
 */
package com.zenvetia.cardviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;

import com.zenvetia.bcr.worldcard.AppTesting;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.FileManager;
import com.zenvetia.bcr.worldcard.managers.ImageManager;
import com.zenvetia.bcr.worldcard.managers.database.Card;
import com.zenvetia.bcr.worldcard.models.card.CardModel;

@RunWith(RobolectricTestRunner.class)
public class CardViewerMainTest {
    /**
     * Kept in a field so tearDown can hand the launched activity to AppTesting.reset. It is still
     * null if the test fails before the launch.
     */
    private ActivityController<CardViewerMain> mController;

    @After
    public void tearDown() throws Exception {
        AppTesting.reset(mController);
    }

    @Test
    public void turningRightRotatesTheStoredCardImage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Storage and directories are set up first, so the card row can be inserted and the JPEG
        // files below have folders to be written into.
        AppTesting.openStorage(app);
        FileManager.createDirs(app);
        CardModel card = new CardModel();
        card.mID = CardModelManager.createUniqueID(10);
        assertTrue(Card.insertCompletedCard(app, card, false, true, false));
        String front = ImageManager.getCardImagePath(card.mID, true);
        // The image is 40 wide by 20 high, so a quarter turn shows as width 20 and height 40. The
        // red square marks a corner whose new position can be checked.
        Bitmap image = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        new Canvas(image).drawColor(Color.WHITE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        new Canvas(image).drawRect(0, 0, 10, 10, red);
        try (FileOutputStream out = new FileOutputStream(front)) {
            // Quality 100 keeps JPEG error small, so the red corner still reads as red after the
            // round trip.
            image.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }

        // Opened as the card viewer opens it (CardViewerFragment, request 2001) on the front side,
        // with the virtual card image it writes first.
        try (FileOutputStream out = new FileOutputStream(ImageManager.getVirtualImagePath(card.mID))) {
            image.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // A single entry holds the virtual, front and back paths. The viewer receives it through
        // CardViewerPref under the CARDVIEWER extra.
        ArrayList<CardCount> sides = new ArrayList<CardCount>();
        sides.add(new CardCount(ImageManager.getVirtualImagePath(card.mID), front,
                ImageManager.getCardImagePath(card.mID, false), 1));
        Intent intent = new Intent(app, CardViewerMain.class).putExtra("CARDVIEWER", new CardViewerPref(sides))
                .putExtra("card_id", card.mID);
        mController = Robolectric.buildActivity(CardViewerMain.class, intent).setup();
        CardViewerMain viewer = mController.get();
        // Runs the main-looper tasks queued during setup before the turn control is clicked.
        shadowOf(Looper.getMainLooper()).idle();

        viewer.findViewById(com.zenvetia.bcr.worldcard.R.id.linearLayout_turn_right).performClick();
        Bitmap rotated = null;
        // The rewritten file is awaited by polling. Each pass sleeps, drains the main looper and
        // decodes the file again, for at most 20 seconds. A width of 20 means the rotated image
        // has been written.
        long end = System.currentTimeMillis() + 20000;
        while ((rotated == null || rotated.getWidth() != 20) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            byte[] jpeg = Files.readAllBytes(Paths.get(front));
            rotated = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        }
        assertEquals(20, rotated.getWidth());
        assertEquals(40, rotated.getHeight());
        // Turning right maps (x, y) to (19 - y, x). The red square at x 0-9, y 0-9 therefore lands
        // at x 10-19, y 0-9, and (15, 4) lies inside it. The loose thresholds allow for JPEG
        // error.
        int corner = rotated.getPixel(15, 4);
        assertTrue(Integer.toHexString(corner), Color.red(corner) > 200 && Color.green(corner) < 60);
    }
}
