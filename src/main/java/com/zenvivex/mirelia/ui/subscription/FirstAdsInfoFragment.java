/*
 * Builds a modal alert dialog that offers listening choices: an ads button, a subscription button,
 * and (when the ads section is hidden) a buy-book button with a price label. newInstance packs its
 * options into the argument bundle, and onCreateDialog reads them back to set up the layout and
 * click handlers. The inflated view is kept in mView so updatePriceButton can reach the price
 * label later. That method runs when the dialog is built, on each resume, and on every
 * "skus-loaded" local broadcast until a price is found.
 */
package com.zenvivex.mirelia.ui.subscription;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zenvivex.mirelia.R;
import com.zenvivex.mirelia.infrastructure.models.Subscription;
import com.zenvivex.mirelia.infrastructure.utils.FontUtil;
import com.zenvivex.mirelia.infrastructure.utils.InAppHelper;
import com.zenvivex.mirelia.infrastructure.utils.Utils;
import com.zenvivex.mirelia.ui.widgets.CustomFontTextView;

import java.util.Locale;

public class FirstAdsInfoFragment extends DialogFragment {

    public static final String TAG = "FIRST_ADS_FRAGMENT";
    private static final String ARG_SOURCE = "source";
    private static final String ARG_HIDE_ADS_SECTION = "hide_ads_section";
    private static final String ARG_BOOK_SKU = "sku";

    /**
     * Null until onCreateDialog inflates the layout; updatePriceButton returns early while it is
     * null, so calls made before the dialog exists are harmless.
     */
    private View mView;
    /**
     * Set to true only when the ads section stays visible; onCancel reads it to decide whether to
     * go past its early return.
     */
    private boolean mShowAdsOnCancel = false;

    public FirstAdsInfoFragment() {
    }

    /**
     * A null source or SKU is not stored, so later reads fall back: the source becomes "Player
     * remove ads dialog" and the SKU becomes null, which skips the price lookup.
     */
    public static FirstAdsInfoFragment newInstance(String sourceName, boolean hideAdsSection, String defaultBookSku) {
        FirstAdsInfoFragment fragment = new FirstAdsInfoFragment();
        Bundle args = new Bundle();

        if (sourceName != null) {
            args.putString(ARG_SOURCE, sourceName);
        }
        args.putBoolean(ARG_HIDE_ADS_SECTION, hideAdsSection);

        if (defaultBookSku != null) {
            args.putString(ARG_BOOK_SKU, defaultBookSku);
        }

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is registered only while the fragment is resumed, so price updates reach it
        // only while it is on screen; the direct call that follows covers SKUs that loaded before
        // registration.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mPriceLoadReceiver, new IntentFilter("skus-loaded"));
        updatePriceButton();
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mPriceLoadReceiver);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        mView = getActivity().getLayoutInflater().inflate(R.layout.dialog_first_ads_info, null);

        boolean hideAdsSection = getArguments().getBoolean(ARG_HIDE_ADS_SECTION, false);
        // The hidden-ads variant wires the buy-book button instead; the other variant only sets
        // mShowAdsOnCancel.
        if (hideAdsSection) {
            LinearLayout adsSection = (LinearLayout)mView.findViewById(R.id.section_ads);
            adsSection.setVisibility(View.GONE);

            Button buyBookBtn = (Button)mView.findViewById(R.id.button_buy_book);
            buyBookBtn.setTypeface(FontUtil.get(mView.getContext(), "Circe-Regular.otf"));
            buyBookBtn.setOnClickListener(v -> {
                getDialog().dismiss();

                // The SKU is read at click time and is null if newInstance was given none.
                String bookSku = getArguments().getString(ARG_BOOK_SKU, null);
                InAppHelper.getInstance().buyProduct(bookSku, "inapp", (AppCompatActivity)getActivity());
            });

            // mView is already assigned here, so a cached price can show at once; onResume repeats
            // the update later.
            updatePriceButton();
        } else {
            mShowAdsOnCancel = true;
        }
        builder.setView(mView);

        Button adsBtn = (Button)mView.findViewById(R.id.button_listen_ads);
        adsBtn.setTypeface(FontUtil.get(mView.getContext(), "Circe-Regular.otf"));
        adsBtn.setOnClickListener(v -> {
            getDialog().dismiss();

            // Choosing ads clears the shared static flag in Utils as well as dismissing the
            // dialog.
            Utils.showAdsOnPurchaseCancel = false;
        });

        // subscribe btn
        Button subsBtn = (Button)mView.findViewById(R.id.button_listen_subs);
        subsBtn.setTypeface(FontUtil.get(mView.getContext(), "Circe-Regular.otf"));
        Subscription subscription = InAppHelper.getInstance().getDefaultSubscription();

        // With a 7-day trial, the "days" plural for quantity 7 is formatted with 7 and placed into
        // the button text; a missing subscription or a trial of 0 falls back to the plain activate
        // label.
        if (subscription != null && subscription.getTrialPeriod() > 0) {
            int days = subscription.getTrialPeriod();
            String pluralFormatString = getResources().getQuantityString(R.plurals.days, days);
            pluralFormatString = String.format(Locale.getDefault(), pluralFormatString, days);

            String trialDuration = getString(R.string.first_ads_dialog_button_subs, pluralFormatString);
            subsBtn.setText(trialDuration);
        } else {
            subsBtn.setText(R.string.button_activate);
        }

        final String source = (getArguments() != null && (getArguments().getString(ARG_SOURCE) != null))
                ? getArguments().getString(ARG_SOURCE)
                : "Player remove ads dialog";

        subsBtn.setOnClickListener(v -> {
            getDialog().dismiss();
            Utils.startSubscriptionPurchaseFlow((AppCompatActivity)getActivity(), source);
        });

        // Create the AlertDialog object and return it
        return builder.create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        // Returns without further work when the ads section was hidden or the fragment is no
        // longer attached to an activity.
        if (!mShowAdsOnCancel || getActivity() == null) {
            return;
        }
    }

    static final void onPurchaseCallbackChecked() {
    }

    static final void onCancelCallbackChecked() {
    }

    private final BroadcastReceiver mPriceLoadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updatePriceButton();
        }
    };

    /**
     * The purchase section is shown only when a SKU was given and InAppHelper returns a price for
     * it; a null SKU or a null price leaves the section as the layout defines it.
     */
    private void updatePriceButton() {
        if (mView == null) {
            return;
        }

        boolean priceFound = false;
        String bookSku = getArguments().getString(ARG_BOOK_SKU, null);
        if (bookSku != null) {
            String priceText = InAppHelper.getInstance().getPriceForSku(bookSku, getContext());
            if (priceText != null) {
                priceFound = true;
                CustomFontTextView priceLabel = (CustomFontTextView)mView.findViewById(R.id.price_label);
                priceLabel.setText(getString(R.string.ads_button_buy_book, priceText));
            }
        }

        if (priceFound) {
            mView.findViewById(R.id.section_purchase).setVisibility(View.VISIBLE);

            // After a price is found, the receiver is removed so later "skus-loaded" broadcasts do
            // not repeat the update.
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mPriceLoadReceiver);
        }
    }
}
