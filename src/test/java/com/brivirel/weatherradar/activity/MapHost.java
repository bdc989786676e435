package com.brivirel.weatherradar.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.*;
import android.widget.TextView;
import backend.BackendServer;
import com.android.vending.billing.BillingStandIn;
import com.brivirel.weatherradar.activity.featureintro.data.FeatureIntroHelper;
import com.brivirel.weatherradar.settings.Settings;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.*;
import com.weatherlive.radar.pro.android.R;
import host.Host;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import timber.log.Timber;

/** Runs MapActivity as the launcher does, with the backend and billing stand-ins, and records what is tracked. */
@RunWith(RobolectricTestRunner.class)
public abstract class MapHost {
    static final LatLng BERLIN = new LatLng(52.52, 13.405), POTSDAM = new LatLng(52.39, 13.065), MIAMI = new LatLng(25.762, -80.192);
    final Application app = RuntimeEnvironment.getApplication();
    final Settings settings = new Settings(app);
    final List<String> tracked = new ArrayList<>();
    final List<ActivityController<MapActivity>> launched = new ArrayList<>();
    BillingStandIn billing = new BillingStandIn(Host.SKU);
    BackendServer server;
    ActivityController<MapActivity> controller;
    MapActivity activity;

    @Before
    public void startHost() throws Exception {
        Host.registerBilling(app, billing);
        server = Host.startBackend(app);
        settings.setPrivacyAccepted(true);
        new FeatureIntroHelper(app).markShown(Arrays.asList(app.getResources().getStringArray(R.array.feature_intro_keys)));
        Timber.plant(new Timber.Tree() {
            @Override protected void log(int priority, String tag, String message, Throwable t) {
                if ("Analytics".equals(tag)) tracked.add(message);
            }
        });
    }

    @After
    public void stopHost() {
        for (ActivityController<MapActivity> c : launched) c.pause().stop().destroy();
        server.stop();
        Timber.uprootAll();
    }

    MapActivity launch(Intent intent) throws InterruptedException {
        launched.add(controller = Robolectric.buildActivity(MapActivity.class, intent).setup());
        activity = controller.get();
        Host.idleUntil(() -> activity.getGoogleMap() != null);
        Host.settle();
        return activity;
    }

    MapActivity launch() throws InterruptedException {
        return launch(new Intent(app, MapActivity.class));
    }

    void moveTo(LatLng point, float zoom) throws InterruptedException {
        activity.getGoogleMap().moveCamera(CameraUpdateFactory.newLatLngZoom(point, zoom));
        Host.settle();
    }

    /** The components or actions of the activities started since the last call. */
    String started() {
        StringBuilder names = new StringBuilder();
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) names.append(i.getComponent() != null ? i.getComponent().getClassName() : i.getAction()).append(' ');
        return names.toString();
    }

    Marker marker(String title) {
        for (Marker m : activity.getGoogleMap().getMarkers()) if (title.equals(m.getTitle())) return m;
        return null;
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    double latitude() {
        return activity.getGoogleMap().getCameraPosition().target.latitude;
    }
}
