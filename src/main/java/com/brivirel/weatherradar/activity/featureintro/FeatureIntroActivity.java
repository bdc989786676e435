/*
 * Lists, as plain text, the intro texts for the features named in the intent. It closes on tap and
 * marks those features shown as soon as it is created.
 */
package com.brivirel.weatherradar.activity.featureintro;

import android.content.*;
import android.os.*;
import android.support.v7.app.*;
import android.widget.*;
import com.brivirel.weatherradar.activity.featureintro.data.*;
import com.weatherlive.radar.pro.android.R;
import java.util.*;

public class FeatureIntroActivity extends AppCompatActivity {
    public static Intent createIntent(Context context, ArrayList<String> features) { return new Intent(context, FeatureIntroActivity.class).putStringArrayListExtra("features", features); }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> features = getIntent().getStringArrayListExtra("features");
        // keys and texts are parallel arrays, so lines follow resource order rather than the order
        // of the extra.
        String[] keys = getResources().getStringArray(R.array.feature_intro_keys), texts = getResources().getStringArray(R.array.feature_intro_texts);
        TextView text = new TextView(this);
        for (int i = 0; i < keys.length; i++) if (features.contains(keys[i])) text.append(texts[i] + "\n");
        text.setOnClickListener(v -> finish());
        setContentView(text);
        // Marking happens at creation, so a feature counts as shown even if the user leaves
        // without tapping.
        new FeatureIntroHelper(this).markShown(features);
    }
}
