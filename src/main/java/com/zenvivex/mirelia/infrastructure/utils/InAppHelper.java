/*
 * Wraps the in-app billing service as a single shared instance. It caches product details and
 * their purchase type per SKU, keeps the subscription list received from the backend, collects the
 * user's owned purchases and starts purchase flows. Subscription lists passed to setSubscriptions
 * trigger loadSkus, which queries details on a background handler thread and then sends a local
 * SKUS_LOADED broadcast. Billing queries read mService and mPackageName, so both need to be set
 * first; with no service, most entry points return early or show a toast. A purchase runs through
 * buyProduct, then onInAppActivityResult, which reloads all owned purchases and hands them to
 * User.
 */
package com.zenvivex.mirelia.infrastructure.utils;

import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.d_2;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.zenvivex.mirelia.R;
import com.zenvivex.mirelia.infrastructure.api.ApiService;
import com.zenvivex.mirelia.infrastructure.models.Subscription;
import com.zenvivex.mirelia.infrastructure.models.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppHelper {

    /**
     * Request code that buyProduct passes when starting the purchase intent sender, so the caller
     * can match the result that comes back.
     */
    public static final int PURCHASE_INTENT_CODE = 1003;
    /**
     * Action of the local broadcast sent at the end of every loadSkus run, whether or not any
     * details were actually fetched.
     */
    public static final String SKUS_LOADED = "skus-loaded";
    /**
     * API version sent with every billing service call in this class.
     */
    private static final int BILLING_API_VERSION = 5;
    /**
     * Purchase-type strings passed to the service and recorded per SKU in mPurchaseTypes;
     * productPurchased compares the recorded type against the subs value.
     */
    public static final String BILLING_PURCHASE_TYPE_INAPPS = "inapp";
    public static final String BILLING_PURCHASE_TYPE_SUBS = "subs";

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile InAppHelper instance;

    private IInAppBillingService mService;
    /**
     * Maps each SKU to its details JSON; loadSkus fills it on the handler thread and the price
     * getters read it. Keys come from each entry's productId field, not from the requested list.
     */
    private final Map<String, JSONObject> mProducts = new HashMap<>();
    /**
     * Records the type each SKU was found under. If an id comes back for both types, the inapp
     * pass runs second and its value wins.
     */
    private final Map<String, String> mPurchaseTypes = new HashMap<>();
    private String mPackageName;
    /**
     * Replaced as a whole by setSubscriptions and scanned in order by getDefaultSubscription.
     */
    private final List<Subscription> mSubscriptions = new ArrayList<>();
    private HandlerThread mSkusLoaderHandlerThread;
    private Handler mSkusLoaderHandler;

    private InAppHelper() {
        // SKU loading runs on a single background thread
        mSkusLoaderHandlerThread = new HandlerThread("SkusHandlerThread");
        // The thread is started once per instance, so all SKU loads are queued on it and run one
        // after another.
        mSkusLoaderHandlerThread.start();
        // Tasks posted to this handler run on the loader thread's looper rather than on the
        // caller's thread.
        mSkusLoaderHandler = new Handler(mSkusLoaderHandlerThread.getLooper());
    }

    public static InAppHelper getInstance() {
        if (instance == null) {
            synchronized (InAppHelper.class) {
                if (instance == null) {
                    instance = new InAppHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Passing null quits the loader thread. Only the constructor creates that thread, so it is not
     * restarted for a later service.
     */
    public void setService(IInAppBillingService service) {
        mService = service;
        // service is set to null on destruction
        if (mService == null && mSkusLoaderHandlerThread != null) {
            Logger.infoLog(this, "SKUs loader handler thread quitting");
            mSkusLoaderHandlerThread.quit();
        }
    }

    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    public IInAppBillingService getService() {
        return mService;
    }

    /**
     * A null list keeps the previous subscriptions. A non-null list replaces them, even when it is
     * empty.
     */
    public void setSubscriptions(List<Subscription> subscriptions, Context context) {
        // received new subscriptions info from backend. Insert them into the list
        if (subscriptions != null) {
            mSubscriptions.clear();
            mSubscriptions.addAll(subscriptions);

            // also extract prices for each subscription
            List<String> skus = new ArrayList<>();
            for (Subscription subscription : subscriptions) {
                String skuId = subscription.getProductId();
                // Null or empty product ids are skipped, so a list without any usable id starts no
                // query.
                if (skuId != null && skuId.length() > 0) {
                    skus.add(skuId);
                }
            }

            // Emulators get no detail query, so their prices stay unset.
            if (skus.size() > 0 && !Utils.isEmulator()) {
                // fetch skus details to avoid request for every sku in a list
                loadSkus(skus, context);
            }

        }

    }

    /**
     * Returns the live backing list, not a copy.
     */
    List<Subscription> getSubscriptions() {
        return mSubscriptions;
    }

    /**
     * Returns the first subscription flagged as default, in backend order, or null when none is
     * flagged or the list is empty.
     */
    public Subscription getDefaultSubscription() {
        for (Subscription subscription : mSubscriptions) {
            if (subscription.isDefaultSubscription()) {
                return subscription;
            }
        }

        return null;
    }

    /**
     * Runs asynchronously to load specified skus details (local cache)
     * Stores detailed JSON objects for each SKU
     */
    private void loadSkus(List<String> skus, Context context) {
        // Runs the subs query and then the inapp query with the same SKU list. Each failure is
        // swallowed, so the broadcast at the end goes out even when nothing was loaded.
        mSkusLoaderHandler.post(() -> {
            Bundle response = null;
            Bundle query = new Bundle();
            // Copied into an ArrayList because the bundle needs one; the single-SKU lists from the
            // price getters are immutable singleton lists.
            query.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(skus));

            // check subscriptions list
            try {
                // An unset mService ends in the NullPointerException catch, which leaves response
                // null so this pass is skipped.
                response = mService.getSkuDetails(BILLING_API_VERSION, mPackageName, "subs", query);
            } catch (RemoteException | NullPointerException e) {
                // pass
            }
            if (response != null) {
                ArrayList<String> responseList = response.getStringArrayList("DETAILS_LIST");
                if (responseList != null && responseList.size() > 0) {
                    for (String details : responseList) {
                        // GPA insists to return it in form of JSON string
                        try {
                            JSONObject productObject = new JSONObject(details);
                            // An entry without productId throws and is skipped by the catch. A
                            // later entry with the same id overwrites an earlier one.
                            String productId = productObject.getString("productId");
                            mProducts.put(productId, productObject);
                            mPurchaseTypes.put(productId, BILLING_PURCHASE_TYPE_SUBS);
                        } catch (Exception e) {
                            // skip malformed JSONs
                        }
                    }
                }
            }

            // Reset so that a failed inapp call cannot reuse the subs response from the previous
            // pass.
            response = null;
            // check in app purchases list
            try {
                response = mService.getSkuDetails(BILLING_API_VERSION, mPackageName, "inapp", query);
            } catch (RemoteException | NullPointerException e) {
                // pass
            }
            if (response != null) {
                ArrayList<String> responseList = response.getStringArrayList("DETAILS_LIST");
                if (responseList != null && responseList.size() > 0) {
                    for (String details : responseList) {
                        // GPA insists to return it in form of JSON string
                        try {
                            JSONObject productObject = new JSONObject(details);
                            String productId = productObject.getString("productId");
                            mProducts.put(productId, productObject);
                            mPurchaseTypes.put(productId, BILLING_PURCHASE_TYPE_INAPPS);
                        } catch (Exception e) {
                            // skip malformed JSONs
                        }
                    }
                }
            }
            // Sent from the loader thread after both passes; values read through the getters after
            // this point reflect the new details.
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(SKUS_LOADED));
        });
    }

    /**
     * Returns the cached formatted price string, or null. On a cache miss on a real device it
     * schedules a load for that single SKU and still returns null for now; the value becomes
     * available after SKUS_LOADED.
     */
    public String getPriceForSku(String skuId, Context context) {
        String price = null;
        JSONObject productObject = mProducts.get(skuId);
        if (productObject != null) {
            try {
                price = productObject.getString("price");
            } catch (JSONException e) {
                // pass
            }
        } else if (!Utils.isEmulator()) {
            // fetch skus only on real devices, emulator will always return null data
            loadSkus(Collections.singletonList(skuId), context);
        }
        return price;
    }

    /**
     * Scales price_amount_micros down by a million, so 4990000 becomes 4.99. It returns 0 on a
     * cache miss, a missing field or an emulator, and a miss on a device also schedules a load for
     * that SKU.
     */
    public double getPriceValueForSku(String skuId, Context context) {
        double price = 0;
        JSONObject productObject = mProducts.get(skuId);
        if (productObject != null) {
            try {
                // If getDouble throws, price keeps its initial 0 and that value is returned.
                price = productObject.getDouble("price_amount_micros");
                return price / 1000000;
            } catch (JSONException e) {
                // pass
            }
        } else {
            if (Utils.isEmulator()) {
                return price; // no billing data on emulator
            }

            // fetch skus only on real devices, emulator will always return null data
            loadSkus(Collections.singletonList(skuId), context);
        }
        return price;
    }

    /**
     * Returns null when there is no service. Otherwise it pairs the i-th purchase data with the
     * i-th signature into a request, with subscriptions first and then one-time products.
     */
    public List<ApiService.BuySubscriptionRequest> getPurchases(Context context) {
        // get all previous subscriptions and purchases
        if (mService == null) {
            return null;
        }

        ArrayList<String> myPurchases = new ArrayList<>();
        ArrayList<String> myPurchasesData = new ArrayList<>();
        ArrayList<String> mySignatures = new ArrayList<>();

        // A null continuation token starts each listing from its first page.
        loadPurchasedSubscriptions(myPurchases, myPurchasesData, mySignatures, null, context);
        loadPurchasedBooks(myPurchases, myPurchasesData, mySignatures, null, context);

        List<ApiService.BuySubscriptionRequest> requests = new ArrayList<>();
        for (int i = 0; i < myPurchases.size(); i++) {
            ApiService.BuySubscriptionRequest request = new ApiService.BuySubscriptionRequest(myPurchasesData.get(i), mySignatures.get(i));
            requests.add(request);
        }

        return requests;
    }

    /**
     * Unlike getPurchases, a missing service is reported to User as a null subscription status
     * instead of being ignored. Otherwise the collected SKUs, data and signatures go to
     * purchasesLoaded together with the callback.
     */
    public void loadPurchases(Context context, User.SubscriptionStatusCallback callback) {
        // get all previous subscriptions and purchases
        if (mService == null) {
            // if user can't purchase -> invalidate information about purchases
            User.getInstance(context).updateRemoteSubscriptionStatus(null, context);
            return;
        }

        ArrayList<String> myPurchases = new ArrayList<>();
        ArrayList<String> myPurchasesData = new ArrayList<>();
        ArrayList<String> mySignatures = new ArrayList<>();

        loadPurchasedSubscriptions(myPurchases, myPurchasesData, mySignatures, null, context);
        loadPurchasedBooks(myPurchases, myPurchasesData, mySignatures, null, context);

        User.getInstance(context).purchasesLoaded(myPurchases, myPurchasesData, mySignatures, context, callback);
    }

    /**
     * Loads details of purchased subscriptions, following continuation tokens
     */
    private void loadPurchasedSubscriptions(
            ArrayList<String> myPurchases,
            ArrayList<String> myPurchasesData,
            ArrayList<String> mySignatures,
            String continuationToken,
            Context context) {

        // Appends one page of owned subscriptions to the three lists, then calls itself with the
        // returned continuation token until none comes back. A failed call stops quietly and keeps
        // the pages already appended.
        Bundle ownedItems = null;
        try {
            ownedItems = mService.a(BILLING_API_VERSION, mPackageName, BILLING_PURCHASE_TYPE_SUBS, continuationToken);
        } catch (RemoteException e) {
            // pass
        }
        // ownedItems is null if the service call failed: just exit
        if (ownedItems == null) {
            return;
        }
        // Bundle.getInt returns 0 for an absent key, so a bundle without RESPONSE_CODE is treated
        // as success.
        int response = ownedItems.getInt("RESPONSE_CODE");
        if (response == 0) {
            ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
            ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // A missing list is skipped rather than failing the whole page.
            if (ownedSkus != null) {
                myPurchases.addAll(ownedSkus);
            }
            if (purchaseDataList != null) {
                myPurchasesData.addAll(purchaseDataList);
            }
            if (signatureList != null) {
                mySignatures.addAll(signatureList);
            }

            String continueToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
            if (continueToken != null) {
                // Recursion depth grows by one for each page of results.
                loadPurchasedSubscriptions(myPurchases, myPurchasesData, mySignatures, continueToken, context);
            }

        } else {
            // A nonzero code shows a toast, which must run on a thread that can show one, and ends
            // paging.
            Toast.makeText(context, context.getString(R.string.toast_failed_load_purchased_subs), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same paging, accumulation and failure handling as loadPurchasedSubscriptions, but for the
     * inapp type and with its own failure toast.
     */
    private void loadPurchasedBooks(
            ArrayList<String> myPurchases,
            ArrayList<String> myPurchasesData,
            ArrayList<String> mySignatures,
            String continuationToken,
            Context context) {

        Bundle ownedItems = null;
        try {
            ownedItems = mService.a(BILLING_API_VERSION, mPackageName, BILLING_PURCHASE_TYPE_INAPPS, continuationToken);
        } catch (RemoteException e) {
            // pass
        }
        // ownedItems is null if the service call failed: just exit
        if (ownedItems == null) {
            return;
        }
        int response = ownedItems.getInt("RESPONSE_CODE");
        if (response == 0) {
            ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
            ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            if (ownedSkus != null) {
                myPurchases.addAll(ownedSkus);
            }
            if (purchaseDataList != null) {
                myPurchasesData.addAll(purchaseDataList);
            }
            if (signatureList != null) {
                mySignatures.addAll(signatureList);
            }

            String continueToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
            if (continueToken != null) {
                loadPurchasedBooks(myPurchases, myPurchasesData, mySignatures, continueToken, context);
            }

        } else {
            Toast.makeText(context, context.getString(R.string.toast_failed_load_purchased_inapps), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Collects owned SKU ids of both types from the first page of each listing only, since it
     * passes no continuation token. Returns null when there is no service or a remote call fails.
     */
    private List<String> loadPurchasedSkus() {
        IInAppBillingService service = getService();
        if (service == null) {
            return null;
        }

        String packageName = mPackageName;
        Bundle ownedItems;
        List<String> skus = new ArrayList<>();

        try {
            // Load subscription skus owned by user
            ownedItems = service.a(InAppHelper.BILLING_API_VERSION, packageName, BILLING_PURCHASE_TYPE_SUBS, (String) null);
            ArrayList<String> myPurchases = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");

            // Load in app skus owned by user
            ownedItems = service.a(InAppHelper.BILLING_API_VERSION, packageName, BILLING_PURCHASE_TYPE_INAPPS, (String) null);
            ArrayList<String> moreSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");

            if (myPurchases != null) {
                skus.addAll(myPurchases);
            }

            if (moreSkus != null) {
                skus.addAll(moreSkus);
            }
            return skus;

        } catch (RemoteException e) {
            return null;
        }
    }

    /**
     * Requires a response of 0 for the purchase type and a stored merchant id, creating a user and
     * retrying first when there is none. It then reads BUY_INTENT from the returned bundle and
     * launches it with PURCHASE_INTENT_CODE.
     */
    public void buyProduct(final String skuId, final String purchaseType, final d_2 activity) {
        IInAppBillingService service = getService();
        // A null activity returns without feedback, because every toast here uses it as the
        // context.
        if (activity == null) {
            return;
        } else if (service == null) {
            Toast.makeText(activity, R.string.failed_to_initiate_purchase, Toast.LENGTH_LONG).show();
            return;
        }

        int response;
        try {
            response = service.a(BILLING_API_VERSION, activity.getPackageName(), purchaseType);
        } catch (RemoteException e) {
            Logger.errorLog(this, "Buy subscription exception: " + e);
            Toast.makeText(activity, R.string.failed_to_purchase_unknown_error, Toast.LENGTH_LONG).show();
            return;
        }
        // Any nonzero response shows the not-available toast and stops before the merchant id is
        // checked.
        if (response != 0) {
            Logger.infoLog(this, "Subscription purchase is not available");
            Toast.makeText(activity, R.string.failed_to_purchase_not_available, Toast.LENGTH_LONG).show();
            return;
        }

        try {
            // get MerchantProfile
            String merchantId = User.getInstance(activity).getMerchantId(activity);
            // With no merchant id, the flow pauses while a user is created and then restarts from
            // the top inside the callback, which runs the support check again.
            if (merchantId == null) {
                // if it's a first purchase -> show progress dialog and request a new user from backend
                final ProgressDialog progressDialog = new ProgressDialog(activity);
                progressDialog.setCancelable(false);
                progressDialog.setIndeterminate(true);
                progressDialog.setMessage(activity.getString(R.string.starting_purchase));
                progressDialog.show();

                User.getInstance(activity).requestNewUser(new User.NewUserCallback() {
                    @Override
                    public void onUserCreated(boolean success) {
                        if (progressDialog.getWindow() != null) {
                            progressDialog.dismiss();
                        }
                        // The retry relies on User now returning a merchant id; a failure only
                        // shows a toast.
                        if (success) { // retry purchase with user_id stored in preferences
                            buyProduct(skuId, purchaseType, activity);
                        } else {
                            Logger.errorLog(this, "Failed to create user");
                            Toast.makeText(activity, R.string.failed_to_create_user, Toast.LENGTH_LONG).show();
                        }
                    }
                }, activity);

                return;
            }

            // developer payload passed to Google Play Billing carries the merchant id
            String developerPayload = "{\"merchantId\": \"" + merchantId + "\"}";
            Bundle buyIntentBundle = null;
            String packageName = activity.getPackageName();

            // initiate subscription upgrade/downgrade flow when appropriate
            String subscriptionSKU = null;
            // For subscriptions, the first owned SKU whose id contains "subscription" is taken as
            // the one being replaced. One-time products never take this path.
            if (BILLING_PURCHASE_TYPE_SUBS.equals(purchaseType)) {
                List<String> userSubscriptions = loadPurchasedSkus();
                if (userSubscriptions != null) {
                    for (String userSku : userSubscriptions) {
                        if (userSku.contains("subscription")) {
                            subscriptionSKU = userSku;
                            break;
                        }
                    }
                }
            }
            // With an owned subscription, that SKU goes in a one-element list alongside the new
            // SKU; otherwise only the new SKU is sent.
            if (subscriptionSKU != null) {
                buyIntentBundle = service.a(BILLING_API_VERSION, packageName, Collections.singletonList(subscriptionSKU),
                        skuId, purchaseType, developerPayload);
            } else {
                buyIntentBundle = service.a(BILLING_API_VERSION, packageName, skuId, purchaseType, developerPayload);
            }
            // A null bundle throws here, and the NullPointerException catch below shows the
            // unknown-error toast.
            PendingIntent buyIntent = buyIntentBundle.getParcelable("BUY_INTENT");

            response = buyIntentBundle.getInt("RESPONSE_CODE");
            // A nonzero code or a missing intent ends here without any toast.
            if (response == 0 && buyIntent != null) {
                // Send buyIntent to GPB - it will show purchase flow UI
                activity.startIntentSenderForResult(buyIntent.getIntentSender(), PURCHASE_INTENT_CODE, new Intent(), 0, 0, 0);
            }
        } catch (RemoteException e) {
            Logger.errorLog(this, "No connection: " + e);
            Toast.makeText(activity, R.string.no_network_connection, Toast.LENGTH_LONG).show();
        } catch (IntentSender.SendIntentException e) {
            Logger.errorLog(this, "Unable to initiate purchase: " + e);
            Toast.makeText(activity, R.string.failed_to_initiate_purchase, Toast.LENGTH_LONG).show();
        } catch (NullPointerException e) {
            // sdk returned either empty bundle or no buy_intent
            Logger.errorLog(this, "buySubscription fail: " + e);
            Toast.makeText(activity, R.string.failed_to_purchase_unknown_error, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * resultCode -1 is the platform's RESULT_OK. productId stays null if the extras are missing or
     * the JSON fails to parse, because both cases land in the catch.
     */
    public void onInAppActivityResult(int resultCode, Intent intent, d_2 activity, String subsKey) {
        String purchaseData = null;
        String purchaseSignature = null;
        String productId = null;

        try {
            if (intent != null) {
                purchaseData = intent.getStringExtra("INAPP_PURCHASE_DATA");
                purchaseSignature = intent.getStringExtra("INAPP_DATA_SIGNATURE");
                JSONObject tempPurchaseData = new JSONObject(purchaseData);
                productId = tempPurchaseData.getString("productId");
            }
        } catch (JSONException | NullPointerException e) {
            // pass
        }
        // Success needs RESULT_OK and both extras. Any other non-cancel result shows the failure
        // toast, while a cancel (0) stays silent.
        if (purchaseData != null && purchaseSignature != null && resultCode == -1) {
            // data is present -> mark current purchase as successful
            Utils.showAdsOnPurchaseCancel = false;

            // productId can be null here; its type lookup then returns null, and the purchase is
            // handled as a non-subscription.
            productPurchased(subsKey, productId, resultCode, activity);

        } else if (resultCode != 0) { // 0 = canceled - ignore
            // inform user that purchase failed
            Toast.makeText(activity, R.string.failed_to_purchase_unknown_error, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Decides whether the product was a subscription from the type recorded by loadSkus, so an id
     * that was never loaded there counts as a one-time product. It then reloads all purchases and
     * checks the outcome in the callback.
     */
    private void productPurchased(String subsKey, String productId, int resultCode, Context context) {
        // determine if purchase type was subscription (products purchases are handled only when reading)
        boolean isSubscription = BILLING_PURCHASE_TYPE_SUBS.equals(getPurchaseTypeForSku(productId));

        loadPurchases(context, status -> {
            // Status 0 means the purchase was submitted. Statuses 1 and 2 show a toast and stay
            // unsubmitted, and any other value is treated as submitted.
            boolean submittedPurchase = status == 0;
            // in case of subscription even if submission failed -> get user subscription info
            if (!submittedPurchase) {
                switch (status) {
                    case 1: // no purchase data
                        Logger.errorLog(InAppHelper.this, "NO_PURCHASE_DATA");
                        Toast.makeText(context, R.string.failed_to_purchase_unknown_error, Toast.LENGTH_LONG).show();
                        break;

                    case 2: // no user
                        Toast.makeText(context, R.string.failed_to_create_user, Toast.LENGTH_LONG).show();
                        break;

                    default:
                        submittedPurchase = true;
                        break;
                }
            }

            // One-time products end here once the status toasts are handled.
            if (!isSubscription) {
                // handle in-app purchases here
                return;
            }

            // For a submitted subscription, User must now report an active subscription; otherwise
            // the purchase is flagged with a failure toast.
            if (submittedPurchase) {
                if (!User.getInstance(context).hasSubscription()) {
                    // subscription was not activated -> flag purchase failed
                    Logger.errorLog(InAppHelper.this, "NO_PURCHASE_DATA");
                    Toast.makeText(context, R.string.failed_to_purchase_unknown_error, Toast.LENGTH_LONG).show();
                }
            }

        });
    }

    /**
     * Returns the subs or inapp value recorded by loadSkus, or null for an id it has not seen,
     * including a null id.
     */
    private String getPurchaseTypeForSku(String productId) {
        return mPurchaseTypes.get(productId);
    }
}
