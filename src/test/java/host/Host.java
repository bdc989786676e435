package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;

import backend.BackendServer;
import com.android.vending.billing.BillingStandIn;
import com.brivirel.android.billing.iab.IabClient;
import com.weatherlive.radar.pro.android.R;

/** What the host does for the app here: the backend stand-in and the billing stand-in behind the bind intent. */
public final class Host {
    private Host() {
    }

    public static BackendServer startBackend(Application app) throws Exception {
        int port = Uri.parse(app.getString(R.string.backend_base_url)).getPort();
        return new BackendServer(port, "stubs/backend/sample.json");
    }

    public static BillingStandIn registerBilling(Application app, String... skuDetails) {
        BillingStandIn billing = new BillingStandIn(skuDetails);
        Intent bind = new IabClient(app).createBindIntent();
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.android.vending";
        info.serviceInfo.name = "com.android.vending.billing.InAppBillingService";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, info);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name), billing);
        return billing;
    }

    /** Runs the main looper until the condition holds, while background threads work. */
    public static void idleUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
