/*
 * Robolectric tests that launch MapActivity against a local backend and a registered billing
 * service, then drive it through its main flows: privacy and feature-intro gating, saved map
 * state, pins and weather cards, radar playback, settings, marker layers, location detection and
 * the premium offer. Each test launches through launch, which waits for the map, and asserts on
 * the map, views, started activities and captured log messages. stopHost tears down every launched
 * activity and the backend.
 */
package com.brivirel.weatherradar.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.*;
import android.app.*;
import android.content.*;
import android.location.*;
import android.os.*;
import android.view.*;
import android.widget.*;
import backend.*;
import com.android.vending.billing.*;
import com.brivirel.weatherradar.activity.featureintro.*;
import com.brivirel.weatherradar.activity.featureintro.data.*;
import com.brivirel.weatherradar.activity.privacy.*;
import com.brivirel.weatherradar.activity.tutorial.*;
import com.brivirel.weatherradar.event.*;
import com.brivirel.weatherradar.event.permission.*;
import com.brivirel.weatherradar.fragment.*;
import com.brivirel.weatherradar.fragment.weather.*;
import com.brivirel.weatherradar.layer.map.*;
import com.brivirel.weatherradar.layer.overlay.*;
import com.brivirel.weatherradar.settings.*;
import com.brivirel.weatherradar.view.*;
import com.brivirel.weatherradar.weather.data.*;
import com.flipboard.bottomsheet.BottomSheetLayout.State;
import com.google.android.gms.maps.*;
import com.google.android.gms.maps.model.*;
import com.weatherlive.radar.pro.android.R;
import host.*;
import java.time.*;
import java.util.*;
import org.greenrobot.eventbus.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import org.robolectric.fakes.*;
import timber.log.*;

/** MapActivity as the launcher runs it, with the backend and billing stand-ins; what is logged (and tracked) is recorded. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Camera targets and tap points; the tests expect Berlin and Miami place markers, and an alert
     * polygon near BERLIN, once the camera moves there.
     */
    static final LatLng BERLIN = new LatLng(52.52, 13.405), POTSDAM = new LatLng(52.39, 13.065), MIAMI = new LatLng(25.762, -80.192);
    final Application app = RuntimeEnvironment.getApplication();
    final Settings settings = new Settings(app);
    /**
     * Every Timber message, captured by the tree planted in startHost, so tests can assert on
     * logged and tracked events.
     */
    final List<String> logs = new ArrayList<>();
    /**
     * Every controller that launch created, so stopHost can end each activity, including repeated
     * launches within one test.
     */
    final List<ActivityController<MapActivity>> launched = new ArrayList<>();
    BackendServer server;
    ActivityController<MapActivity> controller;
    MapActivity activity;

    /**
     * Registers billing and starts the backend before any launch, then accepts privacy and marks
     * every feature intro as shown so that a plain launch lands on the map; tests that want those
     * screens reset these settings.
     */
    @Before
    public void startHost() throws Exception {
        Start.registerBilling(app, new BillingStandIn(Start.SKU));
        server = Start.startBackend(app);
        settings.setPrivacyAccepted(true);
        new FeatureIntroHelper(app).markShown(Arrays.asList(app.getResources().getStringArray(R.array.feature_intro_keys)));
        Timber.plant(new Timber.Tree() {
            @Override protected void log(int priority, String tag, String message, Throwable t) { logs.add(message); }
        });
    }

    @After
    public void stopHost() {
        // Pauses, stops and destroys each launched activity before the backend goes away.
        for (ActivityController<MapActivity> c : launched) c.pause().stop().destroy();
        server.stop();
        // Removes the planted tree so that trees do not pile up across tests.
        Timber.uprootAll();
    }

    MapActivity launch(Intent intent) throws InterruptedException {
        // setup runs the activity through create, start, resume and visible; the map arrives
        // asynchronously, hence the wait before settling.
        launched.add(controller = Robolectric.buildActivity(MapActivity.class, intent).setup());
        activity = controller.get();
        Start.idleUntil(() -> map() != null);
        Start.settle();
        return activity;
    }

    MapActivity launch() throws InterruptedException {
        return launch(new Intent(app, MapActivity.class));
    }

    GoogleMap map() {
        return activity.getGoogleMap();
    }

    WeatherFragment card() {
        return activity.getWeatherFragment();
    }

    void moveTo(LatLng point, float zoom) throws InterruptedException {
        // moveCamera moves instantly, and settle then lets the layers fetch and draw for the new
        // region.
        map().moveCamera(CameraUpdateFactory.newLatLngZoom(point, zoom));
        Start.settle();
    }

    String started() {
        String names = "";
        // Drains Robolectric's queue of started activities, so each call reports only the
        // activities started since the previous call.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) names += i.getComponent() + " ";
        return names;
    }

    /**
     * First marker with the given title, or null when no such marker is on the map.
     */
    Marker marker(String title) {
        for (Marker m : map().getMarkers()) if (title.equals(m.getTitle())) return m;
        return null;
    }

    String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    double latitude() {
        return map().getCameraPosition().target.latitude;
    }

    /**
     * Simulates a GPS fix at the given latitude and longitude 13.06, stamped with the current
     * time, then lets the app react.
     */
    void device(double latitude) throws InterruptedException {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(13.06);
        fix.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        Start.settle();
    }

    void permission(boolean granted) {
        // Each permission request is expected to go through PermissionActivity first.
        assertTrue(started().contains(PermissionActivity.class.getName()));
        if (granted) shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Request code 1 with result 0 or -1 delivers PERMISSION_GRANTED or PERMISSION_DENIED,
        // after any grant has already been recorded on the shadow application.
        Robolectric.buildActivity(PermissionActivity.class).create().get().onRequestPermissionsResult(1, null, new int[] {granted ? 0 : -1});
    }

    @Test
    public void aFreshInstallShowsPrivacyFirstAndAcceptOpensTheMap() throws Exception {
        settings.setPrivacyAccepted(false);
        // Without privacy accepted, MapActivity finishes during create and starts PrivacyActivity
        // instead.
        assertTrue(Robolectric.buildActivity(MapActivity.class).create().get().isFinishing());
        assertTrue(started().contains(PrivacyActivity.class.getName()));
        // Accepting must store the flag and start MapActivity; the next launch then stays open
        // without a second privacy screen.
        Robolectric.buildActivity(PrivacyActivity.class).setup().get().findViewById(R.id.accept).performClick();
        assertTrue(settings.isPrivacyAccepted());
        assertTrue(started().contains(MapActivity.class.getName()));
        assertFalse(launch().isFinishing());
        assertFalse(started().contains(PrivacyActivity.class.getName()));
    }

    @Test
    public void pendingFeatureIntrosShowOnce() throws Exception {
        // Clearing this preferences file makes every feature intro pending again.
        app.getSharedPreferences("feature_intro", 0).edit().clear().commit();
        launch();
        assertTrue(started().contains(FeatureIntroActivity.class.getName()));
        // Building the intro activity with the pending features is expected to mark them as shown,
        // so the second launch starts no intro.
        Robolectric.buildActivity(FeatureIntroActivity.class, FeatureIntroActivity.createIntent(app, new ArrayList<>(activity.featureIntroHelper.getPendingFeatures()))).setup();
        launch();
        assertFalse(started().contains(FeatureIntroActivity.class.getName()));
    }

    @Test
    public void theMainScreenShowsAndTheMapBecomesReadyWithTheSavedState() throws Exception {
        // 52.52, 13.405 at zoom 9 is BERLIN; launch must restore this position and the satellite
        // map type.
        settings.setCameraState(new CameraState(52.52, 13.405, 9f));
        settings.setMapType(MapType.SATELLITE);
        launch();
        assertEquals("Radar", text(activity.mToolbar, R.id.toolbarTitle));
        assertEquals(View.VISIBLE, activity.mLegendView.getVisibility());
        assertEquals(52.52, latitude(), 1e-6);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map().getMapType());
        moveTo(MIAMI, 8f);
        // Miami's marker appears only after moving there, since markers are fetched per visible
        // region.
        assertNotNull(marker("Miami"));
    }

    @Test
    public void aLongPressDropsAPinWhoseCardATapHidesAPinTapReopensAndBackCloses() throws Exception {
        launch();
        // A long press at POTSDAM drops a pin and loads its weather into the card asynchronously,
        // hence the wait.
        activity.onMapLongClick(POTSDAM);
        Start.idleUntil(() -> card().getLocation() != null);
        // Content type 1 is what a dropped pin shows, and its details are expected to mention
        // Rain.
        assertEquals(1, card().getContentType());
        assertTrue(text(card().getView(), R.id.details).contains("Rain"));
        // A plain map tap hides the weather sheet.
        activity.onMapClick(MIAMI);
        assertEquals(State.HIDDEN, card().getSheetState());
        // Pin markers carry their InAppLocation as the tag, and a tap on each one must be handled.
        for (Marker m : map().getMarkers()) if (m.getTag() instanceof InAppLocation) assertTrue(activity.onMarkerClick(m));
        activity.getWeatherSheetLayout().expandSheet();
        // Expanding the sheet records the detailed-weather tutorial step and logs its tracking
        // event.
        assertTrue(TutorialStep.DETAILED_WEATHER.isShown() && logs.toString().contains("Detailed Weather Card"));
        SettingsFragment.show(activity.getSupportFragmentManager(), 0);
        // Two back presses must close both the settings sheet and the weather sheet.
        activity.onBackPressed();
        activity.onBackPressed();
        assertFalse(activity.getSettingsSheetLayout().isSheetShowing() || activity.getWeatherSheetLayout().isSheetShowing());
    }

    @Test
    public void theRadarFramesPlayAndTheFirstOverlayShownIsTrackedOncePerSession() throws Exception {
        launch();
        List<TileOverlay> frames = map().getTileOverlays();
        // Radar shows six frame overlays, with the newest one, index 5, visible at rest.
        assertTrue(frames.size() == 6 && frames.get(5).isVisible());
        activity.mMediaBtn.performClick();
        // 600 ms of playback is expected to wrap around to frame 0 and hide frame 5.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(activity.mSeekBar.getProgress() == 0 && frames.get(0).isVisible() && !frames.get(5).isVisible());
        controller.pause();
        // Pausing the activity stops playback.
        assertFalse(activity.getMapOverlayController().isPlaying());
        controller.stop().start();
        // The overlay event is logged once at launch and once more after stop and start, which
        // begins a new session.
        assertEquals(2, Collections.frequency(logs, "Weather Overlay Displayed"));
    }

    @Test
    public void theMenuOpensTheSettingsWhoseChangesAreStoredAndApplied() throws Exception {
        launch();
        // The settings menu item must be handled; the three controls below then change the map
        // type, the overlay and the legend.
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings)));
        ((Spinner) activity.findViewById(R.id.mapType)).setSelection(MapType.TERRAIN.ordinal());
        ((Spinner) activity.findViewById(R.id.overlayType)).setSelection(2);
        ((CompoundButton) activity.findViewById(R.id.legendSwitch)).toggle();
        Start.settle();
        // Overlay index 2 shows Temperature, which uses three tile overlays instead of radar's
        // six.
        assertEquals(GoogleMap.MAP_TYPE_TERRAIN, map().getMapType());
        assertEquals("Temperature", text(activity.mToolbar, R.id.toolbarTitle));
        assertEquals(3, map().getTileOverlays().size());
        assertEquals(View.GONE, activity.mLegendView.getVisibility());
        settings.setOverlayType(OverlayType.RADAR);
        // Posting the event makes the activity reapply the stored RADAR overlay, which brings it
        // back to six frames.
        EventBus.getDefault().post(new OverlayTypeChangedEvent());
        Start.settle();
        assertEquals(6, map().getTileOverlays().size());
    }

    @Test
    public void alertsStormsLightningAndWeatherMarkersOfTheVisibleRegionShowAndOpenTheirCards() throws Exception {
        settings.setHurricaneTrackerEnabled(true);
        // The push_pk extra in the launch intent is logged as Push alert-7.
        launch(new Intent(app, MapActivity.class).putExtra("push_pk", "alert-7"));
        assertTrue(logs.contains("Push alert-7"));
        moveTo(BERLIN, 7f);
        // At BERLIN with zoom 7, exactly one alert polygon is drawn.
        assertEquals(1, map().getPolygons().size());
        // Lightning markers arrive through their own fetch, hence the wait.
        Start.idleUntil(() -> marker("Lightning") != null);
        activity.onMapClick(POTSDAM);
        // Tapping POTSDAM is expected to open content type 2.
        assertEquals(2, card().getContentType());
        activity.onMarkerClick(marker("Berlin"));
        // Tapping a place marker loads that place into the card.
        assertEquals("Berlin", card().getLocation().name);
        moveTo(MIAMI, 6f);
        // Over MIAMI the Berlin alert and the lightning markers are gone, since each layer redraws
        // for the visible region.
        assertTrue(map().getPolygons().isEmpty() && marker("Lightning") == null);
        activity.onMarkerClick(marker("Hurricane Ida"));
        // The hurricane marker, shown because the tracker was enabled before launch, opens content
        // type 3.
        assertEquals(3, card().getContentType());
    }

    @Test
    public void theDetectLocationButtonCyclesAsMapActivitySays() throws Exception {
        launch();
        activity.mDetectLocation.performClick();
        // Without permission, the first click starts PermissionActivity, and denying leaves
        // my-location off.
        permission(false);
        assertFalse(map().isMyLocationEnabled());
        device(52.40);
        activity.mDetectLocation.performClick();
        // Granting on the second click lets the next fix move the camera near 52.41, within 0.05.
        permission(true);
        device(52.41);
        assertEquals(52.41, latitude(), 0.05);
        // A third click is expected to make the camera follow fixes closely: 52.45 within 0.001.
        activity.mDetectLocation.performClick();
        device(52.45);
        assertEquals(52.45, latitude(), 1e-3);
        // A move event through TouchableWrapper must leave the button ENABLED.
        activity.mTouchableWrapper.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 9, 9, 0));
        assertEquals(DetectLocationActionButton.State.ENABLED, activity.mDetectLocation.getState());
    }

    @Test
    public void anUnpaidUserIsOfferedPremiumAndTheBuyButtonStartsAPurchaseThatLeavesItOff() throws Exception {
        launch();
        // Billing setup is asynchronous, and the offer needs it ready before it can show a price.
        Start.idleUntil(() -> activity.billing.isReady());
        EventBus.getDefault().postSticky(new GetPremiumEvent("Settings", "Map"));
        Start.settle();
        // The sticky premium request is expected to open the fragment tagged get_premium.
        View offer = activity.getSupportFragmentManager().findFragmentByTag("get_premium").getView();
        assertEquals("$1.99", text(offer, R.id.price));
        offer.findViewById(R.id.buy).performClick();
        // The purchase ends without completing, logged with code 1, so premium stays off.
        assertTrue(logs.contains("Purchase of premium_month not completed: 1"));
        assertFalse(activity.billing.isPremium());
        // A premium state event of true hides the banner container.
        EventBus.getDefault().postSticky(new PremiumStateEvent(true));
        assertEquals(View.GONE, activity.findViewById(R.id.bannerContainer).getVisibility());
    }
}
