package com.brivirel.weatherradar.activity;

import static org.junit.Assert.*;

import android.view.View;
import com.brivirel.weatherradar.activity.featureintro.FeatureIntroActivity;
import com.brivirel.weatherradar.activity.privacy.PrivacyActivity;
import com.brivirel.weatherradar.layer.map.*;
import com.brivirel.weatherradar.view.DetectLocationActionButton;
import com.google.android.gms.maps.GoogleMap;
import com.weatherlive.radar.pro.android.R;
import java.util.ArrayList;
import org.junit.Test;
import org.robolectric.Robolectric;

public class MainScreenTest extends MapHost {

    @Test
    public void aFreshInstallShowsPrivacyFirstAndAcceptOpensTheMap() throws Exception {
        settings.setPrivacyAccepted(false);
        assertTrue(Robolectric.buildActivity(MapActivity.class).create().get().isFinishing());
        assertTrue(started().contains(PrivacyActivity.class.getName()));
        Robolectric.buildActivity(PrivacyActivity.class).setup().get().findViewById(R.id.accept).performClick();
        assertTrue(settings.isPrivacyAccepted());
        assertTrue(started().contains(MapActivity.class.getName()));
        assertFalse(launch().isFinishing());
        assertFalse(started().contains(PrivacyActivity.class.getName()));
    }

    @Test
    public void pendingFeatureIntrosShowOnce() throws Exception {
        app.getSharedPreferences("feature_intro", 0).edit().clear().commit();
        launch();
        assertTrue(started().contains(FeatureIntroActivity.class.getName()));
        Robolectric.buildActivity(FeatureIntroActivity.class, FeatureIntroActivity.createIntent(app, new ArrayList<>(activity.featureIntroHelper.getPendingFeatures()))).setup();
        launch();
        assertFalse(started().contains(FeatureIntroActivity.class.getName()));
    }

    @Test
    public void theMainScreenShowsAndTheMapBecomesReadyWithTheSavedState() throws Exception {
        settings.setCameraState(new CameraState(52.52, 13.405, 9f));
        settings.setMapType(MapType.SATELLITE);
        launch();
        assertEquals("Radar", text(R.id.toolbarTitle));
        assertEquals(View.VISIBLE, activity.mLegendView.getVisibility());
        assertEquals(DetectLocationActionButton.State.AVAILABLE, activity.mDetectLocation.getState());
        assertEquals(52.52, latitude(), 1e-6);
        assertEquals(9f, activity.getGoogleMap().getCameraPosition().zoom, 0);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, activity.getGoogleMap().getMapType());
        moveTo(MIAMI, 8f);
        assertNotNull("the layers follow the camera", marker("Miami"));
    }
}
