/*
 * Event helpers for purchases, downloads, playback, user creation and ad activity, each building a
 * fresh map of properties under human-readable keys from its arguments. The methods share no
 * state, and several optional properties are added only when a usable value is present. The
 * package-private purchase helpers take the product ID as a plain string instead of a
 * Subscription.
 */
package com.zenvivex.mirelia.infrastructure.utils;

import com.zenvivex.mirelia.infrastructure.models.Subscription;

import java.util.HashMap;
import java.util.Map;

public class TrackingUtils {
    /**
     * subscription must be non-null, because its product ID is read directly.
     */
    public static void sendBuySubscriptionButtonAction(String source, Subscription subscription) {
        Map<String, Object> payload = new HashMap<>();
        payload.put("Source", source);
        payload.put("Product ID", subscription.getProductId());
    }

    static void sendBuyProcessError(String message) {
        Map<String, Object> payload = new HashMap<>();
        payload.put("Error", message);
    }

    /**
     * A null productId switches to a fixed placeholder and forces Success to false whatever
     * isSuccess says, so a call with result code 3 yields Success false and Result code 3.
     */
    static void sendTransactionEvent(String source, String productId, boolean isSuccess,
                                     int resultCode) {
        if (productId != null) {
            Map<String, Object> payload = new HashMap<>();
            payload.put("Source", source);
            payload.put("Product ID", productId);
            payload.put("Success", isSuccess);
            payload.put("Result code", resultCode);
        } else {
            Map<String, Object> payload = new HashMap<>();
            payload.put("Source", source);
            payload.put("Product ID", "No product ID");
            payload.put("Success", false);
            payload.put("Result code", resultCode);
        }
    }

    /**
     * Result code is added only for a non-zero errorState, so a clean success carries just Source,
     * Product ID and Success.
     */
    static void sendPurchaseEvent(String source, String productId, boolean success,
                                  int errorState) {
        Map<String, Object> payload = new HashMap<>();
        payload.put("Source", source);
        payload.put("Product ID", productId);
        payload.put("Success", success);
        if (errorState != 0) {
            payload.put("Result code", errorState);
        }
    }

    public static void downloadButtonAction(String bookState, String source) {
        final Map<String, Object> properties = new HashMap<>();
        properties.put("Book state", bookState);
        properties.put("Source", source);
    }

    /**
     * Product ID is stored here as an Integer, unlike the String IDs that the purchase events use.
     */
    public static void sendPlaybackStarted(int productId, boolean isStreaming) {
        Map<String, Object> payload = new HashMap<>();
        payload.put("Product ID", productId);
        payload.put("Stream", isStreaming);
    }

    /**
     * Error is added only when message is neither null nor empty.
     */
    public static void sendNewUserRequestFinished(boolean success, String message) {
        Map<String, Object> payload = new HashMap<>();
        payload.put("Success", success);
        if (!android.text.TextUtils.isEmpty(message)) {
            payload.put("Error", message);
        }
    }

    /**
     * In this and the following ad helpers, a null or empty source drops the Event key, while any
     * Param, Error or Available value is always added.
     */
    public static void sendAppodealAdsEvent(String source) {
        Map<String, Object> payload = new HashMap<>();
        if (!android.text.TextUtils.isEmpty(source)) {
            payload.put("Event", source);
        }
    }

    public static void sendAppodealAdsEvent(String source, boolean param) {
        Map<String, Object> payload = new HashMap<>();
        if (!android.text.TextUtils.isEmpty(source)) {
            payload.put("Event", source);
        }
        payload.put("Param", param);
    }

    public static void sendAppodealAdsAvailable(boolean isAvailable) {
        Map<String, Object> payload = new HashMap<>();
        payload.put("Available", isAvailable);
    }

    public static void sendAdmobAdsEvent(String source) {
        Map<String, Object> payload = new HashMap<>();
        if (!android.text.TextUtils.isEmpty(source)) {
            payload.put("Event", source);
        }
    }

    public static void sendAdmobAdsEvent(String source, boolean param) {
        Map<String, Object> payload = new HashMap<>();
        if (!android.text.TextUtils.isEmpty(source)) {
            payload.put("Event", source);
        }
        payload.put("Param", param);
    }

    /**
     * This overload carries an integer Error instead of the boolean Param.
     */
    public static void sendAdmobAdsEvent(String source, int error) {
        Map<String, Object> payload = new HashMap<>();
        if (!android.text.TextUtils.isEmpty(source)) {
            payload.put("Event", source);
        }
        payload.put("Error", error);
    }

    public static void sendAdmobAdsAvailable(boolean isAvailable) {
        Map<String, Object> payload = new HashMap<>();
        payload.put("Available", isAvailable);
    }

    /**
     * Both keys are always put, so null arguments are stored as null values, which HashMap
     * accepts.
     */
    public static void sendFullAccessDialogAction(String source, String action) {
        Map<String, Object> payload = new HashMap<>();
        payload.put("Action", action);
        payload.put("Source", source);
    }

}
