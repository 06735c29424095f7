// Stand-in for an SDK-internal type (Firebase Messaging's EnhancedIntentService) merged into app/dispatch/ActionRunnable.
package com.google.firebase.messaging;

import android.content.Intent;

public class g_2 {
    public void handleIntent(Intent intent) {
    }
}
