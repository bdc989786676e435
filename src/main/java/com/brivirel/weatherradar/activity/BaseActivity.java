/*
 * Base for injected activities: it mirrors the started and resumed lifecycle states in flags and
 * ends subscriptions tied to the resumed phase.
 */
package com.brivirel.weatherradar.activity;

import android.os.*;
import android.support.v7.app.*;
import com.brivirel.weatherradar.app.*;
import com.brivirel.weatherradar.billing.*;
import com.brivirel.weatherradar.settings.*;
import dagger.android.*;
import io.reactivex.disposables.*;
import javax.inject.*;

public class BaseActivity extends AppCompatActivity {
    @Inject Settings settings;
    @Inject public Billing billing;
    @Inject AppState appState;
    Bundle restoredState;
    boolean started, resumed;
    final CompositeDisposable resumeDisposables = new CompositeDisposable();
    /**
     * Injection runs before super.onCreate, so the injected fields are set before the framework
     * restores any fragments.
     */
    @Override protected void onCreate(Bundle savedInstanceState) { AndroidInjection.inject(this); super.onCreate(savedInstanceState); restoredState = savedInstanceState; }
    @Override protected void onStart() { super.onStart(); started = true; }
    @Override protected void onStop() { super.onStop(); started = false; }
    @Override protected void onResume() { super.onResume(); resumed = true; }
    /**
     * clear() rather than dispose() ends the current subscriptions but keeps the container usable
     * for the next resume.
     */
    @Override protected void onPause() { super.onPause(); resumed = false; resumeDisposables.clear(); }
    boolean isFirstLaunch() { return appState.isFirstLaunch(); }
}
