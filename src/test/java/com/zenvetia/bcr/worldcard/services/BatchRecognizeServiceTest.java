/*
 * Runs the batch recognition service inside Robolectric and checks that queued card images become
 * completed cards. startMainWithRecognizer registers the service's own binder for binding, starts
 * MainActivity, waits until it has started the service, then waits for any run to end.
 * queueCameraShot writes a white JPEG and one batch row. waitFor polls isRecognize while idling
 * the main looper, because the worker runs off the main thread and posts its end back to it. Tests
 * read the batch table directly and the card store to see the result, and tearDown passes the
 * stored controller to AppTesting.reset.
 */
package com.zenvetia.bcr.worldcard.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.github.clans.fab.FloatingActionButton;
import com.zenvetia.bcr.worldcard.AppTesting;
import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.activities.MainActivity;
import com.zenvetia.bcr.worldcard.aidl.IRecognize;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.managers.FileManager;
import com.zenvetia.bcr.worldcard.managers.ImageManager;
import com.zenvetia.bcr.worldcard.models.batch.BatchModel;
import com.zenvetia.bcr.worldcard.models.batch.ModelInfo;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.models.database.DBHelper;
import com.zenvetia.fileexplorer.FEResult;
import com.zenvetia.fileexplorer.FileExplorerMainActivity;
import com.zenvetia.lite.JNISDK_LITE;

@RunWith(RobolectricTestRunner.class)
public class BatchRecognizeServiceTest {
    /**
     * Set by startMainWithRecognizer; stays null if a test fails before then, and tearDown passes
     * it on as it is.
     */
    private ActivityController<MainActivity> mController;

    @After
    public void tearDown() throws Exception {
        AppTesting.reset(mController);
    }

    @Test
    public void aQueuedCameraShotBecomesACompletedCard() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        IRecognize recognizer = startMainWithRecognizer(app);

        String cardID = queueCameraShot();
        // Sends the update broadcast with batch_recognize set to true, then idles so the receiver
        // runs before the wait.
        app.sendBroadcast(new Intent("com.zenvetia.update").putExtra("batch_recognize", true));
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(recognizer);

        // The queue must be empty and the card's batch row must read Status 1.
        assertEquals(0, DBManager.mBatch.queryQueuedBatchCards(app).size());
        assertEquals(1, batchStatus(app, cardID));
        CardModel card = DBManager.mCard.querySimpleCard(app, cardID);
        assertNotNull(card);
        assertEquals(cardID, card.mID);
        // The card image file must still exist at its path after recognition.
        assertTrue(new File(ImageManager.getCardImagePath(cardID, true)).exists());
        // Scans the static group card list for the id, so the card must also reach what the card
        // holder lists.
        boolean listed = false;
        for (CardModel listedCard : MainActivity.mGroupCardList) {
            listed |= cardID.equals(listedCard.mID);
        }
        assertTrue("the card list shows the recognised card", listed);
    }

    @Test
    public void aStartAskedForAsARunEndsStillRecognisesTheCard() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        IRecognize recognizer = startMainWithRecognizer(app);

        // A run with nothing queued: its worker is done, its end not yet handled on the main thread.
        int sent = shadowOf(app).getBroadcastIntents().size();
        recognizer.startRecognize();
        long end = System.currentTimeMillis() + 20000;
        // Waits up to 20 s for that broadcast, sleeping without idling the looper so the run's end
        // stays unhandled on the main thread.
        while (shadowOf(app).getBroadcastIntents().size() == sent && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // The extra half second lets the worker finish while its end is still pending on the main
        // looper.
        Thread.sleep(500);
        // Just then the camera queues a shot and asks for recognition.
        String cardID = queueCameraShot();
        recognizer.startRecognize();
        waitFor(recognizer);
        // The next request, at the latest, recognises it.
        recognizer.startRecognize();
        waitFor(recognizer);

        // Both the Status and the stored card are checked only after both requests have finished.
        assertEquals(1, batchStatus(app, cardID));
        assertNotNull(DBManager.mCard.querySimpleCard(app, cardID));
    }

    @Test
    public void photosPickedPastTheFreeCountGiveOneCardAndTheLiteWarning() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        IRecognize recognizer = startMainWithRecognizer(app);
        MainActivity main = mController.get();
        // Adds cards while JNISDK_LITE.GetCount for the private root is above 1; the final check
        // expects exactly one card stored from three photos.
        while (JNISDK_LITE.GetCount(FileManager.PRIVATE_ROOT_PATH.getBytes(), 1) > 1) {
            AppTesting.addCard(main, "Ada", "Lovelace", null);
        }

        // Three photos picked in the file explorer that the add menu's photo button opens.
        shadowOf(main).clearNextStartedActivities();
        ViewGroup addMenu = main.mMainFragmentPagerAdapter.mCardHolderFragment.mFabAdd;
        // Finds the add menu's photo button by its label text instead of its position, and clicks
        // it.
        for (int i = 0; i < addMenu.getChildCount(); i++) {
            View child = addMenu.getChildAt(i);
            if (child instanceof FloatingActionButton
                    && main.getString(R.string.Data_AddFromPhoto).equals(((FloatingActionButton) child).getLabelText())) {
                child.performClick();
            }
        }
        // The click starts the file explorer for a result; its intent is used below to deliver the
        // picked photos back.
        ShadowActivity.IntentForResult explorer = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(FileExplorerMainActivity.class.getName(), explorer.intent.getComponent().getClassName());
        String[] photos = new String[3];
        for (int i = 0; i < photos.length; i++) {
            // Each photo is a 64 by 40 white JPEG written to the cache directory.
            photos[i] = new File(app.getCacheDir(), "photo" + i + ".jpg").getPath();
            Bitmap photo = Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888);
            photo.eraseColor(Color.WHITE);
            try (FileOutputStream out = new FileOutputStream(photos[i])) {
                photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        // Delivers the explorer's result to MainActivity as an FEResult of the three paths under
        // the FERESULT extra.
        shadowOf(main).receiveResult(explorer.intent, Activity.RESULT_OK, new Intent().putExtra("FERESULT", new FEResult(photos)));
        // Only the free card is queued and stored; the rest get the lite warning.
        AppTesting.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && main.getString(R.string.Prot_lite_warning)
                .equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        waitFor(recognizer);
        // The warning has shown and recognition has ended, and exactly one card is stored.
        assertEquals(1, DBManager.mCard.querySimpleCardList(app, 3, false).size());
    }

    /** Queued as the camera's dock mode does: the shot saved under IMAGES_PATH, one batch row. */
    private static String queueCameraShot() throws Exception {
        String cardID = CardModelManager.createUniqueID(10);
        Bitmap shot = Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.WHITE);
        // Written to the card image path for this id, which the first test later checks for the
        // file.
        try (FileOutputStream out = new FileOutputStream(ImageManager.getCardImagePath(cardID, true))) {
            shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        BatchModel batch = new BatchModel();
        batch.mCardID = cardID;
        batch.mGroupID = MainActivity.mGroupID;
        batch.mImageSource = 1;
        ModelInfo info = new ModelInfo();
        info.mZoomSize = 1;
        info.mImageProcessType = 1;
        // A single ModelInfo entry describes the one image in this batch row.
        batch.mInfos.add(info);
        // insertBatchCard returns false if the row was not stored, which fails the test at once.
        assertTrue(DBManager.mBatch.insertBatchCard(batch));
        return cardID;
    }

    /** The host binds the batch service; MainActivity starts and binds it once its start-up task is done. */
    private IRecognize startMainWithRecognizer(Application aApp) throws Exception {
        // The host's part: an installed package is signed, and binding the service hands MainActivity the service's own binder.
        AppTesting.signPackage();
        // Creates the service and takes the binder its onBind returns; registering that binder
        // makes the app's bindService hand back this same object.
        IBinder binder = Robolectric.buildService(BatchRecognizeService.class).create().get().onBind(new Intent());
        shadowOf(aApp).setComponentNameAndServiceForBindService(new ComponentName(aApp, BatchRecognizeService.class), binder);
        // The test uses the same binder through the AIDL interface, so isRecognize and
        // startRecognize reach the live service in process.
        IRecognize recognizer = IRecognize.Stub.asInterface(binder);

        mController = AppTesting.startMain();
        // Nothing is queued yet.
        boolean started = false;
        long end = System.currentTimeMillis() + 20000;
        // Polls for up to 20 s. Each pass idles the main looper so MainActivity's start-up task
        // can go on, then drains every started-service intent, looking for one aimed at
        // BatchRecognizeService.
        while (!started && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent intent = shadowOf(aApp).getNextStartedService(); intent != null; intent = shadowOf(aApp).getNextStartedService()) {
                started |= BatchRecognizeService.class.getName().equals(intent.getComponent().getClassName());
            }
        }
        assertTrue(started);
        // A run may begin at start-up; waiting for it to end gives the test an idle service.
        waitFor(recognizer);
        return recognizer;
    }

    private static void waitFor(IRecognize aRecognizer) throws Exception {
        // Sleeps before each check to give the worker thread time, and idles so results posted to
        // the main thread are handled; gives up after 20 s.
        long end = System.currentTimeMillis() + 20000;
        do {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        } while (aRecognizer.isRecognize() && System.currentTimeMillis() < end);
        // Fails if the service is still recognising after the timeout.
        assertTrue(!aRecognizer.isRecognize());
    }

    private static int batchStatus(Application aApp, String aCardID) {
        // Opens the app's database file read-only, apart from DBManager, to read the row's Status
        // column.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(aApp.getDatabasePath(DBHelper.DATABASE_NAME).getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        try (Cursor cursor = db.rawQuery("SELECT Status FROM WCCard_Batch WHERE CardID=?", new String[] {aCardID})) {
            // A missing batch row fails here rather than yielding a default.
            assertTrue(cursor.moveToFirst());
            return cursor.getInt(0);
        } finally {
            // Closed in finally after the cursor, even when the assertion fails.
            db.close();
        }
    }
}
