/*
 * Robolectric test that walks the app's launch chain screen by screen against local replacements
 * for the backend and billing. It first starts BackendServer on the port of backend_base_url and
 * binds BillingStandIn to the in-app billing bind intent. It then builds the launcher activity
 * and, after each screen, whatever activity that screen started. Each screen is driven through its
 * lifecycle and idled for 3 s of looper time. It is then dumped as a view tree (plus camera and
 * overlay counts for a map), saved as a PNG, and has its accept view clicked so that a following
 * activity can start.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.graphics.*;
import android.net.*;
import android.os.*;
import android.view.*;
import android.widget.*;
import backend.*;
import com.android.vending.billing.*;
import com.brivirel.android.billing.iab.*;
import com.brivirel.weatherradar.activity.*;
import com.google.android.gms.maps.*;
import com.weatherlive.radar.pro.android.R;
import java.io.*;
import java.time.*;
import java.util.function.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import org.robolectric.annotation.*;

/** The README's start (launch, accept privacy, show each screen) and the host's stand-ins: backend and billing. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    /**
     * The only product the billing replacement knows; it matches requested IDs against productId,
     * so a query for premium_month returns this whole string.
     */
    public static final String SKU = "{\"productId\":\"premium_month\",\"type\":\"subs\",\"price\":\"$1.99\",\"subscriptionPeriod\":\"P1M\"}";

    /**
     * Using the port of backend_base_url sends the app's requests here; a URL without an explicit
     * port gives -1, which InetSocketAddress rejects. The data file path is relative to the
     * working directory.
     */
    public static BackendServer startBackend(Application app) throws Exception {
        return new BackendServer(Uri.parse(app.getString(R.string.backend_base_url)).getPort(), "stubs/backend/sample.json");
    }

    /**
     * Makes bindService with the app's own bind intent resolve to a service component and connect
     * to the given binder; the same instance is returned for chaining.
     */
    public static BillingStandIn registerBilling(Application app, BillingStandIn billing) {
        Intent bind = new IabClient(app).createBindIntent();
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.android.vending";
        info.serviceInfo.name = "com.android.vending.billing.InAppBillingService";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, info);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name), billing);
        return billing;
    }

    /** Runs the main looper and its clock until the condition holds (3 s at most). */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // 150 steps of 20 ms move the looper clock by at most 3 s. The real sleep gives server and
        // binder threads time to answer between steps; with a condition that never holds, all 150
        // steps run.
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /** Lets posted work and backend answers land without moving the clock. */
    public static void settle() throws InterruptedException {
        // Like idleUntil but without advancing the clock, so delayed posts stay pending: 25 rounds
        // of idle and 20 ms of sleep.
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BackendServer server = startBackend(app);
        registerBilling(app, new BillingStandIn(SKU));
        int screens = 0;
        // Starts from the launcher intent, then takes each activity the previous screen started;
        // it stops when none was started or the intent names no component.
        for (Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()); next != null && next.getComponent() != null; next = shadowOf(app).getNextStartedActivity()) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).create();
            Activity activity = controller.get();
            // An activity that already finished in onCreate gets no further lifecycle calls but is
            // still reported.
            if (!activity.isFinishing()) controller.start().postCreate(null).resume().visible();
            // A condition that is always false forces the full 3 s, letting timers and backend
            // answers land before the dump.
            idleUntil(() -> false);
            // The pre-increment numbers screens from 1, e.g. target/screen-1-MainActivity.png; the
            // target folder must exist or the write throws.
            String name = "target/screen-" + ++screens + "-" + activity.getClass().getSimpleName() + ".png";
            System.out.println("== " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finishing)" : "") + " -> " + name);
            View root = activity.getWindow().getDecorView();
            print(root, "  ");
            GoogleMap map = activity instanceof MapActivity ? ((MapActivity) activity).getGoogleMap() : null;
            if (map != null) System.out.println("  map: " + map.getCameraPosition().target.latitude + "," + map.getCameraPosition().target.longitude + " zoom " + map.getCameraPosition().zoom + ", type " + map.getMapType()
                    + ", " + map.getMarkers().size() + " markers, " + map.getPolygons().size() + " alerts, " + map.getTileOverlays().size() + " radar frames");
            // A zero width means no layout happened; createBitmap throws on zero sizes, so no
            // image is written.
            if (root.getWidth() > 0) {
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                try (FileOutputStream out = new FileOutputStream(name)) { bitmap.compress(Bitmap.CompressFormat.PNG, 100, out); }
            }
            // If the click starts an activity, the loop picks it up next; otherwise the chain ends
            // here.
            View accept = activity.findViewById(R.id.accept);
            if (accept != null) accept.performClick();
        }
        server.stop();
    }

    /**
     * Returning early on a view that is not VISIBLE also hides its whole subtree.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        String id = view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        // A checked switch prints " [on]", and a ProgressBar at 40 of 100 prints " 40/100"; a
        // CompoundButton is also a TextView, so its text prints too.
        String state = view instanceof CompoundButton ? (((CompoundButton) view).isChecked() ? " [on]" : " [off]")
                : view instanceof ProgressBar ? " " + ((ProgressBar) view).getProgress() + "/" + ((ProgressBar) view).getMax() : "";
        String text = view instanceof TextView ? ((TextView) view).getText().toString() : "";
        // Because && binds tighter than ||, an ImageView is printed only when it has an id.
        if (!text.isEmpty() || !state.isEmpty() || view instanceof ImageView && !id.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + id + (text.isEmpty() ? "" : " \"" + text + "\"") + state + (view.isEnabled() ? "" : " (disabled)"));
        }
        // Each level adds two spaces of indent.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent + "  ");
    }
}
