// Stand-in for myTarget (com.my.target.common.MyTargetPrivacy), not served: it keeps the privacy
// flags the app sets; no ad network is contacted.
package com.my.target.common;

public final class MyTargetPrivacy {
    private static Boolean userConsent;
    private static Boolean userAgeRestricted;

    public static void setUserConsent(boolean consent) {
        userConsent = consent;
    }

    public static void setUserAgeRestricted(boolean restricted) {
        userAgeRestricted = restricted;
    }
}
