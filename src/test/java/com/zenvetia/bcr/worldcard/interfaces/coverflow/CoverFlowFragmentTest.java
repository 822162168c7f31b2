/*
 * Tests the landscape main screen, where cards appear in a cover flow fragment tagged "cover_flow"
 * instead of the card pager, and CoverFlowViewerActivity, which a tapped card opens. Cards are
 * stored through AppTesting before MainActivity starts, so they are loaded on start. Taps are
 * synthetic touch events at the cover flow's centre, and the launched activity is read back from
 * the Robolectric shadow. Other tests press the phone, email and SMS buttons and recreate the
 * viewer, checking the numbers shown or the SMS target. tearDown resets through AppTesting.
 */
package com.zenvetia.bcr.worldcard.interfaces.coverflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zenvetia.bcr.worldcard.AppTesting;
import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.activities.CoverFlowViewerActivity;
import com.zenvetia.bcr.worldcard.activities.MainActivity;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.GroupManager;
import com.zenvetia.bcr.worldcard.managers.database.Card;
import com.zenvetia.bcr.worldcard.managers.database.Group;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;

import it.moondroid.coverflow.components.ui.containers.FeatureCoverFlow;

@RunWith(RobolectricTestRunner.class)
public class CoverFlowFragmentTest {
    private ActivityController<MainActivity> mController;

    @After
    public void tearDown() throws Exception {
        AppTesting.reset(mController);
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeMainScreenShowsTheCardsInTheCoverFlow() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppTesting.openStorage(app);
        AppTesting.addCard(app, "Alice", "Brown", null);
        AppTesting.addCard(app, "Bob", "Carter", null);

        mController = AppTesting.startMain();
        MainActivity activity = mController.get();

        // In landscape the card pager is hidden and the cover flow is shown instead.
        assertEquals(View.GONE, activity.findViewById(R.id.viewPager_MainCards).getVisibility());
        CoverFlowFragment fragment = (CoverFlowFragment) activity.getSupportFragmentManager().findFragmentByTag("cover_flow");
        assertNotNull(fragment);
        FeatureCoverFlow coverFlow = (FeatureCoverFlow) fragment.getView().findViewById(R.id.coverFlow);
        Set<String> names = new HashSet<String>();
        // Only entry items are collected, into a set, so the check is on distinct names.
        for (int i = 0; i < coverFlow.getAdapter().getCount(); i++) {
            Object item = coverFlow.getAdapter().getItem(i);
            if (item instanceof CoverFlowAdapter.EntryItem) {
                names.add(((CoverFlowAdapter.EntryItem) item).mPrimaryText);
            }
        }
        assertEquals(2, names.size());
        assertTrue(names.toString(), names.contains("Alice Brown") && names.contains("Bob Carter"));
        // Child views exist only once the cover flow has been laid out with its adapter.
        assertTrue(coverFlow.getChildCount() > 0);
        String shown = ((TextView) fragment.getView().findViewById(R.id.textView_Name)).getText().toString();
        // The name under the cover flow must belong to one of the two cards.
        assertTrue(shown, names.contains(shown));
    }

    @Test
    @Config(qualifiers = "land")
    public void tappedCardOfTheShownTabOpensInTheCoverFlowViewer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppTesting.openStorage(app);
        CardModel alice = AppTesting.addCard(app, "Alice", "Brown", null);
        // Bob is added with two more arguments, and he is the card the favourites tab shows below.
        CardModel bob = AppTesting.addCard(app, "Bob", "Carter", null, 100, 2);

        mController = AppTesting.startMain();
        MainActivity activity = mController.get();
        shadowOf(activity).clearNextStartedActivities(); // the start's licence check (Payment)
        // With both cards in the first tab, the centred card is Alice.
        assertEquals(alice.mID, tapCentredCard(activity).getStringExtra(CoverFlowViewerActivity.INTENT_ID_CARD_ID));

        // The favourites tab: its cards and title in the cover flow.
        activity.findViewById(R.id.imageView_TabFavorites).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        CoverFlowFragment fragment = (CoverFlowFragment) activity.getSupportFragmentManager().findFragmentByTag("cover_flow");
        // The favourites tab holds only Bob.
        assertEquals(1, fragment.mCoverFlow.getAdapter().getCount());
        GroupModel favourites = Group.queryGroup(2);
        // updateGroupName fills mNameExt on the queried group, which is compared with the title
        // the fragment shows.
        GroupManager.updateGroupName(activity, favourites);
        assertEquals(favourites.mNameExt, ((TextView) fragment.getView().findViewById(R.id.textView_GroupName)).getText().toString());
        assertEquals(bob.mID, tapCentredCard(activity).getStringExtra(CoverFlowViewerActivity.INTENT_ID_CARD_ID));
    }

    @Test
    @Config(qualifiers = "land")
    public void actionAfterPagingPhonesThenAskingForAMissingEmailDoesNotCrash() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppTesting.openStorage(app);
        // Two phones with different subtypes, so the right button has a second number to page to.
        addCardWithPhones(app, "Alice", "Brown", 601, "0211 555 0000", 603, "0911 222 333");

        mController = AppTesting.startMain();
        View root = ((CoverFlowFragment) mController.get().getSupportFragmentManager().findFragmentByTag("cover_flow")).getView();
        root.findViewById(R.id.frameLayout_PhoneButton).performClick();
        // After paging to the second phone, the email button is pressed on a card that has no
        // email, and then the action button.
        root.findViewById(R.id.frameLayout_RightButton).performClick();
        root.findViewById(R.id.frameLayout_EmailButton).performClick();
        root.findViewById(R.id.frameLayout_ActionButton).performClick();
        // Idling runs any posted work, so a crash there fails the test; there is no other
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theCoverFlowViewerKeepsItsCardWhenTurned() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppTesting.openStorage(app);
        CardModel alice = addCardWithPhones(app, "Alice", "Brown", 603, "0911 222 333");
        Intent intent = new Intent(app, CoverFlowViewerActivity.class).putExtra(CoverFlowViewerActivity.INTENT_ID_CARD_ID, alice.mID);
        ActivityController<CoverFlowViewerActivity> viewer = Robolectric.buildActivity(CoverFlowViewerActivity.class, intent).setup();

        // recreate tears the viewer down and builds it again, as a rotation would, and it must
        // still show the same card.
        viewer.recreate();
        viewer.get().findViewById(R.id.frameLayout_PhoneButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View root = viewer.get().getWindow().getDecorView();
        // The mobile number must be on screen after the phone button is pressed in the rebuilt
        // viewer.
        assertTrue(AppTesting.shownTexts(root).toString(), AppTesting.shownTexts(root).contains("0911 222 333"));
    }

    @Test
    public void smsGoesToTheTappedNumberOfTheSmsList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppTesting.openStorage(app);
        CardModel alice = addCardWithPhones(app, "Alice", "Brown", 607, "0211 555 0000", 603, "0911 222 333");
        Intent intent = new Intent(app, CoverFlowViewerActivity.class).putExtra(CoverFlowViewerActivity.INTENT_ID_CARD_ID, alice.mID);
        CoverFlowViewerActivity viewer = Robolectric.buildActivity(CoverFlowViewerActivity.class, intent).setup().get();
        View root = viewer.getWindow().getDecorView();

        // The SMS list leaves the work fax out: its first row is the mobile.
        viewer.findViewById(R.id.frameLayout_SMSButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // AppTesting.row finds the row that shows this number.
        AppTesting.row(root, "0911 222 333").performClick();

        // The SMS intent arrives as the EXTRA_INTENT of the started activity's intent.
        Intent sms = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The smsto URI carries the number exactly as stored, spaces included.
        assertEquals("smsto:0911 222 333", sms.getDataString());
    }

    /** A card with a name and phone numbers, each given as its subtype and value. */
    private static CardModel addCardWithPhones(Context aContext, String aFirstName, String aLastName, Object... aPhones) {
        CardModel card = AppTesting.addCard(aContext, aFirstName, aLastName, null);
        // The arguments come in pairs, subtype then value, so the index steps by 2; an odd count
        // runs past the end.
        for (int i = 0; i < aPhones.length; i += 2) {
            CardFieldModel phone = CardModelManager.createDefaultNormalizedField(1);
            // Each subtype must be an Integer or the cast throws.
            phone.mSubtype = (Integer) aPhones[i];
            phone.mValue = (String) aPhones[i + 1];
            card.mNormalizedFields.get(1).add(phone);
        }
        // The extra phones are only in memory until this update stores them.
        Card.updateCompletedCard(aContext, card);
        return card;
    }

    /** Taps the card in the middle of the cover flow: the activity it starts. */
    private static Intent tapCentredCard(MainActivity aActivity) {
        CoverFlowFragment fragment = (CoverFlowFragment) aActivity.getSupportFragmentManager().findFragmentByTag("cover_flow");
        FeatureCoverFlow coverFlow = fragment.mCoverFlow;
        // The tap lands in the middle of the cover flow, where the centred card sits.
        float x = coverFlow.getWidth() / 2f;
        float y = coverFlow.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        coverFlow.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        coverFlow.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The started activity is checked to be CoverFlowViewerActivity before its intent is
        // returned.
        Intent started = shadowOf(aActivity).getNextStartedActivity();
        assertEquals(CoverFlowViewerActivity.class.getName(), started.getComponent().getClassName());
        return started;
    }
}
