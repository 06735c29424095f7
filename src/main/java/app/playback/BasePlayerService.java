/*
 * Gives the player service a lazily built Hilt component and fills its dependencies once, when the
 * service is created. generatedComponent builds the ServiceComponentManager on its first call and
 * returns that manager's component. onCreate casts the component to ServiceComponentImpl, reads
 * singletons through its singletonComponent plus one service-scoped provider, and assigns them to
 * fields of this object viewed as PlayerService, before the parent's onCreate runs.
 */
package app.playback;

import androidx.media3.session.g2_2;

import com.zenvivex.mirelia.infrastructure.models.User;
import com.zenvivex.mirelia.infrastructure.player.PlayerService;

import app.billing.PreferenceStore;
import app.bookmark.ProgressSyncManager;
import app.catalog.CurrentBookHelper;
import app.injection.ProviderHolderD;
import app.injection.ServiceComponentImpl;
import app.injection.SingletonComponentImpl;

import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;

public abstract class BasePlayerService extends g2_2 implements GeneratedComponentManagerHolder {

    /**
     * Volatile so that a manager published inside the lock is seen fully built by threads on the
     * unlocked fast path.
     */
    public volatile ServiceComponentManager componentManager;
    public final Object componentLock = new Object();
    public boolean injected;

    public BasePlayerService() {
        injected = false;
    }

    @Override
    public final Object generatedComponent() {
        if (componentManager == null) {
            synchronized (componentLock) {
                if (componentManager == null) {
                    componentManager = new ServiceComponentManager(this);
                }
            }
        }
        return componentManager.generatedComponent();
    }

    @Override
    public void onCreate() {
        // Guards against injecting a second time if onCreate runs again on the same instance.
        if (!injected) {
            injected = true;
            PlayerServiceEntryPoint entryPoint = (PlayerServiceEntryPoint) generatedComponent();

            // The cast requires this instance to be a PlayerService, and throws ClassCastException
            // for any other subclass.
            PlayerService self = (PlayerService) this;
            ServiceComponentImpl component = (ServiceComponentImpl) entryPoint;

            SingletonComponentImpl sc = component.singletonComponent;

            self.currentBookHelper = (CurrentBookHelper) sc.currentBookHelper.get();
            User user = (User) sc.user.get();
            self.progressSyncManager = (ProgressSyncManager) sc.progressSyncManager.get();
            self.preferenceStore = (PreferenceStore) sc.preferenceStore.get();
            self.providerHolder = (ProviderHolderD) component.thirdProvider.get();
        }
        super.onCreate();
    }
}
