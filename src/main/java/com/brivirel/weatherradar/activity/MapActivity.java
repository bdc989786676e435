/*
 * Runs the main radar map screen: it connects the Google map, its overlay layers and two bottom
 * sheets, and drives location tracking and intent-driven navigation over them. onCreate binds
 * views, builds the pin layer and requests the map asynchronously, and onMapReady then builds the
 * radar, alert and storm layers and registers the map listeners, so code that reaches those layers
 * must cope with them being null before the map arrives. Device fixes flow through the
 * LocationSource callback into the pin layer and camera, gated by the detect-location button state
 * and the locationAttempts counter. Lifecycle methods start and stop layers, refreshers and the
 * EventBus registration in matching pairs, and sticky EventBus events are replayed on resume and
 * removed once handled.
 */
package com.brivirel.weatherradar.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.work.WorkManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.brivirel.ads.OptimizerConsentManager;
import com.brivirel.android.event.manual.ManualEvent;
import com.brivirel.android.sessiontracker.SessionTracker;
import com.brivirel.weatherradar.activity.featureintro.FeatureIntroActivity;
import com.brivirel.weatherradar.activity.featureintro.data.FeatureIntroHelper;
import com.brivirel.weatherradar.activity.privacy.PrivacyActivity;
import com.brivirel.weatherradar.activity.promo.PromoActivity;
import com.brivirel.weatherradar.activity.tutorial.TutorialHelper;
import com.brivirel.weatherradar.activity.tutorial.TutorialStep;
import com.brivirel.weatherradar.analytics.Analytics;
import com.brivirel.weatherradar.analytics.CrashReporter;
import com.brivirel.weatherradar.analytics.card.CardTracker;
import com.brivirel.weatherradar.analytics.events.screen.ScreenEvent;
import com.brivirel.weatherradar.app.AppLifecycle;
import com.brivirel.weatherradar.app.PromoManager;
import com.brivirel.weatherradar.config.AppConfig;
import com.brivirel.weatherradar.config.remote.RemoteConfig;
import com.brivirel.weatherradar.event.BillingEvent;
import com.brivirel.weatherradar.event.BillingReadyEvent;
import com.brivirel.weatherradar.event.GetPremiumEvent;
import com.brivirel.weatherradar.event.LocationDisabledEvent;
import com.brivirel.weatherradar.event.LocationRequestEvent;
import com.brivirel.weatherradar.event.OverlayTypeChangedEvent;
import com.brivirel.weatherradar.event.PremiumStateEvent;
import com.brivirel.weatherradar.event.PromoEvent;
import com.brivirel.weatherradar.event.permission.PermissionRequest;
import com.brivirel.weatherradar.fragment.FragmentResultEvent;
import com.brivirel.weatherradar.fragment.SettingsFragment;
import com.brivirel.weatherradar.fragment.dialog.DialogBackHandler;
import com.brivirel.weatherradar.fragment.getpremium.GetPremiumFragment;
import com.brivirel.weatherradar.fragment.weather.WeatherFragment;
import com.brivirel.weatherradar.layer.LegendView;
import com.brivirel.weatherradar.layer.MapZoom;
import com.brivirel.weatherradar.layer.map.CameraState;
import com.brivirel.weatherradar.layer.map.MapType;
import com.brivirel.weatherradar.layer.overlay.AlertLayer;
import com.brivirel.weatherradar.layer.overlay.OverlayType;
import com.brivirel.weatherradar.layer.overlay.RadarLayer;
import com.brivirel.weatherradar.layer.overlay.event.OverlayDisplayedEvent;
import com.brivirel.weatherradar.layer.overlay.player.OverlayPlayer;
import com.brivirel.weatherradar.layer.pin.PinLayer;
import com.brivirel.weatherradar.layer.pin.PinOverlayLayer;
import com.brivirel.weatherradar.layer.pin.PinSelection;
import com.brivirel.weatherradar.layer.storm.StormLayer;
import com.brivirel.weatherradar.lightnings.LightningLayer;
import com.brivirel.weatherradar.location.LocationService;
import com.brivirel.weatherradar.location.LocationStatusListener;
import com.brivirel.weatherradar.location.WidgetUpdater;
import com.brivirel.weatherradar.preferences.location.LocationPreferences;
import com.brivirel.weatherradar.promo.PromoTracker;
import com.brivirel.weatherradar.settings.SettingsChanges;
import com.brivirel.weatherradar.sheet.SettingsSheetLayout;
import com.brivirel.weatherradar.sheet.WeatherSheetLayout;
import com.brivirel.weatherradar.util.GeoUtils;
import com.brivirel.weatherradar.view.DebugOverlay;
import com.brivirel.weatherradar.view.DetectLocationActionButton;
import com.brivirel.weatherradar.view.MapSeekBar;
import com.brivirel.weatherradar.view.MapTitleTextView;
import com.brivirel.weatherradar.view.TouchableWrapper;
import com.brivirel.weatherradar.weather.WeatherRepository;
import com.brivirel.weatherradar.weather.data.InAppLocation;
import com.brivirel.weatherradar.weather.data.LocationInfo;
import com.brivirel.weatherradar.weather.data.LocationWeather;
import com.brivirel.weatherradar.weather.data.SavedLocations;
import com.brivirel.weatherradar.weather.refresh.DataRefresher;
import com.brivirel.weatherradar.weather.updater.WeatherUpdater;
import com.brivirel.weatherradar.weatherlayer.WeatherLayerController;
import com.brivirel.weatherradar.weatherlayer.alerts.AlertSettings;
import com.brivirel.weatherradar.weatherlayer.alerts.AlertStore;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.weatherlive.radar.pro.android.R;

import io.nlopez.smartlocation.OnLocationUpdatedListener;

import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Named;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

public class MapActivity extends BaseActivity implements GoogleMap.OnCameraIdleListener, GoogleMap.OnMapClickListener, GoogleMap.OnMapLongClickListener, GoogleMap.OnMarkerClickListener,
    OnMapReadyCallback {

    @BindView(R.id.appBar) AppBarLayout mAppBar;
    @BindView(R.id.rootContainer) RelativeLayout mRootContainer;
    @BindView(R.id.mapContainer) RelativeLayout mMapContainer;
    @BindView(R.id.weatherSheetLayout) WeatherSheetLayout mWeatherSheetLayout;
    @BindView(R.id.settingsSheetLayout) SettingsSheetLayout mSettingsSheetLayout;
    @BindView(R.id.legend) LegendView mLegendView;
    @BindView(R.id.toolbar) Toolbar mToolbar;
    @BindView(R.id.toolbarTitle) MapTitleTextView mToolbarTitle;
    @BindView(R.id.detectLocation) DetectLocationActionButton mDetectLocation;
    @BindView(R.id.touchableWrapper) TouchableWrapper mTouchableWrapper;
    @BindView(R.id.bannerContainer) ViewGroup mBannerContainer;
    @BindView(R.id.mediaBtn) ImageButton mMediaBtn;
    @BindView(R.id.seekbar) MapSeekBar mSeekBar;
    @BindView(R.id.debugTxt) TextView mDebugTextView;

    //vars
    GoogleMap googleMap;
    /**
     * Nulled in onDestroy; onCreateOptionsMenu checks for null, but onOptionsItemSelected and
     * onKeyUp call it directly.
     */
    @Inject MenuHandler menuHandler;
    @Inject MapController mapController;
    @Inject MapLayerManager mapLayerManager;
    @Inject ViewTransformers viewTransformers;
    @Inject AppLifecycle appLifecycle;
    @Inject LocationPreferences locationPreferences;
    @Inject dagger.Lazy<SavedLocations> weatherLocations;
    @Inject dagger.Lazy<SettingsChanges> settingsObservable;
    @Inject WeatherRepository weatherRepository;
    @Inject WeatherUpdater weatherUpdater;
    @Inject RemoteConfig remoteConfig;
    @Inject PromoManager promoManager;
    @Inject WidgetUpdater widgetUpdater;
    @Inject @Named("location") DataRefresher locationDataRefresher;
    @Inject @Named("card") DataRefresher cardDataRefresher;
    @Inject @Named("alert") DataRefresher alertDataRefresher;
    @Inject WeatherLayerController weatherLayerController;
    @Inject AlertSettings alertSettings;
    @Inject AlertStore alertStore;
    @Inject LightningLayer lightningLayer;
    @Inject LightningSync lightningSync;
    @Inject TutorialHelper tutorialHelper;
    /**
     * Named mapOverlayController here but typed as the overlay player; it receives the media
     * button and seek bar in onCreate and the radar layer in onMapReady.
     */
    @Inject OverlayPlayer mapOverlayController;
    @Inject CardTracker cardTracker;
    @Inject PromoTracker promoTracker;
    @Inject FeatureIntroHelper featureIntroHelper;
    @Inject OptimizerConsentManager consentManager;
    /**
     * Looked up from the fragment manager in onCreate and shared with the pin, alert, storm,
     * weather and lightning layers, which all report into the same weather card.
     */
    WeatherFragment weatherFragment;
    /**
     * Injected and passed to the PinLayer constructor in onCreate; onMapReady later assigns a new
     * instance to this field.
     */
    @Inject PinOverlayLayer overlayLayer;

    @Inject LocationService locationService;
    @Inject dagger.Lazy<io.nlopez.smartlocation.SmartLocation.LocationControl> smartLocationProvider;

    /**
     * Built in onCreate rather than onMapReady because handleIntentExtras can reach it before the
     * map is ready; it only gets the map in onMapReady.
     */
    private PinLayer pinLayer;
    /**
     * Null until onMapReady, so onResume, onPause, onDestroy, onMapClick and the settings result
     * handler all check it first.
     */
    private AlertLayer alertLayer;
    /**
     * Exists only while the hurricane tracker setting is on and the map is ready; updateStormLayer
     * creates and destroys it.
     */
    private StormLayer stormLayer;

    /**
     * Counts location fixes seen in the ENABLED state; only the fix that brings it to 1 centers
     * the map, so callers set it to 0 to allow centering and to 2 to suppress it.
     */
    private int locationAttempts = 0;
    private boolean locationPaused = false;
    /**
     * Set after the last-known fix is replayed in activate(); lets the first live fix be ignored
     * for centering when it lies outside the pin layer bounds, and cleared after every delivered
     * fix.
     */
    private boolean skipNextLocation = false;
    /**
     * Holds the startup pin subscription from startLocationMonitoring; non-null means it is
     * running, so it is disposed and nulled before a restart and on stop.
     */
    private io.reactivex.disposables.Disposable startSubscription;
    /**
     * Lives for the whole activity instance and is disposed in onDestroy.
     */
    private io.reactivex.disposables.Disposable sessionSubscription;
    private boolean featureIntroShown;
    /**
     * Set by the first OverlayDisplayedEvent; the session subscription reads it to decide whether
     * a new session also reports the overlay event.
     */
    private boolean overlayDisplayed;

    private LocationStatusListener locationStatusListener = new LocationStatusListener() {};

    public AppBarLayout getAppBar() {
        return mAppBar;
    }

    public AppLifecycle getAppLifecycle() {
        return appLifecycle;
    }

    public MapController getMapController() {
        return mapController;
    }

    public OverlayPlayer getMapOverlayController() {
        return mapOverlayController;
    }

    /**
     * Null before onMapReady and after onDestroy, so callers must check it.
     */
    public GoogleMap getGoogleMap() {
        return googleMap;
    }

    public LocationService getLocationService() {
        return locationService;
    }

    public MapLayerManager getMapLayerManager() {
        return mapLayerManager;
    }


    public WeatherLayerController getWeatherLayerController() {
        return weatherLayerController;
    }

    public WeatherSheetLayout getWeatherSheetLayout() {
        return mWeatherSheetLayout;
    }

    public SettingsSheetLayout getSettingsSheetLayout() {
        return mSettingsSheetLayout;
    }

    public Toolbar getToolbar() {
        return mToolbar;
    }

    public RelativeLayout getMapContainer() {
        return mMapContainer;
    }

    public WeatherFragment getWeatherFragment() {
        return weatherFragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //не используем ориентацию LANDSCAPE, пока не получим свободную ориентацию
        if (!AppConfig.getInstance().isOrientationUnlocked()) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_map);
        // Must run before any m-prefixed view field is touched below.
        ButterKnife.bind(this);

        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setHomeButtonEnabled(false);

        // The same listener instance is removed in onDestroy, so viewTransformers must return one
        // stable object each call.
        mAppBar.addOnLayoutChangeListener(viewTransformers.appBarLayoutListener());

        mapOverlayController.setup(mMediaBtn, mSeekBar);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // onMapReady is called back later; everything that needs the map waits for it.
        mapFragment.getMapAsync(this);

        // Runs before the map exists, so it only updates the title and legend; radarLayer is still
        // null here.
        applyOverlayType();

        //определяет первый отображенный слой сессии
        sessionSubscription = SessionTracker.getInstance()
                .sessionEvents()
                .filter(sessionEvent -> sessionEvent == 101 && overlayDisplayed)
                .subscribe(sessionEvent -> {
                    Analytics.track(new ManualEvent("Weather Overlay Displayed"));
                });

        mTouchableWrapper.setup(mDetectLocation);
        mSettingsSheetLayout.setViewTransformer(viewTransformers.settingsSheetTransformer());

        mWeatherSheetLayout.setPeekOnDismiss(true);
        mWeatherSheetLayout.setShouldDimContentView(false);
        mWeatherSheetLayout.setInterceptContentTouch(false);
        // The weather sheet peeks at the pdl_total_height dimension instead of hiding fully,
        // because setPeekOnDismiss(true) makes dismissals return to this peek height.
        mWeatherSheetLayout.setPeekSheetTranslation(getResources().getDimensionPixelSize(R.dimen.pdl_total_height));
        mWeatherSheetLayout.setViewTransformer(viewTransformers.weatherSheetTransformer());

        weatherFragment = (WeatherFragment) getSupportFragmentManager().findFragmentById(R.id.weatherFragment);
        // Only the EXPANDED state triggers tracking, via onSheetStateChanged.
        mWeatherSheetLayout.addOnSheetStateChangeListener(weatherState -> onSheetStateChanged(weatherState));
        mWeatherSheetLayout.addSheetListener(mapLayerManager);

        // Built before mapController.init and onNewIntent, which may reach pinLayer through
        // handleIntentExtras.
        pinLayer = new PinLayer(overlayLayer, mapLayerManager, weatherFragment, weatherRepository,
                locationDataRefresher, alertStore, weatherUpdater, cardTracker);

        DebugOverlay.attach(mDebugTextView);
        // Paired with appLifecycle.unregister in onDestroy.
        appLifecycle.register(this);

        mapController.init();

        //показать дисклеймер
        if (!settings.isPrivacyAccepted()) {
            // When the privacy screen is shown, this activity finishes and defers the feature
            // intro, so nothing after this point runs for this instance.
            if (PrivacyActivity.showIfNeeded(this)) {
                featureIntroHelper.setDeferred(true);
                finish();
                return;
            }
        }

        // Pending feature intros win over the first-launch promo; the promo flag is only cleared
        // when there are no pending features.
        ArrayList<String> pendingList = featureIntroHelper.getPendingFeatures();
        if (!pendingList.isEmpty()) {
            featureIntroShown = true;
            startActivity(FeatureIntroActivity.createIntent(this, pendingList));
        } else if (isFirstLaunch() && promoManager.shouldShow()) {
            promoManager.setShouldShow(false);
        }

        // Sends the launch intent through the same path as later intents, so deep-link extras are
        // handled or kept for onStart and onMapReady to retry.
        onNewIntent(getIntent());
    }

    /**
     * Reacts only to the sheet reaching EXPANDED: marks the detailed-weather tutorial step as
     * shown and tracks the card by the fragment's content type, where type 1 is counted only if
     * the location already has weather, type 2 logs the polygon alert screen and type 3 the
     * hurricane screen.
     */
    private void onSheetStateChanged(com.flipboard.bottomsheet.BottomSheetLayout.State state) {
        switch (state) {
            case EXPANDED:
                TutorialStep.DETAILED_WEATHER.markShown();

                switch (weatherFragment.getContentType()) {
                    case 1:
                        if (LocationWeather.hasWeather(weatherFragment.getLocation())) {
                            cardTracker.trackCardShown();
                        }
                        break;
                    case 2:
                        Analytics.track(new ScreenEvent("Polygon Alert View"));
                        break;
                    case 3:
                        Analytics.track(new ScreenEvent("Hurricane View"));
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    public boolean isFeatureIntroShown() {
        return featureIntroShown;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // A handled menu from the handler short-circuits the default menu creation; after
        // onDestroy nulls the handler, only the default is used.
        return (menuHandler != null && menuHandler.onCreateOptionsMenu(menu))
                || super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (menuHandler.onOptionsItemSelected(item)) return true;
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (menuHandler.onKeyUp(keyCode, event)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        setIntent(intent);
        // A CLEAR_TOP relaunch drops the restored state and resets the location service, so
        // onStart treats it as a fresh start and may begin location monitoring again.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            restoredState = null;
            locationService.reset();
        }

        // Location preferences see the intent first; the filter lets only an unhandled result
        // through, and extras are then handled on the main thread, with the base class getting the
        // intent only if no extra matched.
        locationPreferences.processIntent(intent)
                .filter(handled -> !handled)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(aBoolean -> {
                    if (!handleIntentExtras(intent)) {
                        super.onNewIntent(intent);
                    }
                });

    }

    /**
     * @param intent received intent
     * @return true, if extras were handled
     */
    protected boolean handleIntentExtras(final Intent intent) {
        // Returns false either when there is nothing to handle or when handling has to wait;
        // onStart and onMapReady both call this again with getIntent(), so deferred extras are not
        // lost.
        if (intent == null || intent.getExtras() == null) return false;

        // With location permission granted the map is needed for location follow-up, so the extras
        // wait for onMapReady; without permission they can be handled before the map exists.
        if (!started || (locationService.isPermissionGranted(this) && googleMap == null)) {
            //handled later, once the activity is started and the map is ready
            return false;
        }

        //пришло уведомление
        String pk;
        // The push key is tracked whenever present, even if no view extra matches and the method
        // returns false.
        if (!TextUtils.isEmpty(pk = intent.getStringExtra("push_pk"))) {
            Analytics.trackPush(pk);
        }

        // Only the first matching extra among in_app_location, alert_view, storm_view and
        // lightning_view is acted on.
        boolean handled = false;
        if (intent.hasExtra("in_app_location")) {
            handled = true;
            cardTracker.setSource(intent.getStringExtra("Detailed Weather Card Source"));
            mSettingsSheetLayout.dismissSheet();
            // In current-location mode the chosen location is ignored and the device fix is used
            // instead, with centering allowed.
            if (settings.isCurrentLocationMode()) {
                ensureLocation(true);
            } else {
                //в списке мест было выбрано место
                InAppLocation location = intent.getParcelableExtra("in_app_location");
                pinLayer.showLocation(location, false);
            }
        } else if (intent.hasExtra("alert_view")) {
            handled = true;
            cardTracker.setSource(intent.getStringExtra("Detailed Weather Card Source"));
            mSettingsSheetLayout.dismissSheet();
            LocationInfo info = intent.getParcelableExtra("location_info");
            // The alert card is shown first; in current-location mode tracking is then turned on
            // with ensureLocation(false), which keeps the first fix from moving the camera away
            // from the alert.
            pinLayer.showLocationInfo(info, true);
            if (settings.isCurrentLocationMode()) {
                ensureLocation(false);
            }
        } else if (intent.hasExtra("storm_view")) {
            handled = true;
            mSettingsSheetLayout.dismissSheet();
            LatLng location = intent.getParcelableExtra("location");
            // The camera moves only after the weather sheet has finished dismissing, via the
            // callback.
            mWeatherSheetLayout.dismissSheet(() -> animateToLocation(location));
            // The camera still moves to the storm location, but the snackbar offers the settings
            // section because the layer will not be drawn while the tracker is off.
            if (!settings.isHurricaneTrackerEnabled()) {
                Snackbar snackbar = Snackbar.make(ButterKnife.findById(this, android.R.id.content), getString(R.string.hurricane_tracker_off), Snackbar.LENGTH_LONG);
                snackbar.setAction(getString(R.string.adjust), this::openSettingsSection);
                snackbar.show();
            }
        } else if (intent.hasExtra("lightning_view")) {
            handled = true;

            String cancelId;
            // When the intent carries a worker id, that WorkManager job is cancelled before the
            // map moves.
            if(!TextUtils.isEmpty(cancelId = intent.getStringExtra("cancelWorkerId"))) {
                WorkManager.getInstance().cancelWorkById(UUID.fromString(cancelId));
            }

            mSettingsSheetLayout.dismissSheet();
            LatLng center = intent.getParcelableExtra("location");
            LatLng sw = intent.getParcelableExtra("ligntingLocation");
            // The bounds are built from the center and the lightning point read from the extras,
            // and the camera is fitted to them once the weather sheet has closed.
            LatLngBounds b = GeoUtils.boundsOf(center, sw);

            mWeatherSheetLayout.dismissSheet(() -> moveToBounds(b));

            if (!settings.isLightningTrackerEnabled()) {
                Snackbar snackbar = Snackbar.make(
                        ButterKnife.findById(this, android.R.id.content),
                        getString(R.string.lightning_tracker_off), Snackbar.LENGTH_LONG);
                snackbar.setAction(getString(R.string.adjust), this::openSettingsPage);
                snackbar.show();
            }
        }

        if (handled) {
            // Clearing the extras makes later calls with the same intent return false, so a view
            // request is not replayed on the next onStart or onMapReady.
            intent.replaceExtras((Bundle) null);
        }

        return handled;
    }

    private void animateToLocation(LatLng location) {
        // Uses the default zoom from MapZoom rather than keeping the current one.
        mapLayerManager.showLocation(location, MapZoom.defaultZoom());
    }

    private void openSettingsSection(View view) {
        // Section 1 is used for the hurricane snackbar action and page 3 for the lightning one.
        SettingsFragment.show(getSupportFragmentManager(), 1);
    }

    private void moveToBounds(LatLngBounds b) {
        mapLayerManager.showBounds(b);
    }

    private void openSettingsPage(View view) {
        SettingsFragment.show(getSupportFragmentManager(), 3);
    }

    /**
     * googleMap is set before the layers are built, and the listener registrations below come
     * after them, because onCameraIdle() and the click handlers use the layers.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        // Resets the wrapper padding once the map is ready.
        mTouchableWrapper.setPadding(0, 0, 0, 0);
        googleMap = map;
        googleMap.setOnCameraIdleListener(this);

        //setup location button
        googleMap.setLocationSource(locationCallback);
        mapLayerManager.setMap(map);

        //setup initial map state
        CameraState savedState = settings.getCameraState();
        // Restores the camera saved in onPause; with no saved state the map keeps its default
        // camera.
        if (savedState != null) {
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(savedState.latitude, savedState.longitude), savedState.zoom));
        }

        UiSettings uiSettings = googleMap.getUiSettings();
        // The built-in location button is turned off because the custom detect-location button
        // drives location instead.
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setCompassEnabled(false);
        uiSettings.setMapToolbarEnabled(false);
        uiSettings.setTiltGesturesEnabled(false);
        uiSettings.setRotateGesturesEnabled(false);

        applyMapType();

        overlayLayer = new PinOverlayLayer();

        pinLayer.setMap(googleMap);
        // The overlay player needs the radar layer before it can play, and the player was already
        // bound to its controls in onCreate.
        radarLayer = new RadarLayer(googleMap, mapOverlayController, appLifecycle);
        mapOverlayController.setLayer(radarLayer);
        alertLayer = new AlertLayer(googleMap, weatherFragment, mapLayerManager, alertDataRefresher);
        // Creates the storm layer now only if the hurricane tracker is enabled, since it needs the
        // map.
        updateStormLayer();

        googleMap.setOnMapLongClickListener(this);
        googleMap.setOnMapClickListener(this);
        googleMap.setOnMarkerClickListener(this);

        // When the map arrives after onResume, the alert layer missed its resume there because it
        // was null, and the startup location logic in onStart was skipped because googleMap was
        // null, so both are done here.
        if (resumed) {
            alertLayer.resume();
            if (!handleIntentExtras(getIntent()) && !isLocationMoved()) {
                cancelStartSubscription();
                startLocationMonitoring();
            }
        }

        weatherLayerController.init(map, pinLayer, weatherFragment, mapLayerManager);
        lightningLayer.init(map, weatherFragment);
    }

    /**
     * Also triggers location as a side effect: in current-location mode with both a saved and a
     * last-known fix, it calls ensureLocation with the result. For example, a remote
     * main_screen_update_dist of 500 and a distance of 620 m gives moved true, so the map
     * recenters on the device.
     */
    private boolean isLocationMoved() {
        if (!settings.isCurrentLocationMode()) return false;

        LatLng savedLocation = settings.getLastLocation();
        if (savedLocation == null) return false;

        Location lastLocation = smartLocationProvider.get().getLastLocation();
        if (lastLocation == null) return false;

        // distanceBetween writes the distance in metres into result[0]; the other slots receive
        // bearings.
        float[] result = new float[3];
        Location.distanceBetween(savedLocation.latitude, savedLocation.longitude,
                lastLocation.getLatitude(), lastLocation.getLongitude(), result);
        int updateDist = remoteConfig.getInt("main_screen_update_dist");

        boolean moved = result[0] >= updateDist;
        ensureLocation(moved);
        return moved;
    }

    @Override
    public void onCameraIdle() {
        // Also called from onResume and onConfigurationChanged, which can run before the map is
        // ready.
        if (googleMap == null) return;
        CameraPosition position = googleMap.getCameraPosition();
        updateDetectButtonState();
        radarLayer.onCameraChanged(position);
        alertLayer.onCameraChanged(position);
        weatherLayerController.onCameraChanged();
        lightningLayer.onCameraChanged();
        // The storm layer exists only while the hurricane tracker is enabled.
        if (stormLayer != null) stormLayer.onCameraChanged();
    }

    /**
     * Only moves the button back to AVAILABLE: when the user's pin leaves the visible region, the
     * next tap restarts detection and recenters. It does nothing when the button is already
     * AVAILABLE or no user location is known.
     */
    private void updateDetectButtonState() {
        if (googleMap == null) return;
        if (mDetectLocation.getState() == DetectLocationActionButton.State.AVAILABLE) return;
        LatLng center = pinLayer.getUserLocation();
        if (center == null) return;
        if (!googleMap.getProjection().getVisibleRegion().latLngBounds.contains(center)) {
            mDetectLocation.setState(DetectLocationActionButton.State.AVAILABLE);
        }
    }

    /**
     * Runs onLocationToggle only after the permission request reports a grant.
     */
    private void ensureLocation(boolean useDeviceLocation) {
        PermissionRequest.with(promoManager)
                .onGranted(() -> onLocationToggle(useDeviceLocation))
                .build()
                .subscribe();
    }

    /**
     * With useDeviceLocation false, the counter set to 2 makes the next ENABLED fix increment it
     * to 3, which skips moveToUserLocation and only refreshes the button state.
     */
    private void onLocationToggle(boolean useDeviceLocation) {
        if (!useDeviceLocation) {
            //the first location fix does not center the map
            locationAttempts = 2;
            setLocationEnabled(true);
            return;
        }

        // From AVAILABLE, tracking starts fresh: the counter goes to 0 so the first fix centers
        // the map, and the last known fix is pushed into any live listener before location is
        // switched on. In any other state tracking is already on, so the map just moves to the
        // user's pin.
        if (mDetectLocation.getState() == DetectLocationActionButton.State.AVAILABLE) {
            locationAttempts = 0;
            mDetectLocation.setState(DetectLocationActionButton.State.ENABLED);
            if (locationListener != null) {
                locationListener.onLocationUpdated(smartLocationProvider.get().getLastLocation());
            }
            setLocationEnabled(true);
        } else {
            pinLayer.moveToUserLocation();
        }
    }

    /**
     * Non-null only between activate and deactivate of the location source; every caller checks
     * for null because location may be off.
     */
    private OnLocationUpdatedListener locationListener;
    private LocationSource locationCallback =
            new LocationSource() {

                @Override
                public void activate(LocationSource.OnLocationChangedListener listener) {
                    pinLayer.onLocationActivated();
                    // Built anew on each activation and captures the map's listener, which draws
                    // the blue location dot.
                    locationListener = location -> {
                        if (location == null || locationPaused) return;

                        Timber.tag("MapActivity").d("%s", location.toString());

                        listener.onLocationChanged(location);

                        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                        boolean inBounds = pinLayer.isInBounds(latLng);

                        // ACTIVE follows every fix with the camera; ENABLED centers only on the
                        // first counted fix; AVAILABLE just passes the fix to the map without
                        // moving it.
                        switch (mDetectLocation.getState()) {
                            case ACTIVE:
                                if (googleMap != null) {
                                    // followZoom gets the current zoom, so following keeps a zoom
                                    // derived from what the user last chose.
                                    mapLayerManager.followLocation(new LatLng(location.getLatitude(), location.getLongitude()),
                                            MapZoom.followZoom(googleMap.getCameraPosition().zoom));
                                }
                                break;
                            case ENABLED:
                                locationAttempts++;
                                if (locationAttempts == 1) {
                                    if (skipNextLocation && !inBounds) {
                                        break;
                                    }
                                    pinLayer.moveToUserLocation();
                                } else {
                                    updateDetectButtonState();
                                }
                                break;
                        }
                        skipNextLocation = false;
                    };

                    // Replays the last known fix through the new listener, which returns early if
                    // that fix is null. The counter is then put back to 0 so the first live fix
                    // still counts as the first. skipNextLocation lets that live fix be dropped
                    // without centering when it falls outside pinLayer's bounds.
                    if (locationAttempts == 0) {
                        locationListener.onLocationUpdated(smartLocationProvider.get().getLastLocation());
                        locationAttempts = 0;
                        skipNextLocation = true;
                    }

                    //noinspection MissingPermission
                    try {
                        // The start call is wrapped because starting the provider can throw, and a
                        // failure is reported instead of crashing the screen.
                        smartLocationProvider.get()
                                .start(locationListener);
                    } catch (Error | Exception e) {
                        CrashReporter.report(e);
                    }
                }

                @Override
                public void deactivate() {
                    skipNextLocation = false;
                    locationListener = null;
                    smartLocationProvider.get().stop();
                    pinLayer.onLocationDeactivated();
                    // Switching location off always sends the button back to AVAILABLE, whatever
                    // state it was in.
                    mDetectLocation.setState(DetectLocationActionButton.State.AVAILABLE);
                }
            };

    @SuppressLint("MissingPermission")
    private void setLocationEnabled(final boolean enabled) {
        if (enabled) {
            if (googleMap != null) {
                // The map activates the location source itself; calling setMyLocationEnabled again
                // while enabled is skipped.
                if (!googleMap.isMyLocationEnabled()) googleMap.setMyLocationEnabled(true);
            } else {
                // Without a map, the source is driven directly and given a method reference as its
                // change listener.
                locationCallback.activate(MapActivity::onLocationUpdate);
            }
        } else {
            if (googleMap != null) {
                // With the map present, disabling its location layer makes the map call deactivate
                // on the source.
                googleMap.setMyLocationEnabled(false);
            } else {
                locationCallback.deactivate();
            }
        }
    }

    @OnClick(R.id.detectLocation)
    public void detectLocation() {
        // The button cycles AVAILABLE to ENABLED after permission is granted, ENABLED to ACTIVE,
        // and ACTIVE back to ENABLED.
        switch (mDetectLocation.getState()) {
            case ACTIVE:
                // Leaving ACTIVE closes the weather sheet and stops the camera following fixes.
                mWeatherSheetLayout.dismissSheet();
                mDetectLocation.setState(DetectLocationActionButton.State.ENABLED);
                break;
            case ENABLED:
                //переводим в состояние ACTIVE
                mDetectLocation.setState(DetectLocationActionButton.State.ACTIVE);
                if (locationListener != null) {
                    // Replays the last known fix so the camera jumps to the user at once instead
                    // of waiting for the next live fix.
                    locationListener.onLocationUpdated(smartLocationProvider.get().getLastLocation());
                }
                break;
            case AVAILABLE:
                cardTracker.setSource("Current Location");
                // Resets the counter before permission is asked so the first fix after activation
                // centers the map.
                locationAttempts = 0;

                PermissionRequest.with(promoManager)
                        .onGranted(this::activateLocationDetection)
                        .build()
                        .subscribe();
                break;
        }
    }

    /**
     * Runs only after location permission is granted, from the AVAILABLE branch of detectLocation.
     */
    private void activateLocationDetection() {
        mDetectLocation.setState(DetectLocationActionButton.State.ENABLED);
        if(locationListener != null) {
            locationListener.onLocationUpdated(smartLocationProvider.get().getLastLocation());
        }
        setLocationEnabled(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LocationRequestEvent event) {
        Runnable locationTask = this::onLocationRefresh;
        // The camera task exists only when the event carries a position.
        Runnable cameraTask = event.position == null ? null : () -> moveCameraTo(event);

        // A user-initiated request goes through the permission prompt with both tasks passed on;
        // otherwise location refreshes silently when permission is already held, and if it is not
        // held the camera moves to the given position when there is one.
        if (event.userInitiated) {
            PermissionRequest.with(promoManager)
                    .onResult(locationTask, cameraTask)
                    .build()
                    .subscribe();
        } else if (LocationPermission.isGranted(this)) {
            locationTask.run();
        } else if (cameraTask != null) {
            cameraTask.run();
        }
    }

    /**
     * Tells the widgets location is on, and starts detection only when the button is still
     * AVAILABLE, so a running detection is not reset.
     */
    private void onLocationRefresh() {
        widgetUpdater.onLocationEnabled(getApplicationContext());
        if (mDetectLocation.getState() == DetectLocationActionButton.State.AVAILABLE) {
            detectLocation();
        }
    }

    private void moveCameraTo(LocationRequestEvent event) {
        // Uses zoom 0, the whole-world view, centered on the requested position.
        mapLayerManager.moveCamera(CameraUpdateFactory.newLatLngZoom(event.position, 0));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LocationDisabledEvent event) {
        setLocationEnabled(false);
        widgetUpdater.onLocationDisabled(getApplicationContext());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(OverlayDisplayedEvent event) {
        // Reports only the first overlay display of this activity instance; later displays are
        // counted by the session subscription from onCreate.
        if(!overlayDisplayed) {
            Analytics.track(new ManualEvent("Weather Overlay Displayed"));
        }
        overlayDisplayed = true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results on to the location service in addition to the default handling.
        locationService.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each start here is matched by a stop in onStop.
        lightningLayer.start();
        lightningSync.start();
        weatherLayerController.start();
        locationService.start();
        tutorialHelper.start();
        pinLayer.start();
        // The storm layer exists only when the tracker is on and the map is ready;
        // updateStormLayer starts a later-created layer itself.
        if(stormLayer != null) stormLayer.start();

        // Пытаемся определить местоположение
        if (restoredState == null && !locationService.isResolving() && locationService.isPermissionGranted(this) && googleMap != null && !handleIntentExtras(getIntent()) && !isLocationMoved()) {
            cancelStartSubscription();
            startLocationMonitoring();
        }

        locationDataRefresher.start();
        cardDataRefresher.start();
        alertDataRefresher.start();
        weatherUpdater.attach(weatherFragment);
        // Weather is refreshed right away only while the card is visible and has a location.
        if (weatherFragment.getSheetState() != com.flipboard.bottomsheet.BottomSheetLayout.State.HIDDEN) {
            InAppLocation location = weatherFragment.getLocation();
            if (location != null) {
                weatherUpdater.update(location);
            }
        }
    }

    /**
     * Waits for the startup pin events and opens the chosen pin's card. It returns at once if
     * monitoring is already running, if the weather sheet is not hidden, or if the app state has a
     * pending action.
     */
    private void startLocationMonitoring() {
        //do not start subscription if already started or the weather sheet is shown
        if (startSubscription != null
                || weatherFragment.getSheetState() != com.flipboard.bottomsheet.BottomSheetLayout.State.HIDDEN
                || appState.hasPendingAction()) {
            return;
        }

        startSubscription = io.reactivex.Observable.merge(pinLayer.userPinEvents(), pinLayer.restoredPinEvents())
                .reduce((selection, other) -> selection.source == PinSelection.Source.USER ? selection : other)
                .subscribe(location -> {
                    if (location.source == PinSelection.Source.USER) {
                        cardTracker.setSource("Current Location");
                        ensureLocation(true);
                    } else {
                        // Restored pins open like a tapped marker but without the animation.
                        handleMarkerClick(location.marker, false);
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapController.resume();
        mapOverlayController.resume();
        // On the first resume the map is usually not ready yet; onMapReady resumes the alert layer
        // in that case.
        if(alertLayer != null) alertLayer.resume();
        mDetectLocation.refreshState();

        // Registered here and unregistered in onPause, so events posted while paused are missed;
        // the sticky events read below make up for that.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Each sticky handler below returns at once on null and removes its sticky event once
        // handled, so it runs at most once per post.
        onEventMainThread(EventBus.getDefault().getStickyEvent(PremiumStateEvent.class));
        io.reactivex.disposables.Disposable sub = settingsObservable.get().subscribe(aBoolean -> {
            // Content type 0 refreshes the location and alert data; any other type refreshes the
            // card data.
            if (weatherFragment.getContentType() == 0) {
                locationDataRefresher.refresh();
                alertDataRefresher.refresh();
            } else {
                cardDataRefresher.refresh();
            }
        });
        resumeDisposables.add(sub);
        // Re-runs the camera-change handling in onCameraIdle() for each change that passes the filter as
        // true.
        sub = settingsObservable.get().changes().distinctUntilChanged().skip(1L).filter(aBoolean -> aBoolean).subscribe(aBoolean -> onCameraIdle());
        resumeDisposables.add(sub);
        onGetPremiumEvent(EventBus.getDefault().getStickyEvent(GetPremiumEvent.class));
        onPromoEvent(EventBus.getDefault().getStickyEvent(PromoEvent.class));
        onEventMainThread(EventBus.getDefault().getStickyEvent(BillingEvent.class));

        tutorialHelper.resume();
        promoTracker.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cleared so the next start does not report a feature intro from an earlier launch.
        featureIntroShown = false;
        lightningLayer.stop();
        lightningSync.stop();
        weatherLayerController.stop();
        cancelStartSubscription();
        // Turning location off here makes the source deactivate, which also stops the provider and
        // resets the button.
        setLocationEnabled(false);
        pinLayer.stop();
        if(stormLayer != null) stormLayer.stop();
        locationService.stop();
        tutorialHelper.stop();
        promoTracker.stop();
        // The saved fix is compared with the device's last fix in isLocationMoved on the next
        // start.
        if (settings.isCurrentLocationMode()) {
            settings.setLastLocation(smartLocationProvider.get().getLastLocation());
        }
        locationDataRefresher.stop();
        cardDataRefresher.stop();
        alertDataRefresher.stop();
        weatherUpdater.cancel();
        // Detaching keeps the updater from writing to the fragment while stopped; onStart attaches
        // it again.
        weatherUpdater.attach(null);
    }

    /**
     * Nulling the field is what lets startLocationMonitoring run again.
     */
    private void cancelStartSubscription() {
        if (startSubscription != null) {
            startSubscription.dispose();
            startSubscription = null;
        }
    }

    private void cancelSessionSubscription() {
        if (sessionSubscription != null) {
            sessionSubscription.dispose();
        }
    }

    @Override
    protected void onDestroy() {
        // Sheets, layers and the map are released after the base teardown; the map fields are
        // nulled so late callbacks see no map.
        super.onDestroy();

        mSettingsSheetLayout.release();
        mWeatherSheetLayout.release();

        mWeatherSheetLayout.setViewTransformer(null);
        mSettingsSheetLayout.setViewTransformer(null);

        appLifecycle.unregister(this);

        mapOverlayController.destroy();
        pinLayer.destroy();
        if(alertLayer != null) alertLayer.destroy();
        if(stormLayer != null) stormLayer.destroy();
        // Removal needs the same listener object that was added in onCreate, so viewTransformers
        // is nulled only after this.
        mAppBar.removeOnLayoutChangeListener(viewTransformers.appBarLayoutListener());

        menuHandler = null;
        mBannerContainer = null;

        viewTransformers = null;

        if (googleMap != null) {
            // Detaching the location source before clearing keeps the map from calling back into
            // this activity.
            googleMap.setLocationSource(null);
            googleMap.clear();
            googleMap = null;
        }

        cancelSessionSubscription();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetPremiumEvent(GetPremiumEvent event) {
        // Removes the sticky event before showing anything, so the premium screen opens once per
        // event; premium users get nothing.
        if(event != null) {
            EventBus.getDefault().removeStickyEvent(GetPremiumEvent.class);
            if(!billing.isPremium()) {
                GetPremiumFragment.show(getSupportFragmentManager(), event.source, event.screen);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPromoEvent(PromoEvent promo) {
        if(promo != null) {
            EventBus.getDefault().removeStickyEvent(PromoEvent.class);
            if(!billing.isPremium()) {
                // Shown only to non-premium users; the sticky event is removed either way.
                startActivity(PromoActivity.createIntent(this, promo.promoType, promo.source, promo.extra));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BillingEvent event) {
        // When billing is not ready, the sticky event is kept, and the BillingReadyEvent handler
        // runs the purchase once billing becomes ready.
        if (event != null && billing.isReady()) {
            handleBillingEvent(event);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BillingReadyEvent event) {
        BillingEvent billingEvent = EventBus.getDefault().getStickyEvent(BillingEvent.class);
        if (billingEvent != null) {
            handleBillingEvent(billingEvent);
        }
    }

    private void handleBillingEvent(BillingEvent event) {
        // Removed before purchasing so neither handler repeats the purchase.
        EventBus.getDefault().removeStickyEvent(BillingEvent.class);
        billing.purchase(this, event.sku, "Google Play Billing", event.source);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PremiumStateEvent event) {
        if(event == null) return;
        EventBus.getDefault().removeStickyEvent(PremiumStateEvent.class);
        // After a premium change both sheets close and the storm layer is rebuilt or removed to
        // match the settings.
        mapController.onPremiumStateChanged(event);
        mWeatherSheetLayout.dismissSheet();
        mSettingsSheetLayout.dismissSheet();
        updateStormLayer();

        promoTracker.onPremiumStateChanged(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FragmentResultEvent event) {
        switch (event.getRequestCode()) {
            // Removing a location wins over showing one; if both extras are present, only the
            // removal runs.
            case 101:
                if (event.hasExtra("remove_in_app_location")) {
                    InAppLocation location = event.getExtras().getParcelable("remove_in_app_location");
                    assert location != null;
                    pinLayer.removeLocation(location.getId(), true);
                    // The card is hidden only when it is showing the removed location.
                    if (location.equals(weatherFragment.getLocation())) {
                        weatherFragment.hide();
                    }
                    break;
                }

                if (event.hasExtra("show_in_app_location")) {
                    InAppLocation location = event.getExtras().getParcelable("show_in_app_location");
                    assert location != null;
                    cardTracker.setSource(event.getExtras().getString("Detailed Weather Card Source"));
                    // Waits 250 ms before showing the location, then shows it on the main thread.
                    io.reactivex.Completable.timer(250L, TimeUnit.MILLISECONDS)
                            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe(() -> showInAppLocation(location));
                }
                break;
            case 103:
                if (event.hasExtra("update_info")) {
                    // The update applies only while the sheet is visible and shows the same
                    // location; the new weather is copied onto the instance already held by the
                    // fragment and then set again so it redraws.
                    if (mWeatherSheetLayout.getState() != com.flipboard.bottomsheet.BottomSheetLayout.State.HIDDEN) {
                        InAppLocation location = event.getExtras().getParcelable("update_info");
                        assert location != null;
                        InAppLocation currentLocation = weatherFragment.getLocation();
                        if (location.equals(currentLocation)) {
                            currentLocation.setWeatherData(location.getWeatherData());
                            weatherFragment.setLocation(currentLocation);
                        }
                    }
                }
                break;
            case 104:
                // Each settings result is expected to carry one of these keys; only the first
                // match is applied.
                if (event.hasExtra("map_type")) {
                    applyMapType();
                } else if (event.hasExtra("overlay_type")) {
                    applyOverlayType();
                } else if (event.hasExtra("alert_group")) {
                    if(alertLayer != null) alertLayer.reloadAlertGroups();
                } else if (event.hasExtra("legend_state")) {
                    mLegendView.update();
                } else if (event.hasExtra("storm_layer")) {
                    updateStormLayer();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Closes whatever is open without animation, but when nothing is open it falls through to the
     * default back behavior.
     */
    public void closeSheets() {
        handleBackPress(false);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Acts once per gesture, on ACTION_DOWN, and always passes the event on.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            tutorialHelper.dismiss();
            appLifecycle.onUserInteraction();
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onPanelClosed(int featureId, Menu menu) {
        super.onPanelClosed(featureId, menu);
        tutorialHelper.dismiss();
        appLifecycle.onUserInteraction();
    }

    @Override
    public void onBackPressed() {
        handleBackPress(true);
    }

    /**
     * Closes one thing per call in this order: tutorial, dialog, settings sheet, weather sheet;
     * only when none of them consumes the press does the default back behavior run.
     */
    private void handleBackPress(boolean animated) {
        if (tutorialHelper.dismiss()) return;
        if(DialogBackHandler.handleBack(getSupportFragmentManager())) return;
        if (mSettingsSheetLayout.handleBack(animated)) return;
        if (mWeatherSheetLayout.handleBack(animated)) return;
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (googleMap != null) {
            // Waits 250 ms before refreshing the layer manager and re-running onCameraIdle().
            io.reactivex.Completable.timer(250L, TimeUnit.MILLISECONDS)
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(() -> {
                        mapLayerManager.refresh();
                        onCameraIdle();
                    });
        }

        // Runs immediately, without the delay used for the map refresh above.
        mapController.onConfigurationChanged();
    }

    @Override
    protected void onPause() {
        super.onPause();
        tutorialHelper.pause();
        mapOverlayController.pause();
        if(alertLayer != null) alertLayer.pause();
        if (googleMap != null) {
            // Saved on every pause so onMapReady can restore the camera on the next creation.
            settings.setCameraState(new CameraState(googleMap.getCameraPosition()));
        }

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Passed as the change listener when the location source is activated without a map.
     */
    private static void onLocationUpdate(Location location) {
    }

    private void showInAppLocation(InAppLocation location) {
        pinLayer.showLocation(location, false);
    }

    /**
     * Keeps the storm layer in step with the hurricane setting: it is destroyed when the setting
     * is off, and created when it is on and the map is ready. A new layer is started only if the
     * activity is already started, because onStart runs before the layer exists.
     */
    void updateStormLayer() {
        if(!settings.isHurricaneTrackerEnabled()) {
            if(stormLayer != null) {
                stormLayer.destroy();
                stormLayer = null;
            }
        } else if (googleMap != null && stormLayer == null) {
            stormLayer = new StormLayer(this, googleMap, alertSettings, mapLayerManager, weatherFragment);
            if (started) stormLayer.start();
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // A click the alert layer consumes does not close the card or reach the pin layer.
        if(alertLayer != null && alertLayer.onMapClick(latLng)) return;
        weatherFragment.hide();
        pinLayer.onMapClick(latLng);
    }

    @Override
    public void onMapLongClick(LatLng latLng) {
        pinLayer.onMapLongClick(latLng);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return handleMarkerClick(marker, true);
    }

    /**
     * The lightning and storm layers see every marker click, then the weather layer and the pin
     * layer in turn. Every path returns true, so the map's default marker behavior never runs.
     */
    public boolean handleMarkerClick(Marker marker, boolean shouldAnimate) {
        lightningLayer.onMarkerClick(marker);
        if(stormLayer != null) stormLayer.onMarkerClick(marker);
        if (weatherLayerController.onMarkerClick(marker, shouldAnimate)) return true;
        if (pinLayer.onMarkerClick(marker)) return true;

        //noinspection PointlessBooleanExpression
        return true;
    }

    private void applyMapType() {
        MapType mapType = settings.getMapType();
        // The cached value starts as null, so the first call always applies the setting; later
        // calls change the map only when the setting has changed.
        if (this.mapType != mapType) {
            this.mapType = mapType;
            if (googleMap != null) {
                googleMap.setMapType(mapType.googleMapType);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(OverlayTypeChangedEvent event) {
        applyOverlayType();
    }

    private void applyOverlayType() {
        OverlayType overlayType = settings.getOverlayType();
        if (this.overlayType != overlayType) {
            this.overlayType = overlayType;
            mToolbarTitle.setOverlayType(this.overlayType);
            // Before the map is ready only the title and legend change.
            if (radarLayer != null) {
                radarLayer.setOverlayType(overlayType);
            }
            mLegendView.update();
        }
    }

    /**
     * Null until onMapReady builds it; applyOverlayType checks for this.
     */
    private RadarLayer radarLayer;
    /**
     * Last map type applied, compared with the setting to avoid redundant map updates.
     */
    private MapType mapType;
    /**
     * Last overlay type applied; its null start value makes the first applyOverlayType call in
     * onCreate always update the title and legend.
     */
    private OverlayType overlayType;
}
