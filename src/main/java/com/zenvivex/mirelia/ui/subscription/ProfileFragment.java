/*
 * Shows the account screen: subscription status with a remaining-time label, a merchant id that
 * can be copied, a push-notification switch, and a list of subscription offers built from a server
 * list and store prices. onCreateView wires the buttons, fills the view from local user state
 * through reloadData and then starts loadRemoteData. The request callback stores mSubscriptions
 * and rebuilds the offer rows through reloadSubscriptionsList. While the fragment is resumed,
 * local broadcasts for loaded SKUs, changed subscription state and a loaded profile repeat both
 * refreshes without touching the progress indicators. A menu item starts a code scan, and its
 * result is routed when it is a supported URI with a route or auth host.
 */
package com.zenvivex.mirelia.ui.subscription;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.c_2;
import android.support.v7.app.d_2;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.Toast;

import com.zenvivex.mirelia.R;
import com.zenvivex.mirelia.infrastructure.api.ApiManager;
import com.zenvivex.mirelia.infrastructure.models.Subscription;
import com.zenvivex.mirelia.infrastructure.models.SubscriptionInfo;
import com.zenvivex.mirelia.infrastructure.models.SubscriptionsResponse;
import com.zenvivex.mirelia.infrastructure.models.User;
import com.zenvivex.mirelia.infrastructure.utils.InAppHelper;
import com.zenvivex.mirelia.infrastructure.utils.PrefUtils;
import com.zenvivex.mirelia.infrastructure.utils.Router;
import com.zenvivex.mirelia.infrastructure.utils.TextUtils;
import com.zenvivex.mirelia.infrastructure.utils.TypefaceSpan;
import com.zenvivex.mirelia.shared.TitledFragment;
import com.zenvivex.mirelia.ui.feedback.FeedbackActivity;
import com.zenvivex.mirelia.ui.widgets.CustomFontTextView;
import com.google.zxing.c.a.a;
import com.google.zxing.c.a.b;

import java.text.DateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.b_2;
import retrofit2.l;

/**
 * Implements the swipe-refresh listener so that a pull gesture re-runs loadRemoteData, and
 * supplies a styled title through TitledFragment.
 */
public class ProfileFragment extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener, TitledFragment {
    public static final String TAG = "ProfileFragment";

    /**
     * Argument key under which newInstance stores the action source; onCreateView reads it back
     * and falls back to a fixed label when it is absent.
     */
    private static final String ACTION_SOURCE = "actionSource";

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private LinearLayout mSubscriptionsList;
    private ProgressBar mProgressBar;
    private CustomFontTextView mPurchaseIntroView;
    private CustomFontTextView mWebsiteButton;
    /**
     * Offers from the last successful server response, sorted by ascending period. It stays null
     * until a response arrives, and reloadSubscriptionsList treats null like an empty list.
     */
    private List<Subscription> mSubscriptions;
    private String mActionSource;
    
    /**
     * Places the action source in the arguments bundle so that it survives fragment recreation.
     * onCreateView reads getArguments() directly, so it relies on arguments having been set here.
     */
    public static ProfileFragment newInstance(String actionSource) {
        Bundle args = new Bundle();
        args.putString(ACTION_SOURCE, actionSource);

        ProfileFragment fragment = new ProfileFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this, onCreateOptionsMenu is not called and the scan item never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_profile,
                container, false);

        mProgressBar = rootView.findViewById(R.id.progress_bar);
        mSwipeRefreshLayout = rootView.findViewById(R.id.swipe_layout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.text_6);

        mSubscriptionsList = rootView.findViewById(R.id.subscription_type_list);
        mWebsiteButton = rootView.findViewById(R.id.button_website);
        mWebsiteButton.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.company.example"))));

        mPurchaseIntroView = rootView.findViewById(R.id.purchase_intro_label);
        CustomFontTextView customerSupportButton = rootView.findViewById(R.id.support_button);
        CustomFontTextView merchantIdLabel = rootView.findViewById(R.id.merchant_id_label);
        CustomFontTextView helpButton = rootView.findViewById(R.id.help_button);
        CustomFontTextView resetProfileLabel = rootView.findViewById(R.id.reset_user_label);
        CustomFontTextView privacyLabel = rootView.findViewById(R.id.privacy_policy_label);

        mActionSource = getArguments().
                getString(ACTION_SOURCE, "Subscriptions screen");

        customerSupportButton.setOnClickListener(v -> startActivity(new Intent(getActivity(),
                FeedbackActivity.class)));
        // Copies the merchant id to the clipboard and confirms with a toast. Nothing happens when
        // the user has no merchant id or the clipboard service is not available.
        merchantIdLabel.setOnClickListener(v -> {
            Activity activity = getActivity();
            User user = User.getInstance(v.getContext());
            String merchantId = user.getMerchantId(activity);
            if (merchantId != null) {
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(
                        Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    ClipData clip = ClipData.newPlainText("merchant id", merchantId);
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(activity, R.string.merchant_id_copied, Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });
        helpButton.setOnClickListener(v -> startActivity(new Intent(getActivity(),
                HelpActivity.class)));
        // Confirms before resetting the user. The handler bound to the cancel string only
        // dismisses the dialog. The one bound to yes resets the local user, refills the view from
        // the reset state, and asks InAppHelper to reload purchases.
        resetProfileLabel.setOnClickListener((v) -> {
            c_2.a builder = new c_2.a(getActivity());
            builder.a(R.string.reset_user_alert_title);
            builder.b(R.string.reset_user_alert_message);
            builder.c(R.string.cancel, (dialog, id) -> dialog.dismiss());
            builder.a(R.string.yes, (dialog, which) -> {
                FragmentActivity activity = getActivity();
                User.getInstance(activity).reset(activity);
                reloadData();
                InAppHelper.getInstance().loadPurchases(activity, null);
            });
            builder.b().show();
        });
        privacyLabel.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.company.example/privacy.html"))));

        // Forces the support, merchant id, reset, privacy and help entries visible. reloadData
        // then hides the merchant id label again when there is no id.
        customerSupportButton.setVisibility(View.VISIBLE);
        merchantIdLabel.setVisibility(View.VISIBLE);
        resetProfileLabel.setVisibility(View.VISIBLE);
        privacyLabel.setVisibility(View.VISIBLE);
        helpButton.setVisibility(View.VISIBLE);

        // reloadData shows the locally known state at once, before the network request and the
        // remote status update started by loadRemoteData complete.
        reloadData();
        loadRemoteData();

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Releases the loader registered under id 7 before the fragment itself is destroyed.
        LoaderManager loaderManager = getLoaderManager();
        loaderManager.destroyLoader(7);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The receiver is registered only while resumed and removed in onPause, so broadcasts sent
        // while the fragment is in the background do not reach it.
        IntentFilter filter = new IntentFilter();
        filter.addAction("skus-loaded");
        filter.addAction("subs_state_changed");
        filter.addAction("profile_loaded");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, filter);
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);

        super.onPause();
    }

    /**
     * All three actions trigger the same refresh. Passing false twice means an empty list shows no
     * error toast, and the progress bar and refresh spinner keep whatever state they had.
     */
    private final BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            reloadData();
            reloadSubscriptionsList(false, false);
        }
    };

    /**
     * Fills the status, merchant id and notification areas from the local User. It returns early
     * when the view or activity is gone, since broadcasts and network callbacks can arrive after
     * that.
     */
    private void reloadData() {
        View rootView = getView();
        if (rootView == null) {
            return;
        }

        View layoutSubscription = rootView.findViewById(R.id.active_subscription_layout);

        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        User user = User.getInstance(activity);
        if (user.hasSubscription()) {
            mPurchaseIntroView.setText(R.string.active_subscriptions_intro);
            CustomFontTextView labelSubscriptionStatus
                    = rootView.findViewById(R.id.active_subscription_label);

            String expirationDateLabel;

            Date expirationDate = user.getSubscriptionExpirationDate();
            Date currentDate = new Date();
            // toDays truncates the remaining time. For example, 36 hours remaining gives 1 day and
            // the tomorrow wording, 23 hours gives 0 and the hours branch, and 50 hours gives 2
            // and the plain date format.
            long timeRemaining = expirationDate.getTime() - currentDate.getTime();
            long daysRemaining = TimeUnit.MILLISECONDS.toDays(timeRemaining);
            if (daysRemaining == 1) {
                DateFormat dateFormat = DateFormat
                        .getDateInstance(DateFormat.MEDIUM);
                String formattedDate = dateFormat.format(expirationDate);
                expirationDateLabel = getString(R.string.subs_expiration_tomorrow,
                        formattedDate);
            } else if (daysRemaining == 0) {
                // Under one full hour toHours gives 0, so a fixed within-an-hour string is used
                // instead of a plural count.
                int hoursRemaining = (int) TimeUnit.MILLISECONDS.toHours(timeRemaining);
                if (hoursRemaining > 0) {
                    String subsExpirationIn = getResources()
                            .getQuantityString(R.plurals.hours, hoursRemaining, hoursRemaining);
                    expirationDateLabel = getString(R.string.subs_expiration_hours_format,
                            subsExpirationIn);
                } else {
                    expirationDateLabel = getString(R.string.subs_expiration_in_hour);
                }
            } else {
                DateFormat dateFormat = DateFormat
                        .getDateInstance(DateFormat.MEDIUM);
                String formattedDate = dateFormat.format(expirationDate);
                expirationDateLabel = getString(R.string.subs_expiration_format,
                        formattedDate);
            }
            labelSubscriptionStatus.setText(expirationDateLabel);
            layoutSubscription.setVisibility(View.VISIBLE);
            // An active subscription ends any loading state and hides the website button.
            mProgressBar.setVisibility(View.GONE);
            mSwipeRefreshLayout.setRefreshing(false);
            mWebsiteButton.setVisibility(View.GONE);
        } else {
            // Without a subscription, site accounts are pointed to the website button instead of
            // in-app offers; reloadSubscriptionsList also leaves the offer list empty for them.
            if (user.isSiteAccount()) {
                mWebsiteButton.setVisibility(View.VISIBLE);
                mPurchaseIntroView.setText(R.string.site_account_intro);
            } else {
                mWebsiteButton.setVisibility(View.GONE);
                mPurchaseIntroView.setText(R.string.subscriptions_intro);
            }
            layoutSubscription.setVisibility(View.GONE);
        }

        CustomFontTextView merchantIdLabel = rootView.findViewById(R.id.merchant_id_label);
        String merchantId = user.getMerchantId(activity);
        if (merchantId != null) {
            merchantIdLabel.setText(getString(R.string.merchant_id_format, merchantId));
            merchantIdLabel.setVisibility(View.VISIBLE);
        } else {
            merchantIdLabel.setText(null);
            merchantIdLabel.setVisibility(View.GONE);
        }

        View notificationSettings = rootView.findViewById(R.id.notifications_settings);
        // Notification settings appear only for users holding an access token. The switch shows
        // the stored preference, and each toggle is passed to the user object together with the
        // activity.
        if (user.getAccessToken() != null) {
            notificationSettings.setVisibility(View.VISIBLE);
            Switch notificationsSwitch = rootView.findViewById(R.id.notifications_switch);
            notificationsSwitch.setChecked(PrefUtils.getReceivePushNotifications(activity));
            notificationsSwitch.setOnCheckedChangeListener(
                    (buttonView, isChecked) -> user.setPushNotificationsEnabled(isChecked,
                            activity));
        } else {
            notificationSettings.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the offer rows from mSubscriptions. showErrorIfEmpty decides whether an absent or
     * empty list shows a failure toast, and hideProgress decides whether the loading indicators
     * are turned off at the end. The network callbacks pass true for both; the broadcast receiver
     * passes false for both.
     */
    private void reloadSubscriptionsList(boolean showErrorIfEmpty, boolean hideProgress) {
        d_2 activity = (d_2) getActivity();
        if (activity == null) {
            return;
        }

        // Once an activity is present, old rows are cleared before any branch, so site accounts
        // and empty lists end with an empty container.
        mSubscriptionsList.removeAllViews();

        if (User.getInstance(activity).isSiteAccount()) {
            if (hideProgress) {
                mProgressBar.setVisibility(View.GONE);
                mSwipeRefreshLayout.setRefreshing(false);
            }
            return;
        }

        if (mSubscriptions != null && mSubscriptions.size() > 0) {
            LayoutInflater inflater = activity.getLayoutInflater();

            // Finds the shortest-period offer. The strict comparison keeps the first of several
            // equal periods, which after the ascending sort is the earliest one in the list. Its
            // price per day is the baseline for every discount below.
            Subscription minSub = null;
            int mindays = Integer.MAX_VALUE;
            for (Subscription sub : mSubscriptions) {
                if (sub.getPeriod() < mindays) {
                    mindays = Math.min(mindays, sub.getPeriod());
                    minSub = sub;
                }
            }

            // Stays 0 when the shortest period is not positive or no offer was found, which
            // disables all sale labels further down.
            double minSubDayPrice = 0.;
            if (mindays > 0 && minSub != null) {
                double minPrice = InAppHelper.getInstance().getPriceValueForSku(minSub.getProductId()
                        , activity);
                minSubDayPrice = minPrice / mindays;
            }

            User user = User.getInstance(activity);
            SubscriptionInfo subscriptionInfo = user.getSubscriptionInfo();
            // A missing SubscriptionInfo counts as trial not used, with no current or next
            // subscription.
            boolean trialUsed = subscriptionInfo != null && subscriptionInfo.isTrialUsed();
            String currentSubscriptionId = subscriptionInfo == null ? null :
                    subscriptionInfo.getCurrentSubscriptionId();
            String nextSubscriptionId = subscriptionInfo == null ? null :
                    subscriptionInfo.getNextSubscriptionId();

            for (Subscription subscription : mSubscriptions) {
                View rootView = inflater
                        .inflate(R.layout.item_subscription, mSubscriptionsList, false);

                String discountLabelText = null;

                View button = rootView.findViewById(R.id.subscription_button);
                CustomFontTextView durationLabel = rootView.findViewById(R.id.duration_label);
                CustomFontTextView priceLabel = rootView.findViewById(R.id.price_label);
                ImageView giftView = rootView.findViewById(R.id.gift_view);
                CustomFontTextView discountLabel = rootView.findViewById(R.id.discount_label);
                CustomFontTextView trialInfoLabel = rootView.findViewById(R.id.trial_info_label);

                int period = subscription.getPeriod();
                String price = InAppHelper.getInstance().getPriceForSku(subscription.getProductId(),
                        activity);
                int trialPeriod = subscription.getTrialPeriod();
                // When a trial exists and is unused, the row becomes a free-trial offer: blue
                // background, gift icon, a free-days title, no price or discount, and a note on
                // what is charged after the trial.
                if (trialPeriod > 0 && !trialUsed) {
                    button.setBackgroundResource(R.drawable.blue_button_background);
                    giftView.setVisibility(View.VISIBLE);
                    durationLabel.setText(getString(R.string.free_format,
                            getResources().getQuantityString(R.plurals.days,
                                    trialPeriod, trialPeriod)));
                    priceLabel.setVisibility(View.GONE);
                    priceLabel.setText(null);
                    discountLabel.setVisibility(View.GONE);
                    discountLabel.setText(null);

                    String period2;

                    // Describes the billed period. 360 days or more shows one year. Otherwise
                    // whole months are used when there is at least one (90 gives 3 months, 45
                    // gives 1 month), and days below 30. Without a price or a positive period, the
                    // short trial text is used instead.
                    if (price != null && period > 0) {
                        if (period >= 360) {
                            period2 = getResources().getQuantityString(R.plurals.years, 1);
                        } else {
                            int months = period / 30;
                            if (months >= 1) {
                                period2 = getResources()
                                        .getQuantityString(R.plurals.months, months, months);
                            } else {
                                period2 = getResources()
                                        .getQuantityString(R.plurals.days, period, period);
                            }
                        }
                    } else {
                        period2 = null;
                    }

                    String trialText;
                    if (period2 != null) {
                        trialText = getString(R.string.trial_info, price, period2);
                    } else {
                        trialText = getString(R.string.trial_info_short);
                    }

                    trialInfoLabel.setText(trialText);
                    trialInfoLabel.setVisibility(View.VISIBLE);
                } else {
                    button.setBackgroundResource(R.drawable.blue_button_background_empty);
                    giftView.setVisibility(View.GONE);
                    durationLabel.setText(subscription.getName());
                    priceLabel.setText(price);
                    priceLabel.setVisibility(View.VISIBLE);

                    // The current and next subscriptions are disabled and labelled as such instead
                    // of showing a discount. Both checks apply only while the user has an active
                    // subscription.
                    if (user.hasSubscription() && subscription.getProductId()
                            .equals(currentSubscriptionId)) {
                        button.setEnabled(false);
                        discountLabelText = getString(R.string.current_subscription);
                    } else if (user.hasSubscription() && subscription.getProductId()
                            .equals(nextSubscriptionId)) {
                        button.setEnabled(false);
                        discountLabelText = getString(R.string.next_subscription);
                    } else {
                        String dayPriceText = null;
                        // The discount compares each offer's daily price with the shortest offer's
                        // daily price. Example: 30 days at 3.00 gives 0.10 per day; 360 days at
                        // 24.00 gives about 0.0667 per day, so (1 - 0.0667 / 0.10) * 100 is about
                        // 33.3 percent. Results outside the open range 0 to 100, including 0 for
                        // the shortest offer itself, show no sale text.
                        if (minSubDayPrice > 0 && priceLabel.getText() != null) {
                            double subscriptionPrice = InAppHelper.getInstance()
                                    .getPriceValueForSku(subscription.getProductId(), activity);
                            if (period > 0 && subscriptionPrice > 0) {
                                double dayPrice = subscriptionPrice / period;
                                double discountPercent = (1. - dayPrice / minSubDayPrice)
                                        * 100;
                                if (discountPercent < 100 && discountPercent > 0) {
                                    dayPriceText = getString(R.string.sale, discountPercent);
                                }
                            }
                        }

                        // Bonus days become one phrase appended after any sale text, separated by
                        // a space. Exactly 7 shows one week. 30 or more shows whole months (45
                        // gives 1 month). Other values show days (14 gives 14 days).
                        int bonusDays = subscription.getBonusDays();

                        String bonusDaysText = null;
                        if (bonusDays > 0) {
                            if (bonusDays == 7) {
                                int weeks = bonusDays / 7;
                                bonusDaysText = getResources()
                                        .getQuantityString(R.plurals.weeks, weeks, weeks);
                            } else if (bonusDays >= 30) {
                                int months = bonusDays / 30;
                                bonusDaysText = getResources()
                                        .getQuantityString(R.plurals.months, months, months);
                            } else {
                                bonusDaysText = getResources()
                                        .getQuantityString(R.plurals.days, bonusDays, bonusDays);
                            }
                            bonusDaysText = getString(R.string.bonus_format, bonusDaysText);

                            if (dayPriceText != null) {
                                dayPriceText += " " + bonusDaysText;
                            } else {
                                dayPriceText = bonusDaysText;
                            }
                        }

                        discountLabelText = dayPriceText;
                    }

                    if (discountLabelText != null) {
                        discountLabel.setText(discountLabelText);
                        discountLabel.setVisibility(View.VISIBLE);
                    } else {
                        discountLabel.setVisibility(View.GONE);
                        discountLabel.setText(null);
                    }
                    trialInfoLabel.setVisibility(View.GONE);
                    trialInfoLabel.setText(null);
                }

                mSubscriptionsList.addView(rootView);

                // The offer is stored as the button tag, and the click handler reads it back from
                // the view. The click starts a purchase of that product id with the type string
                // subs.
                button.setTag(subscription);
                button.setOnClickListener(v -> {
                    Subscription sub = (Subscription)v.getTag();
                    InAppHelper.getInstance().buyProduct(sub.getProductId(),
                            "subs", (d_2) getActivity());

                    String actionSource = this.mActionSource;
                });
            }
        } else if (showErrorIfEmpty) {
            Toast.makeText(getActivity(), R.string.failed_load_subscriptions, Toast.LENGTH_SHORT)
                    .show();
        }

        if (hideProgress) {
            mProgressBar.setVisibility(View.GONE);
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Runs at creation and on pull to refresh. It starts the asynchronous offer request and asks
     * User to update the remote subscription status for the current activity.
     */
    private void loadRemoteData() {
        loadSubscriptionsList();

        d_2 activity = (d_2) getActivity();
        if (activity != null) {
            User.getInstance(activity).updateRemoteSubscriptionStatus(null,
                    activity);
        }
    }

    /**
     * Requests the offer list from the API service. The list is kept only when the response passes
     * its check and the body exists and reports success; it is then sorted and handed to
     * InAppHelper while an activity is attached. In every outcome, including failure, the rows are
     * rebuilt with error and progress hiding enabled. A failed request still shows an earlier list
     * if one was kept, and otherwise shows the toast.
     */
    private void loadSubscriptionsList() {
        b_2<SubscriptionsResponse> subscriptionListCall = ApiManager.getInstance().getService()
                .getSubscriptionList();
        subscriptionListCall.a(new retrofit2.d_2<SubscriptionsResponse>() {
            @Override
            public void onResponse(b_2<SubscriptionsResponse> call,
                    l<SubscriptionsResponse> response) {
                if (response.a()) {
                    SubscriptionsResponse subscriptionsResponse = response.b();
                    if (subscriptionsResponse != null && subscriptionsResponse.isSuccess()) {
                        mSubscriptions = subscriptionsResponse.getSubscriptions();
                        // Sorts ascending by period, so the rows appear from shortest to longest
                        // and the minimum search above finds the earliest shortest offer.
                        Collections.sort(mSubscriptions, (t1, t2) ->
                                t1.getPeriod() - t2.getPeriod());

                        FragmentActivity activity = getActivity();
                        if (activity != null) {
                            InAppHelper.getInstance().setSubscriptions(mSubscriptions, activity);
                        }
                    }
                }

                reloadSubscriptionsList(true, true);
            }

            @Override
            public void onFailure(b_2<SubscriptionsResponse> call, Throwable t) {
                reloadSubscriptionsList(true, true);
            }
        });
    }

    @Override
    public void onRefresh() {
        loadRemoteData();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.profile, menu);
        MenuItem qrIcon = menu.findItem(R.id.action_qr);
        Drawable drawable = qrIcon.getIcon();
        // The drawable is mutated before tinting, so the accent color filter applies only to this
        // instance and not to other uses of the same icon resource.
        drawable.mutate().setColorFilter(getResources().getColor(R.color.theme_accent), PorterDuff
                .Mode.SRC_IN);
        qrIcon.setIcon(drawable);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Sets up the scan with a format list of QR_CODE and a prompt string, then starts it. The
        // outcome comes back through onActivityResult.
        if (id == R.id.action_qr) {
            a integrator = a.a(this);
            integrator.a(new String[] { "QR_CODE" });
            integrator.a(false);
            integrator.a(getString(R.string.qr_scanner_prompt));
            integrator.a(0);
            integrator.b(true);
            integrator.c(true);
            integrator.c();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // When the static parse returns null, the result is not handled here and goes to the
        // superclass. It is also passed on when the fragment has no context.
        b result = a.a(requestCode, resultCode, intent);
        if (result != null) {
            Context context = getContext();
            if (context == null) {
                super.onActivityResult(requestCode, resultCode, intent);
                return;
            }

            // A null content string is reported as a failed scan.
            if (result.a() == null) {
                Toast.makeText(context, R.string.failed_to_scan_qr, Toast.LENGTH_LONG).show();
            } else {
                boolean routed = false;
                Uri data = Uri.parse(result.a());
                // The content is routed only when it parses to a URI whose scheme Router accepts
                // and whose host is route or auth. The trimmed path, passed through
                // TextUtils.strip with a slash, is the route. Any other content shows the
                // unsupported toast.
                if (data != null && Router.isSchemeSupported(data.getScheme(), context)) {
                    String host = data.getHost();
                    if ("route".equals(host) || "auth".equals(host)) {
                        // open route path
                        String routePath = data.getPath().trim();
                        routePath = TextUtils.strip(routePath, "/");
                        Router.routeTo(routePath, (d_2) getActivity());
                        routed = true;
                    }
                }
                if (!routed) {
                    Toast.makeText(context, R.string.qr_unsupported, Toast.LENGTH_LONG)
                    .show();
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public SpannableString getTitle() {
        // The span covers the whole title text and applies the named font through TypefaceSpan.
        SpannableString s = new SpannableString(getString(R.string.menu_profile));
        s.setSpan(new TypefaceSpan(getContext(), "Circe-Regular.otf"), 0, s.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return s;
    }
}
