package com.brivirel.android.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;
import com.android.vending.billing.BillingStandIn;
import com.brivirel.android.billing.adjust.core.AdjustManager;
import com.brivirel.android.billing.adjust.core.AdjustService;
import com.brivirel.android.billing.adjust.core.CustomProperties;

import host.Host;

import java.lang.reflect.Field;

import kotlin.Lazy;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class AdjustTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    private ServiceController<AdjustService> run(int attempt) throws InterruptedException {
        ServiceController<AdjustService> service = Robolectric.buildService(AdjustService.class,
                new Intent().putExtra("attempt", attempt)).create().startCommand(0, 1);
        Host.idleUntil(() -> shadowOf(service.get()).isStoppedBySelf());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        return service;
    }

    private long before = System.currentTimeMillis();

    /** The attempt of the next alarm, which fires the delay after the step that set it. */
    private int scheduledAttempt(long delay) {
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertTrue(alarm.getTriggerAtMs() >= before + delay && alarm.getTriggerAtMs() <= System.currentTimeMillis() + delay);
        before = System.currentTimeMillis();
        return shadowOf(alarm.operation).getSavedIntent().getIntExtra("attempt", -1);
    }

    /** The store CustomProperties reads: AdjustManager keeps the Application of its first use. */
    private static SharedPreferences customProperties() throws Exception {
        Field store = CustomProperties.class.getDeclaredField("sharedPreferences$delegate");
        store.setAccessible(true);
        return ((Lazy<SharedPreferences>) store.get(AdjustManager.INSTANCE.getCustomProperties())).getValue();
    }

    @Test
    public void aSessionStartSchedulesThePostingAndStartServiceStartsIt() {
        Robolectric.buildActivity(Activity.class).setup();
        assertEquals(0, scheduledAttempt(5000));

        AdjustManager.INSTANCE.startService();
        assertEquals(AdjustService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void postsTheSubscriptionsToTheServerAndStops() throws Exception {
        BillingStandIn billing = Host.registerBilling(app);
        billing.ownedSubscriptions.add("{\"productId\":\"premium_month\",\"orderId\":\"GPA.7\",\"purchaseToken\":\"tok\"}");
        AdjustManager.INSTANCE.setLdTrackId("ld-42");
        customProperties().edit().putString("campaign", "winter").commit();
        BackendServer server = Host.startBackend(app);
        try {
            run(0);
            assertEquals(1, server.subscriptions.length());
            JSONObject posted = server.subscriptions.getJSONObject(0);
            assertEquals("local-api-key", posted.getString("api_key"));
            assertEquals("ld-42", posted.getString("ld_track_id"));
            assertEquals("winter", posted.getJSONObject("custom_properties").getString("campaign"));
            assertEquals(app.getPackageName(), posted.getJSONObject("device").getString("package_name"));
            assertEquals("GPA.7", posted.getJSONArray("subscriptions").getJSONObject(0).getString("order_id"));
            assertNull(alarms.getNextScheduledAlarm());
        } finally {
            server.stop();
        }
    }

    @Test
    public void withoutSubscriptionsNothingIsPostedOrRescheduled() throws Exception {
        Host.registerBilling(app);
        BackendServer server = Host.startBackend(app);
        try {
            run(0);
            assertEquals(0, server.subscriptions.length());
            assertNull(alarms.getNextScheduledAlarm());
        } finally {
            server.stop();
        }
    }

    @Test
    public void aFailedPostSchedulesTheNextAttemptUpToSeven() throws Exception {
        Host.registerBilling(app).ownedSubscriptions.add("{\"productId\":\"premium_month\"}");
        run(2);
        assertEquals(3, scheduledAttempt(15000));
        run(6);
        assertEquals(7, scheduledAttempt(35000));
        run(7);
        assertNull(alarms.getNextScheduledAlarm());
    }
}
