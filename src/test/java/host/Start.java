package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.graphics.*;
import android.view.*;
import android.widget.*;
import com.android.vending.billing.BillingStandIn;
import com.brivirel.weatherradar.activity.MapActivity;
import com.google.android.gms.maps.GoogleMap;
import com.weatherlive.radar.pro.android.R;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** The README's start, the host's part only: launches the launcher intent, accepts the privacy screen, shows each screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    private int screens;

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        backend.BackendServer server = Host.startBackend(app);
        Host.registerBilling(app, new BillingStandIn(Host.SKU));
        for (Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()); next != null && next.getComponent() != null; next = shadowOf(app).getNextStartedActivity()) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).create();
            if (!controller.get().isFinishing()) controller.start().postCreate(null).resume().visible();
            Host.idleUntil(() -> false);
            show(controller.get());
            View accept = controller.get().findViewById(R.id.accept);
            if (accept != null) accept.performClick();
        }
        server.stop();
    }

    private void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        String name = "target/screen-" + ++screens + "-" + activity.getClass().getSimpleName() + ".png";
        System.out.println("== " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finishing)" : "") + " -> " + name);
        print(root, "  ");
        GoogleMap map = activity instanceof MapActivity ? ((MapActivity) activity).getGoogleMap() : null;
        if (map != null) System.out.println("  map: " + map.getCameraPosition().target.latitude + "," + map.getCameraPosition().target.longitude + " zoom " + map.getCameraPosition().zoom + ", type " + map.getMapType()
                + ", " + map.getMarkers().size() + " markers, " + map.getPolygons().size() + " alerts, " + map.getTileOverlays().size() + " radar frames");
        if (root.getWidth() == 0) return;
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(name)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        String id = view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        String state = view instanceof CompoundButton ? (((CompoundButton) view).isChecked() ? " [on]" : " [off]")
                : view instanceof ProgressBar ? " " + ((ProgressBar) view).getProgress() + "/" + ((ProgressBar) view).getMax() : "";
        String text = view instanceof TextView ? ((TextView) view).getText().toString() : "";
        if (!text.isEmpty() || !state.isEmpty() || view instanceof ImageView && !id.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + id + (text.isEmpty() ? "" : " \"" + text + "\"") + state + (view.isEnabled() ? "" : " (disabled)"));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent + "  ");
    }
}
