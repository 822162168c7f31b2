package com.zenvetia.bcr.worldcard;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvetia.bcr.worldcard.activities.MainActivity;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.FileManager;
import com.zenvetia.bcr.worldcard.managers.GroupManager;
import com.zenvetia.bcr.worldcard.managers.database.Card;
import com.zenvetia.bcr.worldcard.managers.database.DatabaseBase;
import com.zenvetia.bcr.worldcard.managers.database.Group;
import com.zenvetia.bcr.worldcard.managers.database.Sync;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;

/**
 * What the tests of the main screen's jobs share: the host's part of the start (as Start does),
 * cards seeded through the app's own DB code, waiting for the app's background tasks, and the
 * reset of the static state those jobs leave behind.
 */
public final class AppTesting {
    private AppTesting() {
    }

    /** Grants the manifest's permissions and starts MainActivity as the launcher does. */
    public static ActivityController<MainActivity> startMain() throws Exception {
        grantPermissions();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** The host's part of the start: the manifest's permissions granted. */
    public static void grantPermissions() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    /** The host's part of the start: the installed package signed. */
    public static void signPackage() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature("3082")};
    }

    /** The app's folder paths set and its DB opened, as the start does, for cards stored before it. */
    public static void openStorage(Context aContext) {
        FileManager.initDir(aContext);
        DatabaseBase.openDatabase(aContext);
    }

    /**
     * A card stored as the editor saves a new one (card and sync rows): first name, last name and
     * company, in the given categories (none: unfiled).
     */
    public static CardModel addCard(Context aContext, String aFirstName, String aLastName, String aCompany, int... aGroupIDs) {
        CardModel card = new CardModel();
        card.mID = CardModelManager.createUniqueID(10);
        CardFieldModel name = CardModelManager.createDefaultNormalizedField(0);
        name.mData[1] = aFirstName;
        name.mData[3] = aLastName;
        card.mNormalizedFields.get(0).add(name);
        if (aCompany != null) {
            CardFieldModel company = CardModelManager.createDefaultNormalizedField(3);
            company.mData[1] = aCompany;
            card.mNormalizedFields.get(3).add(company);
        }
        for (int id : aGroupIDs.length > 0 ? aGroupIDs : new int[]{100}) {
            GroupModel group = new GroupModel();
            group.mID = id;
            card.mGroups.add(group);
        }
        if (!Card.insertCompletedCard(aContext, card, false, true, false)) {
            fail("card not stored: " + aFirstName);
        }
        Sync.insertSyncContact(card.mID);
        return card;
    }

    /** A user category, made as the category editor makes one. */
    public static GroupModel addCategory(Context aContext, String aName) {
        GroupModel group = new GroupModel();
        group.mID = Group.getMaxGroupID() + 1;
        group.mNameExt = aName;
        GroupManager.updateGroupName(aContext, group);
        if (!Group.insertGroup(group)) {
            fail("category not stored: " + aName);
        }
        return group;
    }

    /** Clicks a view and runs the animations it starts, drawing frames as the screen would. */
    public static void clickAndAnimate(View aRoot, View aView) {
        aView.performClick();
        Canvas canvas = new Canvas(Bitmap.createBitmap(aRoot.getWidth(), aRoot.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            aRoot.draw(canvas);
        }
    }

    /** Drags a row of a drag-sort list by its handle onto another row, as a finger does. */
    public static void drag(ListView aList, int aFrom, int aTo) {
        View handle = aList.getChildAt(aFrom - aList.getFirstVisiblePosition()).findViewById(R.id.drag_handle);
        int[] handleAt = new int[2];
        int[] listAt = new int[2];
        handle.getLocationOnScreen(handleAt);
        aList.getLocationOnScreen(listAt);
        float x = handleAt[0] - listAt[0] + handle.getWidth() / 2f;
        float y = handleAt[1] - listAt[1] + handle.getHeight() / 2f;
        View target = aList.getChildAt(aTo - aList.getFirstVisiblePosition());
        float toY = target.getTop() + target.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        aList.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        aList.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, x, toY, 0));
        aList.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, x, toY, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The EditText of a dialog (or any view tree). */
    public static EditText editText(View aView) {
        if (aView instanceof EditText) {
            return (EditText) aView;
        }
        if (aView instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) aView).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) aView).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The clickable row (or its nearest clickable parent) that shows the text. */
    public static View row(View aRoot, String aText) {
        View view = findText(aRoot, aText);
        if (view == null) {
            fail("not shown: " + aText);
        }
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static View findText(View aView, String aText) {
        if (!aView.isShown()) {
            return null;
        }
        if (aView instanceof TextView && aText.equals(((TextView) aView).getText().toString())) {
            return aView;
        }
        if (aView instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) aView).getChildCount(); i++) {
                View found = findText(((ViewGroup) aView).getChildAt(i), aText);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs the main looper until the condition holds (background tasks post back to it). */
    public static void idleUntil(BooleanSupplier aCondition) throws InterruptedException {
        for (int i = 0; i < 200 && !aCondition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!aCondition.getAsBoolean()) {
            fail("timed out");
        }
    }

    /** The texts a view tree shows. */
    public static List<String> shownTexts(View aView) {
        List<String> texts = new ArrayList<String>();
        collectTexts(aView, texts);
        return texts;
    }

    private static void collectTexts(View aView, List<String> aTexts) {
        if (!aView.isShown()) {
            return;
        }
        if (aView instanceof TextView && ((TextView) aView).getText().length() > 0) {
            aTexts.add(((TextView) aView).getText().toString());
        }
        if (aView instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) aView).getChildCount(); i++) {
                collectTexts(((ViewGroup) aView).getChildAt(i), aTexts);
            }
        }
    }

    /** Destroys the activities a test started (null: not started), then resets as reset() does. */
    public static void reset(ActivityController<?>... aStarted) throws Exception {
        for (ActivityController<?> controller : aStarted) {
            if (controller != null) {
                controller.pause().stop().destroy();
            }
        }
        reset();
    }

    /** Resets the static state the jobs leave: DB connection, current category, cached prefs. */
    public static void reset() throws Exception {
        DatabaseBase.closeDatabase();
        MainActivity.mGroupID = 1;
        MainActivity.mSelectedGroupCardID = null;
        MainActivity.mSelectedFavoriteCardID = null;
        MainActivity.mSelectedIndexLetterPosition = 0;
        Field preferences = AppPreferenceManager.class.getDeclaredField("mPreferences");
        preferences.setAccessible(true);
        preferences.set(null, null);
    }
}
