/*
 * Keeps the app's settings, tokens and counters in the Context's default SharedPreferences, using
 * typed public accessors that each pass a fixed key to private get/set helpers. Every helper does
 * nothing on write and returns a default (null, false or 0) on read when the context is null. Null
 * or empty strings and null dates remove their key instead of being stored. Writes go through
 * apply(), which updates the in-memory values at once and writes to disk asynchronously. The two
 * public route fields are plain static memory and are not persisted.
 */
package com.zenvivex.mirelia.infrastructure.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Date;

@SuppressWarnings({"SameParameterValue", "WeakerAccess"})
public final class PrefUtils {

    // Each constant is the key string actually stored on disk, and some values differ from the
    // constant names; changing a string leaves data saved under the old key unreadable by these
    // accessors.
    private static final String PREF_AD_TOKEN = "pref_ad_token";
    private static final String PREF_TUTORIAL_SHOWN = "pref_tutorial_shown";
    private static final String PREF_AD_LISTENED_SECONDS = "pref_trololo_test";
    private static final String PREF_ACCESS_TOKEN = "pref_access_token";
    private static final String PREF_GCM_TOKEN = "pref_gcm_token";
    private static final String PREF_MERCHANT_ID = "pref_merchant_id";
    private static final String PREF_SUBS_EXPIRATION_DATE = "pref_expiration_date";
    private static final String PREF_EDITORS_CHOICE_TITLE = "pref_editors_choice_title";
    private static final String PREF_OPENED_FACEBOOK_LINK = "pref_opened_fb_link";
    private static final String PREF_RECEIVE_PUSH_NOTIFICATIONS = "pref_receive_push";
    private static final String PREF_PLAYER_SPEED = "pref_speed";
    private static final String PREF_SITE_ACCOUNT = "pref_site_account";

    // These routes are not written to preferences, so their values last only as long as the
    // process and are shared by every caller.
    public static String facebookDeferredLinkRoute;
    public static String appsFlyerRoute;

    public static boolean isSiteAccount(Context context) {
        return getBoolean(PREF_SITE_ACCOUNT, context);
    }

    public static void setSiteAccount(boolean value, Context context) {
        setBoolean(PREF_SITE_ACCOUNT, value, context);
    }

    public static String getAccessToken(Context context) {
        return getString(PREF_ACCESS_TOKEN, context);
    }

    public static void setAccessToken(String value, Context context) {
        setString(PREF_ACCESS_TOKEN, value, context);
    }

    public static String getAdToken(Context context) {
        return getString(PREF_AD_TOKEN, context);
    }

    public static void setAdToken(String value, Context context) {
        setString(PREF_AD_TOKEN, value, context);
    }

    // Reads the stored total, adds value and writes the sum back, returning it: a stored 30 plus
    // 15 saves and returns 45. With a null context the read yields 0 and the write is skipped, so
    // the call just returns value.
    @SuppressWarnings("all")
    public static long addAdsListenedSeconds(long value, Context context) {
        long seconds = getLong(PREF_AD_LISTENED_SECONDS, context);
        seconds += value;
        setLong(PREF_AD_LISTENED_SECONDS, seconds, context);
        return seconds;
    }

    public static void setAdsListenedSeconds(long value, Context context) {
        setLong(PREF_AD_LISTENED_SECONDS, value, context);
    }

    public static long getAdsListenedSeconds(Context context) {
        return getLong(PREF_AD_LISTENED_SECONDS, context);
    }

    public static void setMerchantId(String value, Context context) {
        setString(PREF_MERCHANT_ID, value, context);
    }

    public static String getMerchantId(Context context) {
        return getString(PREF_MERCHANT_ID, context);
    }

    public static void setTutorialShown(boolean value, Context context) {
        setBoolean(PREF_TUTORIAL_SHOWN, value, context);
    }

    public static boolean isTutorialShown(Context context) {
        return getBoolean(PREF_TUTORIAL_SHOWN, context);
    }

    public static void setGcmToken(String value, Context context) {
        setString(PREF_GCM_TOKEN, value, context);
    }

    public static String getSavedGcmToken(Context context) {
        return getString(PREF_GCM_TOKEN, context);
    }

    public static void setSubscriptionExpirationDate(Date value, Context context) {
        setDate(PREF_SUBS_EXPIRATION_DATE, value, context);
    }

    public static Date getSubscriptionExpirationDate(Context context) {
        return getDate(PREF_SUBS_EXPIRATION_DATE, context);
    }

    public static void setEditorsChoiceTitle(String value, Context context) {
        setString(PREF_EDITORS_CHOICE_TITLE, value, context);
    }

    public static String getEditorsChoiceTitle(Context context) {
        return getString(PREF_EDITORS_CHOICE_TITLE, context);
    }

    public static void setOpenedFacebookLink(boolean value, Context context) {
        setBoolean(PREF_OPENED_FACEBOOK_LINK, value, context);
    }

    public static boolean hasOpenedFacebookLink(Context context) {
        return getBoolean(PREF_OPENED_FACEBOOK_LINK, context);
    }

    public static void setReceivePushNotifications(boolean value, Context context) {
        setBoolean(PREF_RECEIVE_PUSH_NOTIFICATIONS, value, context);
    }

    public static boolean getReceivePushNotifications(Context context) {
        return getBoolean(PREF_RECEIVE_PUSH_NOTIFICATIONS, context);
    }

    public static void setPlayerSpeed(float value, Context context) {
        setFloat(PREF_PLAYER_SPEED, value, context);
    }

    // A missing key or a null context gives 0 from getFloat, which is mapped to normal speed 1; a
    // stored 0 therefore also reads back as 1, while 1.5 comes back unchanged.
    public static float getPlayerSpeed(Context context) {
        float result = getFloat(PREF_PLAYER_SPEED, context);
        return result == 0 ? 1 : result;
    }

    // Null and empty strings remove the key instead of storing it, so setAccessToken("") followed
    // by getAccessToken returns null, never "".
    private static void setString(String key, String value, Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        if (value != null && value.length() > 0) {
            pref.edit().putString(key, value).apply();
        } else {
            pref.edit().remove(key).apply();
        }
    }

    // Returns null both for a missing key and for a null context, so callers cannot tell the two
    // apart.
    private static String getString(String key, Context context) {
        if (context != null) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            return pref.getString(key, null);
        } else {
            return null;
        }
    }

    private static void setBoolean(String key, boolean value, Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        pref.edit().putBoolean(key, value).apply();
    }

    // Unset flags and a null context both read as false, so every is/has accessor defaults to
    // false until it is first written.
    private static boolean getBoolean(String key, Context context) {
        if (context != null) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            return pref.getBoolean(key, false);
        } else {
            return false;
        }
    }

    // Dates are kept as epoch milliseconds from getTime(); null removes the key so that getDate
    // later returns null.
    private static void setDate(String key, Date value, Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        if (value != null) {
            pref.edit().putLong(key, value.getTime()).apply();
        } else {
            pref.edit().remove(key).apply();
        }
    }

    // Only a positive stored value becomes a Date: 0, the missing-key default, and any time at or
    // before the epoch both come back as null.
    private static Date getDate(String key, Context context) {
        Date res = null;
        if (context != null) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            long temp = pref.getLong(key, 0);
            if (temp > 0) {
                res = new Date(temp);
            }
        }
        return res;
    }

    private static void setLong(String key, long value, Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        pref.edit().putLong(key, value).apply();
    }

    // A missing key or a null context gives 0, which addAdsListenedSeconds treats as an empty
    // running total.
    private static long getLong(String key, Context context) {
        if (context != null) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            return pref.getLong(key, 0);
        } else {
            return 0;
        }
    }

    private static void setFloat(String key, float value, Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        pref.edit().putFloat(key, value).apply();
    }

    private static float getFloat(String key, Context context) {
        if (context != null) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            return pref.getFloat(key, 0);
        } else {
            return 0;
        }
    }
}
