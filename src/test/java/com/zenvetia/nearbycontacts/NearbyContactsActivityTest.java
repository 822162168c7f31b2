package com.zenvetia.nearbycontacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zenvetia.bcr.worldcard.AppTesting;
import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.activities.MainActivity;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.database.Card;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;

@RunWith(RobolectricTestRunner.class)
public class NearbyContactsActivityTest {
    private final Application mApp = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        AppTesting.reset();
    }

    /** The right drawer's row with the given text, clicked as the user taps it. */
    public static void clickRow(Activity aMain, String aText) {
        View list = aMain.findViewById(R.id.frameLayout_RightDrawer).findViewById(R.id.recyclerView_FieldList);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        ArrayList<View> found = new ArrayList<View>();
        list.findViewsWithText(found, aText, View.FIND_VIEWS_WITH_TEXT);
        View row = found.get(0);
        while (row.getId() != R.id.frameLayout_Container) {
            row = (View) row.getParent();
        }
        row.performClick();
    }

    private int returnCode(Intent aIntent) {
        Activity activity = Robolectric.buildActivity(NearbyContactsActivity.class, aIntent).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent().getIntExtra(NearbyContactsActivity.BUNDLE_RETURN_CODE, 0);
    }

    @Test
    public void withoutNetworkOrLocationItFinishesWithItsReturnCode() throws Exception {
        MainActivity main = AppTesting.startMain().get();
        clickRow(main, main.getString(R.string.Com_NearbyContacts));
        Intent intent = shadowOf(mApp).getNextStartedActivity();
        while (!NearbyContactsActivity.class.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(mApp).getNextStartedActivity();
        }
        assertEquals(1, intent.getIntExtra(NearbyContactsActivity.BUNDLE_NEARBY_CONTACTS_SERVICE_PROVIDER, 0));
        LocationManager location = (LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE);
        Settings.Global.putInt(mApp.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        assertEquals(-1, returnCode(intent));

        Settings.Global.putInt(mApp.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE));
        for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_ETHERNET}) {
            network.setNetworkInfo(type, null);
        }
        assertEquals(-2, returnCode(intent));

        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        assertEquals(-3, returnCode(intent));

        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        assertEquals(-2, returnCode(intent));
    }

    /** A card with an address in Taiwan whose map position the provider already cached. */
    private CardModel addCardAt(String aName, String aPosition, int aProvider) {
        CardModel card = new CardModel();
        card.mID = CardModelManager.createUniqueID(10);
        CardFieldModel name = CardModelManager.createDefaultNormalizedField(0);
        name.mData[1] = aName;
        card.mNormalizedFields.get(0).add(name);
        CardFieldModel address = CardModelManager.createDefaultNormalizedField(4);
        address.mData[0] = aName + " Road 1";
        address.mData[1] = aName;
        address.mData[5] = "TW";
        card.mNormalizedFields.get(4).add(address);
        GroupModel group = new GroupModel();
        group.mID = 100;
        card.mGroups.add(group);
        assertTrue(Card.insertCompletedCard(mApp, card, false, true, false));
        assertTrue(Card.updateGPSOfCard(card.mID, aProvider, aPosition));
        return card;
    }

    @Test
    public void listIsSortedByDistanceFromTheFix() throws Exception {
        // The Google pane takes its fix from Play services' fused location, which the host lacks;
        // the Baidu pane (provider 2) takes it from the device's LocationManager.
        AppTesting.grantPermissions();
        AppTesting.openStorage(mApp);
        CardModel kaohsiung = addCardAt("Kaohsiung", "22.63,120.30", 2);
        CardModel taipei = addCardAt("Taipei", "25.0340,121.5645", 2);
        CardModel taichung = addCardAt("Taichung", "24.15,120.67", 2);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(25.0478);
        fix.setLongitude(121.5170);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(fix);

        Intent intent = new Intent(mApp, NearbyContactsActivity.class)
                .putExtra(NearbyContactsActivity.BUNDLE_NEARBY_CONTACTS_SERVICE_PROVIDER, 2);
        NearbyContactsActivity activity = Robolectric.buildActivity(NearbyContactsActivity.class, intent).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.listView_ContactsInfo);
        AppTesting.idleUntil(() -> list.getAdapter().getItemCount() == 3);

        ContactInfoAdapter rows = (ContactInfoAdapter) list.getAdapter();
        assertEquals(taipei.mID, rows.getItem(0).mID);
        assertEquals(taichung.mID, rows.getItem(1).mID);
        assertEquals(kaohsiung.mID, rows.getItem(2).mID);
        assertEquals(5.03, rows.getItem(0).mDistance, 0.01);
        assertEquals(131.67, rows.getItem(1).mDistance, 0.01);
        assertEquals(296.30, rows.getItem(2).mDistance, 0.01);
    }
}
