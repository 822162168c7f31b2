/*
 * Tests NearbyContactsActivity, which is started with a service-provider extra of 1 or 2 over
 * cards inserted into the database. Those cards carry either a cached position or an address the
 * geocoder can place. A location fix is fed through the shadow LocationManager. The tests then
 * wait on the RecyclerView's ContactInfoAdapter and check row order, distances and texts on the
 * map frame. Other tests cover the return codes when network or location is missing, loading that
 * finishes while the activity is stopped, and rotation. The last test geocodes through a server
 * whose URL is set as the GoogleMaps geocode system property. clickRow is public and static, so
 * other tests can tap a drawer row the same way.
 */
package com.zenvetia.nearbycontacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowConnectivityManager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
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
import com.zenvetia.device.GeocodingServerStandIn;
import com.zenvetia.mapmanager.GoogleMaps;

@RunWith(RobolectricTestRunner.class)
public class NearbyContactsActivityTest {
    private final Application mApp = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        // AppTesting.reset runs after every test, whatever state it left.
        AppTesting.reset();
    }

    /** The right drawer's row with the given text, clicked as the user taps it. */
    public static void clickRow(Activity aMain, String aText) {
        View list = aMain.findViewById(R.id.frameLayout_RightDrawer).findViewById(R.id.recyclerView_FieldList);
        // A RecyclerView creates no child rows until it is measured and laid out; 480×4000 px
        // leaves room for every drawer row to be bound.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        ArrayList<View> found = new ArrayList<View>();
        list.findViewsWithText(found, aText, View.FIND_VIEWS_WITH_TEXT);
        // Throws if no view shows the text, so a missing row fails the test here.
        View row = found.get(0);
        // Walks up to the row's container; a text outside any frameLayout_Container would fail
        // once the parents stop being views.
        while (row.getId() != R.id.frameLayout_Container) {
            row = (View) row.getParent();
        }
        row.performClick();
    }

    private int returnCode(Intent aIntent) {
        // setup runs onCreate through onResume, during which the activity must finish at once.
        Activity activity = Robolectric.buildActivity(NearbyContactsActivity.class, aIntent).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // The reason is carried in the result intent as BUNDLE_RETURN_CODE, and 0 is returned when
        // it is missing.
        return shadowOf(activity).getResultIntent().getIntExtra(NearbyContactsActivity.BUNDLE_RETURN_CODE, 0);
    }

    @Test
    public void withoutNetworkOrLocationItFinishesWithItsReturnCode() throws Exception {
        MainActivity main = AppTesting.startMain().get();
        clickRow(main, main.getString(R.string.Com_NearbyContacts));
        Intent intent = shadowOf(mApp).getNextStartedActivity();
        // Skips other started activities until the one for NearbyContactsActivity;
        // getNextStartedActivity returns null once none are left, which would throw here.
        while (!NearbyContactsActivity.class.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(mApp).getNextStartedActivity();
        }
        // The drawer row starts the screen with provider 1.
        assertEquals(1, intent.getIntExtra(NearbyContactsActivity.BUNDLE_NEARBY_CONTACTS_SERVICE_PROVIDER, 0));
        LocationManager location = (LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE);
        // Airplane mode gives -1.
        Settings.Global.putInt(mApp.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        assertEquals(-1, returnCode(intent));

        Settings.Global.putInt(mApp.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE));
        for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_ETHERNET}) {
            // With no network info for Wi-Fi, mobile or Ethernet, the result is -2.
            network.setNetworkInfo(type, null);
        }
        assertEquals(-2, returnCode(intent));

        // With no network and both location providers off, -3 is reported, not -2.
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        assertEquals(-3, returnCode(intent));

        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // With GPS enabled again and still no network, the code returns to -2.
        assertEquals(-2, returnCode(intent));
    }

    /** The nearby list's first row, clicked as the user taps it. */
    private static void clickFirstRow(RecyclerView aList) {
        aList.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        aList.layout(0, 0, 480, 800);
        aList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.frameLayout_Container).performClick();
        // Idles so the work posted by the click, such as opening the marker, runs before the
        // caller checks the map.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A card with an address in Taiwan. */
    private CardModel addCardWithAddress(String aName) {
        CardModel card = new CardModel();
        // Gives each card its own ID, so cards with the same name do not collide.
        card.mID = CardModelManager.createUniqueID(10);
        CardFieldModel name = CardModelManager.createDefaultNormalizedField(0);
        // Field type 0 holds the name in slot 1; field type 4 holds the address, for example
        // "Taipei Road 1" in slot 0, "Taipei" in slot 1 and "TW" in slot 5.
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
        // The insert must succeed, or every later lookup of this card would be meaningless.
        assertTrue(Card.insertCompletedCard(mApp, card, false, true, false));
        return card;
    }

    /** A card with an address in Taiwan whose map position the provider already cached. */
    private CardModel addCardAt(String aName, String aPosition, int aProvider) {
        CardModel card = addCardWithAddress(aName);
        // Stores the position as "latitude,longitude" under the given provider, so that provider's
        // pane needs no geocoding.
        assertTrue(Card.updateGPSOfCard(card.mID, aProvider, aPosition));
        return card;
    }

    /** A network fix at Taipei Main Station, as the device's LocationManager reports it. */
    private void simulateFix() {
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(25.0478);
        fix.setLongitude(121.5170);
        fix.setTime(System.currentTimeMillis());
        // The fix is reported with the current time, through the shadow LocationManager as the
        // device would report it.
        shadowOf((LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    @Test
    public void listIsSortedByDistanceFromTheFix() throws Exception {
        // The Baidu pane (provider 2) takes its fix from the device's LocationManager.
        AppTesting.grantPermissions();
        AppTesting.openStorage(mApp);
        CardModel kaohsiung = addCardAt("Kaohsiung", "22.63,120.30", 2);
        CardModel taipei = addCardAt("Taipei", "25.0340,121.5645", 2);
        CardModel taichung = addCardAt("Taichung", "24.15,120.67", 2);
        simulateFix();

        Intent intent = new Intent(mApp, NearbyContactsActivity.class)
                .putExtra(NearbyContactsActivity.BUNDLE_NEARBY_CONTACTS_SERVICE_PROVIDER, 2);
        NearbyContactsActivity activity = Robolectric.buildActivity(NearbyContactsActivity.class, intent).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.listView_ContactsInfo);
        // Waits until all three cards have been loaded into the adapter.
        AppTesting.idleUntil(() -> list.getAdapter().getItemCount() == 3);

        ContactInfoAdapter rows = (ContactInfoAdapter) list.getAdapter();
        assertEquals(taipei.mID, rows.getItem(0).mID);
        assertEquals(taichung.mID, rows.getItem(1).mID);
        assertEquals(kaohsiung.mID, rows.getItem(2).mID);
        // Distances are in kilometres. Taipei is 0.0138° north (about 1.53 km) and 0.0475° east
        // (about 4.79 km at this latitude) of the fix, and √(1.53² + 4.79²) ≈ 5.03. Rows are in
        // ascending order of distance.
        assertEquals(5.03, rows.getItem(0).mDistance, 0.01);
        assertEquals(131.67, rows.getItem(1).mDistance, 0.01);
        assertEquals(296.30, rows.getItem(2).mDistance, 0.01);
    }

    @Test
    public void contactsThatFinishLoadingAfterTheUserLeftAreShownWhenHeComesBack() throws Exception {
        AppTesting.grantPermissions();
        AppTesting.openStorage(mApp);
        CardModel taipei = addCardAt("Taipei", "25.0340,121.5645", 2);
        simulateFix();
        // The paused executor holds all AsyncTask work until runAll, so the load can be made to
        // finish at a chosen moment.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        Intent intent = new Intent(mApp, NearbyContactsActivity.class)
                .putExtra(NearbyContactsActivity.BUNDLE_NEARBY_CONTACTS_SERVICE_PROVIDER, 2);
        ActivityController<NearbyContactsActivity> controller = Robolectric.buildActivity(NearbyContactsActivity.class, intent).setup();

        // The user leaves while the contacts load; they finish after his screen's state was saved.
        controller.pause().saveInstanceState(new Bundle()).stop();
        // The load finishes only now, after the state was saved and the activity stopped.
        background.runAll();
        // Restores the default AsyncTask executor for the rest of the run, and the idle that
        // follows delivers the results posted to the main thread.
        ShadowPausedAsyncTask.reset();
        shadowOf(Looper.getMainLooper()).idle();

        // On returning, the activity must show the card loaded while it was stopped.
        controller.restart().resume();
        RecyclerView list = (RecyclerView) controller.get().findViewById(R.id.listView_ContactsInfo);
        AppTesting.idleUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(taipei.mID, ((ContactInfoAdapter) list.getAdapter()).getItem(0).mID);
    }

    @Test
    public void aContactOnTheFixsLatitudeGetsDirectionsFromItsInfoWindow() throws Exception {
        AppTesting.grantPermissions();
        AppTesting.openStorage(mApp);
        // The card lies on the fix's latitude of 25.0478, only further east.
        addCardAt("Xinyi", "25.0478,121.5645", 1);
        simulateFix();
        Intent intent = new Intent(mApp, NearbyContactsActivity.class)
                .putExtra(NearbyContactsActivity.BUNDLE_NEARBY_CONTACTS_SERVICE_PROVIDER, 1);
        NearbyContactsActivity activity = Robolectric.buildActivity(NearbyContactsActivity.class, intent).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.listView_ContactsInfo);
        AppTesting.idleUntil(() -> list.getAdapter().getItemCount() == 1);
        clickFirstRow(list);

        ArrayList<View> found = new ArrayList<View>();
        activity.findViewById(R.id.frameLayout_Map).findViewsWithText(found, "Xinyi", View.FIND_VIEWS_WITH_TEXT);
        View window = found.get(0);
        // Walks up from the name text to the first ancestor with a click listener, which is the
        // view tapped for directions.
        while (!window.hasOnClickListeners()) {
            window = (View) window.getParent();
        }
        window.performClick();
        // saddr is the fix (121.5170 prints as 121.517) and daddr is the card's stored position.
        assertEquals("http://maps.google.com/maps?saddr=25.0478,121.517&daddr=25.0478,121.5645",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void afterTurningTheScreenTheMapStillOpensACardsMarker() throws Exception {
        AppTesting.grantPermissions();
        AppTesting.openStorage(mApp);
        addCardAt("Xinyi", "25.0478,121.5645", 1);
        simulateFix();
        Intent intent = new Intent(mApp, NearbyContactsActivity.class)
                .putExtra(NearbyContactsActivity.BUNDLE_NEARBY_CONTACTS_SERVICE_PROVIDER, 1);
        ActivityController<NearbyContactsActivity> controller = Robolectric.buildActivity(NearbyContactsActivity.class, intent).setup();
        AppTesting.idleUntil(() -> ((RecyclerView) controller.get().findViewById(R.id.listView_ContactsInfo)).getAdapter().getItemCount() == 1);

        Configuration landscape = new Configuration(mApp.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // configurationChange applies the landscape orientation, and controller.get() afterwards
        // returns the activity current after the change.
        controller.configurationChange(landscape);
        NearbyContactsActivity activity = controller.get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.listView_ContactsInfo);
        // The adapter may not be set yet after the change, so it is checked for null before its
        // count.
        AppTesting.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        clickFirstRow(list);
        // After the change, tapping the row must still show the card's name on the map.
        assertTrue(AppTesting.shownTexts(activity.findViewById(R.id.frameLayout_Map)).contains("Xinyi"));
    }

    @Test
    public void googleMapShowsTheCardsTheDevicesGeocoderPlacesAsMarkers() throws Exception {
        // The device: its geocoder knows the card's address (Taipei 101), a network fix nearby.
        AppTesting.grantPermissions();
        AppTesting.openStorage(mApp);
        CardModel taipei = addCardWithAddress("Taipei");
        Address known = new Address(Locale.TAIWAN);
        known.setLatitude(25.0340);
        known.setLongitude(121.5645);
        Geocoder geocoder = new Geocoder(mApp);
        // The shadow geocoder answers with the card address's position, 25.0340 and 121.5645.
        shadowOf(geocoder).setFromLocation(Arrays.asList(known));
        GeocodingServerStandIn server = new GeocodingServerStandIn(geocoder);
        // The geocode URL is redirected to the server through a system property, so the property
        // must be cleared afterwards.
        System.setProperty(GoogleMaps.PROPERTY_GEOCODE_URL, server.getUrl() + "/maps/api/geocode/json");
        simulateFix();
        try {
            Intent intent = new Intent(mApp, NearbyContactsActivity.class)
                    .putExtra(NearbyContactsActivity.BUNDLE_NEARBY_CONTACTS_SERVICE_PROVIDER, 1);
            NearbyContactsActivity activity = Robolectric.buildActivity(NearbyContactsActivity.class, intent).setup().get();
            RecyclerView list = (RecyclerView) activity.findViewById(R.id.listView_ContactsInfo);
            AppTesting.idleUntil(() -> list.getAdapter().getItemCount() == 1);
            ContactInfoAdapter rows = (ContactInfoAdapter) list.getAdapter();
            assertEquals(taipei.mID, rows.getItem(0).mID);
            // The geocoded position equals the one cached in the sort test, so the distance is the
            // same 5.03 km.
            assertEquals(5.03, rows.getItem(0).mDistance, 0.01);

            // The card's row opens its marker's window on the map.
            clickFirstRow(list);
            assertTrue(AppTesting.shownTexts(activity.findViewById(R.id.frameLayout_Map)).contains("Taipei"));
        } finally {
            // Runs even when an assertion fails, so the URL property and the server do not carry
            // over into other tests.
            System.clearProperty(GoogleMaps.PROPERTY_GEOCODE_URL);
            server.stop();
        }
    }
}
