package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.*;
import android.content.pm.*;
import android.net.Uri;
import android.os.Looper;
import backend.BackendServer;
import com.android.vending.billing.BillingStandIn;
import com.brivirel.android.billing.iab.IabClient;
import com.weatherlive.radar.pro.android.R;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** What the host does for the app here: the backend stand-in and the billing stand-in behind the bind intent. */
public final class Host {
    public static final String SKU = "{\"productId\":\"premium_month\",\"type\":\"subs\",\"price\":\"$1.99\",\"subscriptionPeriod\":\"P1M\"}";

    public static BackendServer startBackend(Application app) throws Exception {
        return new BackendServer(Uri.parse(app.getString(R.string.backend_base_url)).getPort(), "stubs/backend/sample.json");
    }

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

    /** Runs the main looper, its clock included, until the condition holds (3 s at most) while background threads work. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /** Lets posted work and backend answers of about half a second land, without moving the clock. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
