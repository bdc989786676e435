/*
 * Dialog that offers the premium purchase. show stores the source in the fragment's arguments.
 * onCreateView looks up the premium SKU's price on an I/O thread and shows it on the main thread.
 * The buy button hands the purchase off as a sticky BillingEvent and then closes the dialog.
 */
package com.brivirel.weatherradar.fragment.getpremium;

import android.os.*;
import android.support.v4.app.*;
import android.view.*;
import android.widget.*;
import com.brivirel.weatherradar.activity.*;
import com.brivirel.weatherradar.event.*;
import com.weatherlive.radar.pro.android.R;
import io.reactivex.*;
import io.reactivex.android.schedulers.*;
import io.reactivex.schedulers.*;
import org.greenrobot.eventbus.*;
import timber.log.*;

public class GetPremiumFragment extends DialogFragment {
    public static void show(FragmentManager fm, String source, String screen) {
        GetPremiumFragment f = new GetPremiumFragment();
        f.setArguments(new Bundle());
        f.getArguments().putString("source", source);
        f.show(fm, "get_premium");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_get_premium, container, false);
        String sku = getString(R.string.premium_sku);
        TextView price = v.findViewById(R.id.price);
        // The host activity must be a BaseActivity. A null lookup result completes the Maybe
        // without setting any text, and errors are only logged through Timber.
        Maybe.fromCallable(() -> ((BaseActivity) getActivity()).billing.skuDetails(sku)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(d -> price.setText(d.getPriceText()), Timber::w);
        v.findViewById(R.id.buy).setOnClickListener(b -> {
            // The event is posted sticky, so a subscriber that registers after this dialog is gone
            // still receives it. The source recorded by show travels with it.
            EventBus.getDefault().postSticky(new BillingEvent(sku, getArguments().getString("source")));
            dismiss();
        });
        return v;
    }
}
