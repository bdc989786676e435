/*
 * Builds the settings sheet's content: spinners for map and overlay type, switches for layers, and
 * a checkbox for each alert group. Each change is stored in Settings at once and then announced as
 * a FragmentResultEvent with request code 104 and a true boolean extra that names what changed.
 */
package com.brivirel.weatherradar.fragment;

import android.os.*;
import android.support.v4.app.*;
import android.support.v4.util.*;
import android.view.*;
import android.widget.*;
import com.brivirel.weatherradar.layer.map.*;
import com.brivirel.weatherradar.layer.overlay.*;
import com.brivirel.weatherradar.settings.*;
import com.brivirel.weatherradar.weatherlayer.alerts.*;
import com.flipboard.bottomsheet.*;
import com.weatherlive.radar.pro.android.R;
import java.util.*;
import org.greenrobot.eventbus.*;

public class SettingsFragment extends Fragment implements AdapterView.OnItemSelectedListener {
    private Settings settings;
    public static void show(FragmentManager fm, int section) {
        SettingsFragment f = new SettingsFragment();
        // commitNow attaches the fragment and builds its view before the lines below use
        // getActivity and getView.
        fm.beginTransaction().replace(R.id.settingsContainer, f).commitNow();
        ((BottomSheetLayout) f.getActivity().findViewById(R.id.settingsSheetLayout)).expandSheet();
        View v = f.getView();
        // Posted so the scroll runs after layout has positioned the sections; section is a child
        // index, so 0 means the top.
        v.post(() -> v.scrollTo(0, ((ViewGroup) v.findViewById(R.id.settingsSections)).getChildAt(section).getTop()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_settings, container, false);
        // Bottom padding equal to the sheet's full height lets even the last section scroll to the
        // top.
        v.findViewById(R.id.settingsSections).setPadding(0, 0, 0, ((View) container.getParent()).getHeight());
        settings = new Settings(getContext());
        AlertSettings alertSettings = new AlertSettings(settings);
        spinner(v.findViewById(R.id.mapType), settings.getMapType());
        spinner(v.findViewById(R.id.overlayType), settings.getOverlayType());
        check(v.findViewById(R.id.legendSwitch), settings.isLegendEnabled(), "legend_state", settings::setLegendEnabled);
        check(v.findViewById(R.id.hurricaneTracker), settings.isHurricaneTrackerEnabled(), "storm_layer", settings::setHurricaneTrackerEnabled);
        // The hurricane and lightning switches both report storm_layer.
        check(v.findViewById(R.id.lightningTracker), settings.isLightningTrackerEnabled(), "storm_layer", settings::setLightningTrackerEnabled);
        String[] keys = getResources().getStringArray(R.array.alert_groups), titles = getResources().getStringArray(R.array.alert_group_titles);
        for (int i = 0; i < keys.length; i++) {
            String key = keys[i];
            CheckBox box = new CheckBox(getContext());
            box.setText(titles[i]);
            ((ViewGroup) v.findViewById(R.id.alertGroups)).addView(box);
            // Each toggle reads the current groups, adds or removes this key, and writes the set
            // back.
            check(box, alertSettings.getGroups().contains(key), "alert_group", on -> {
                Set<String> groups = alertSettings.getGroups();
                if (on) groups.add(key); else groups.remove(key);
                alertSettings.setGroups(groups);
            });
        }
        return v;
    }
    /**
     * Spinner entries must follow the enum's declaration order, because ordinals serve as
     * positions.
     */
    private void spinner(Spinner spinner, Enum<?> selected) { spinner.setSelection(selected.ordinal()); spinner.setOnItemSelectedListener(this); }
    /**
     * The state is set before the listener is attached, so restoring it stores nothing and posts
     * nothing.
     */
    private void check(CompoundButton button, boolean checked, String key, Consumer<Boolean> store) { button.setChecked(checked); button.setOnCheckedChangeListener((b, on) -> { store.accept(on); result(key); }); }
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        boolean map = parent.getId() == R.id.mapType;
        // Spinners call this on their first layout too; an unchanged position returns early, so no
        // result is posted.
        if (position == (map ? settings.getMapType() : settings.getOverlayType()).ordinal()) return;
        if (map) settings.setMapType(MapType.values()[position]); else settings.setOverlayType(OverlayType.values()[position]);
        result(map ? "map_type" : "overlay_type");
    }
    @Override public void onNothingSelected(AdapterView<?> parent) { }
    private void result(String key) { Bundle extras = new Bundle(); extras.putBoolean(key, true); EventBus.getDefault().post(new FragmentResultEvent(104, extras)); }
}
