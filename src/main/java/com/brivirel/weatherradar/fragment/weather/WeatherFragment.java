/*
 * Fills the activity's weather bottom sheet with one of three kinds of content and remembers
 * which. setLocation (type 1) formats weather JSON, while showAlert (2) and showStorm (3) show
 * their own text; all three go through show, which peeks the sheet when it is hidden. hide
 * dismisses the sheet and resets the type to 0. The sheet is looked up in the host activity on
 * every call, so these calls need an attached activity, and onCreateView must already have set the
 * text views.
 */
package com.brivirel.weatherradar.fragment.weather;

import android.os.*;
import android.support.v4.app.*;
import android.view.*;
import android.widget.*;
import com.brivirel.weatherradar.weather.data.*;
import com.brivirel.weatherradar.weatherlayer.alerts.*;
import com.flipboard.bottomsheet.*;
import com.weatherlive.radar.pro.android.R;
import java.util.*;
import org.json.*;
import timber.log.*;

public class WeatherFragment extends Fragment {
    /**
     * 0 when nothing is shown; otherwise 1 for a location, 2 for an alert and 3 for a storm, as
     * set through show.
     */
    private int contentType;
    private InAppLocation location;
    private TextView title, details;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_weather, container, false);
        title = v.findViewById(R.id.title);
        details = v.findViewById(R.id.details);
        v.setOnClickListener(c -> sheet().expandSheet());
        return v;
    }
    public int getContentType() { return contentType; }
    public InAppLocation getLocation() { return location; }
    public void setLocation(InAppLocation l) {
        String text = "";
        // Missing data leaves the details empty. Malformed JSON is logged and also leaves them
        // empty, while the title still shows the location name.
        if (l.getWeatherData() != null) try {
            JSONObject w = new JSONObject(l.getWeatherData());
            text = getString(R.string.weather_details, w.opt("temperature"), w.opt("condition"), w.opt("humidity"), w.opt("wind"));
        } catch (JSONException e) { Timber.w(e); }
        show(1, l, l.name, text);
    }
    /**
     * Appends each alert on its own line after the details that show has already written, so it
     * has to run after the show call it adds to.
     */
    public void setAlerts(ArrayList<String> alerts) { for (String a : alerts) details.append("\n" + a); }
    public void showAlert(Alert alert) { show(2, null, alert.title, alert.description); }
    public void showStorm(JSONObject storm) { show(3, null, storm.optString("name"), getString(R.string.storm_details, storm.optInt("category"), storm.opt("wind"))); }
    public void hide() { sheet().dismissSheet(); contentType = 0; location = null; }
    public BottomSheetLayout.State getSheetState() { return sheet().getState(); }
    private void show(int type, InAppLocation l, String t, String text) {
        contentType = type;
        location = l;
        title.setText(t);
        details.setText(text);
        // Only a hidden sheet is peeked, so an expanded sheet keeps its state while its content is
        // replaced.
        if (!sheet().isSheetShowing()) sheet().peekSheet();
    }
    private BottomSheetLayout sheet() { return getActivity().findViewById(R.id.weatherSheetLayout); }
}
