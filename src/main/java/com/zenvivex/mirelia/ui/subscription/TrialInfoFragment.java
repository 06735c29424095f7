/*
 * Shows a dialog with two choices. One is a subscription, whose button names the free trial days
 * when the default subscription has a trial. The other is a one-off purchase of the SKU passed in
 * the arguments. The purchase section stays hidden until a price for that SKU is known: onResume
 * listens for skus-loaded broadcasts and calls updatePriceButton. That method reveals the section
 * and stops listening once a price is found, and it does nothing until onCreateDialog has built
 * mView.
 */
package com.zenvivex.mirelia.ui.subscription;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.c_2;
import android.support.v7.app.d_2;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.zenvivex.mirelia.R;
import com.zenvivex.mirelia.infrastructure.models.Subscription;
import com.zenvivex.mirelia.infrastructure.utils.FontUtil;
import com.zenvivex.mirelia.infrastructure.utils.InAppHelper;
import com.zenvivex.mirelia.infrastructure.utils.Utils;
import com.zenvivex.mirelia.ui.widgets.CustomFontTextView;

import java.util.Locale;

public class TrialInfoFragment extends DialogFragment {
    public static final String TAG = "TRIAL_FRAGMENT";
    /**
     * Argument key for the item's SKU, read by both the price lookup and the buy button. Without
     * it, the purchase section is never revealed.
     */
    public static final String ARG_BOOK_SKU = "sku";

    private View mView;

    @Override
    public void onResume() {
        super.onResume();

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mPriceLoadReceiver, new
                IntentFilter("skus-loaded"));
        updatePriceButton();
    }

    @Override
    public void onPause() {
        super.onPause();

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mPriceLoadReceiver);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        c_2.a builder = new c_2.a(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();

        mView = inflater.inflate(R.layout.dialog_trial_info, null);
        builder.b(mView);

        Button subsButton = mView.findViewById(R.id.button_listen_subs);
        subsButton.setTypeface(FontUtil.get(mView.getContext(), "Circe-Regular.otf"));
        Subscription freeTrialSub = InAppHelper.getInstance().getDefaultSubscription();
        // Trial wording is used only when a default subscription exists and has a positive trial
        // period. The days plural string serves as a format mask that is filled with the count.
        boolean subsTrial = freeTrialSub != null && freeTrialSub.getTrialPeriod() > 0;
        if (subsTrial) {
            int trialPeriod = freeTrialSub.getTrialPeriod();
            String mask = getResources().getQuantityString(R.plurals.days, trialPeriod);
            subsButton.setText(getString(R.string.first_ads_dialog_button_subs,
                    String.format(Locale.getDefault(), mask, trialPeriod)));
        } else {
            subsButton.setText(R.string.button_activate);
        }
        // Each button dismisses the dialog before starting its own purchase flow.
        subsButton.setOnClickListener(v -> {
            getDialog().dismiss();
            d_2 activity = (d_2) getActivity();
            Utils.startSubscriptionPurchaseFlow(activity, "Player info screen");
        });

        Button buyBookButton = mView.findViewById(R.id.button_buy_book);
        buyBookButton.setTypeface(FontUtil.get(mView.getContext(), "Circe-Regular.otf"));
        buyBookButton.setOnClickListener(v -> {
            getDialog().dismiss();

            String sku = getArguments().getString(ARG_BOOK_SKU, null);
            d_2 activity = (d_2) getActivity();
            InAppHelper.getInstance().buyProduct(sku, "inapp", activity);
        });

        return builder.b();
    }

    /**
     * Returns early until onCreateDialog has built the view. After that, it is called on every
     * resume and on each skus-loaded broadcast.
     */
    private void updatePriceButton() {
        if (mView == null) {
            return;
        }

        boolean bookButtonUpdated = false;

        String sku = getArguments().getString(ARG_BOOK_SKU, null);
        if (sku != null) {
            String price = InAppHelper.getInstance().getPriceForSku(sku, getContext());
            if (price != null) {
                CustomFontTextView priceLabel = mView.findViewById(R.id.price_label);
                priceLabel.setText(getString(R.string.download_button_buy_book, price));
                bookButtonUpdated = true;
            }
        }

        // Once a price is shown, the receiver is unregistered right away, since later SKU
        // broadcasts cannot change the section again.
        if (bookButtonUpdated) {
            mView.findViewById(R.id.section_purchase).setVisibility(View.VISIBLE);
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mPriceLoadReceiver);
        }
    }

    private final BroadcastReceiver mPriceLoadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updatePriceButton();
        }
    };
}
