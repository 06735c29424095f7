// Stand-in for myTracker's campaign service (not served): it has no work here; the merged
// app/runnables/TaskDispatcher stops it.
package com.my.tracker.campaign;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class CampaignService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
