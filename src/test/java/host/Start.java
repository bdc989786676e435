package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import backend.BackendServer;
import com.brivirel.android.billing.adjust.core.AdjustManager;
import com.brivirel.android.billing.adjust.core.AdjustService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The README's start, the host's part only: App and the billing and Adjust library, with the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BackendServer server = Host.startBackend(app);
        Host.registerBilling(app);
        System.out.println("App started: " + app.getClass().getName() + ", Adjust server " + AdjustManager.INSTANCE.getConfig().getBaseUrl());
        AdjustManager.INSTANCE.startService();
        System.out.println("started: " + shadowOf(app).getNextStartedService().getComponent().getClassName());
        AdjustService service = Robolectric.buildService(AdjustService.class).create().startCommand(0, 1).get();
        Host.idleUntil(() -> shadowOf(service).isStoppedBySelf());
        System.out.println("AdjustService stopped: " + shadowOf(service).isStoppedBySelf() + "; subscriptions the server stored: " + server.subscriptions);
        server.stop();
    }
}
