/*
 * Robolectric tests for how AdjustService posts owned subscriptions. A session start schedules the
 * first attempt, a successful post sends the subscription data and schedules nothing, and a failed
 * post schedules the next attempt until attempt seven. Alarm timing is checked through the shadow
 * alarm manager, and the attempt number travels as an intent extra.
 */
package com.brivirel.android.billing;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import backend.*;
import com.android.vending.billing.*;
import com.brivirel.android.billing.adjust.core.*;
import host.*;
import java.lang.reflect.*;
import kotlin.*;
import org.json.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class AdjustTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the system alarm manager, used to read the next scheduled alarm and its pending
     * intent.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    private final BillingStandIn billing = Start.registerBilling(app, new BillingStandIn());
    /**
     * Started only by tests that need the backend; stopServer stops it when it is set.
     */
    private BackendServer server;

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    /**
     * Runs one AdjustService command for the given attempt and waits until the service stops
     * itself, failing if it never does.
     */
    private void run(int attempt) throws InterruptedException {
        AdjustService service = Robolectric.buildService(AdjustService.class, new Intent().putExtra("attempt", attempt)).create().startCommand(0, 1).get();
        Start.idleUntil(() -> shadowOf(service).isStoppedBySelf());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    /**
     * Time at the end of the previous step; scheduled uses it as the earliest moment an alarm
     * could have been set.
     */
    private long before = System.currentTimeMillis();

    /** The attempt of the next alarm, which fires the delay after the step that set it. */
    private int scheduled(long delay) {
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The trigger time must lie between before + delay and now + delay. For example, with a
        // delay of 15000 an alarm set during the step fires 15 s after that step.
        assertTrue(alarm.getTriggerAtMs() >= before + delay && alarm.getTriggerAtMs() <= System.currentTimeMillis() + delay);
        before = System.currentTimeMillis();
        // Returns -1 when the intent carries no attempt extra.
        return shadowOf(alarm.operation).getSavedIntent().getIntExtra("attempt", -1);
    }

    @Test
    public void aSessionStartSchedulesThePostingAndStartServiceStartsIt() {
        Robolectric.buildActivity(Activity.class).setup();
        // Creating an activity is expected to start a session, which schedules attempt 0 five
        // seconds later.
        assertEquals(0, scheduled(5000));
        AdjustManager.INSTANCE.startService();
        assertEquals(AdjustService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void postsTheSubscriptionsToTheServerAndStops() throws Exception {
        billing.ownedSubscriptions.add("{\"productId\":\"premium_month\",\"orderId\":\"GPA.7\"}");
        AdjustManager.INSTANCE.setLdTrackId("ld-42");
        // CustomProperties reads the store of the Application that AdjustManager first saw.
        Field store = CustomProperties.class.getDeclaredField("sharedPreferences$delegate");
        // The field holds a kotlin Lazy, whose value is the SharedPreferences that
        // CustomProperties reads.
        store.setAccessible(true);
        ((Lazy<SharedPreferences>) store.get(AdjustManager.INSTANCE.getCustomProperties())).getValue().edit().putString("campaign", "winter").commit();
        server = Start.startBackend(app);
        run(0);
        JSONObject posted = server.subscriptions.getJSONObject(0);
        assertEquals("local-api-key", posted.getString("api_key"));
        assertEquals("ld-42", posted.getString("ld_track_id"));
        assertEquals("winter", posted.getJSONObject("custom_properties").getString("campaign"));
        assertEquals(app.getPackageName(), posted.getJSONObject("device").getString("package_name"));
        assertEquals("GPA.7", posted.getJSONArray("subscriptions").getJSONObject(0).getString("order_id"));
        // A successful post leaves no retry alarm.
        assertNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void aFailedPostSchedulesTheNextAttemptUpToSeven() throws Exception {
        billing.ownedSubscriptions.add("{\"productId\":\"premium_month\"}");
        // No backend is started in this test, so each run is expected to schedule a retry 5000 ms
        // per next attempt number later: attempt 3 after 15 s and attempt 7 after 35 s.
        run(2);
        assertEquals(3, scheduled(15000));
        run(6);
        assertEquals(7, scheduled(35000));
        // Attempt seven is the last; running it schedules nothing.
        run(7);
        assertNull(alarms.getNextScheduledAlarm());
    }
}
