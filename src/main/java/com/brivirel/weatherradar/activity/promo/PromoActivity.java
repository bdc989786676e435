/*
 * Offers premium and, when the user chooses to buy, hands the purchase off by posting a sticky
 * BillingEvent for the premium SKU before closing.
 */
package com.brivirel.weatherradar.activity.promo;

import android.content.*;
import android.os.*;
import android.support.v7.app.*;
import com.brivirel.weatherradar.event.*;
import com.weatherlive.radar.pro.android.R;
import org.greenrobot.eventbus.*;

public class PromoActivity extends AppCompatActivity {
    /**
     * Only source is stored in the intent.
     */
    public static Intent createIntent(Context context, String promoType, String source, String extra) { return new Intent(context, PromoActivity.class).putExtra("source", source); }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_get_premium);
        findViewById(R.id.buy).setOnClickListener(v -> {
            // Sticky, so a subscriber that registers after this screen closes still receives the
            // event, and AppState.hasPendingAction sees it too.
            EventBus.getDefault().postSticky(new BillingEvent(getString(R.string.premium_sku), getIntent().getStringExtra("source")));
            finish();
        });
    }
}
