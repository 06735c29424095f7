/*
 * Service base that lazily builds a Hilt service component. On the first onCreate it fills six
 * DownloadManager fields from the singleton component, and only then does Service.onCreate run.
 */
package app.download;

import android.app.Service;

import com.zenvivex.mirelia.infrastructure.api.ApiInterface;
import com.zenvivex.mirelia.infrastructure.downloads.DownloadManager;
import com.zenvivex.mirelia.infrastructure.models.User;

import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;

import app.bookmark.ProgressSyncManager;
import app.billing.PreferenceStore;
import app.catalog.LocalCollection;
import app.injection.ServiceComponentImpl;
import app.injection.SingletonComponentImpl;

import events.EventBus;

public abstract class BaseDownloadService extends Service implements GeneratedComponentManagerHolder {
    /**
     * Created on first use in generatedComponent with double-checked locking under componentLock;
     * volatile publishes it to the unlocked check.
     */
    public volatile ServiceComponentManager componentManager;
    public final Object componentLock = new Object();
    public boolean injected = false;

    @Override // dagger.hilt.internal.GeneratedComponentManagerHolder
    public final Object generatedComponent() {
        if (this.componentManager == null) {
            synchronized (this.componentLock) {
                if (this.componentManager == null) {
                    this.componentManager = new ServiceComponentManager(this);
                }
            }
        }
        return this.componentManager.generatedComponent();
    }

    @Override
    public void onCreate() {
        // The flag keeps a second onCreate call from fetching the providers again.
        if (!this.injected) {
            this.injected = true;
            // Requires this to be a DownloadManager and the component to be a
            // ServiceComponentImpl; otherwise the casts throw ClassCastException. Every value
            // comes from the singleton component that the service component holds.
            ServiceEntryPoint entryPoint = (ServiceEntryPoint) generatedComponent();
            DownloadManager manager = (DownloadManager) this;
            SingletonComponentImpl singletonComponent = ((ServiceComponentImpl) entryPoint).singletonComponent;
            manager.progressSyncManager = (ProgressSyncManager) singletonComponent.progressSyncManagerProvider.get();
            manager.user = (User) singletonComponent.userProvider.get();
            manager.localCollection = (LocalCollection) singletonComponent.localCollectionProvider.get();
            manager.eventBus = (EventBus) singletonComponent.eventBusProvider.get();
            manager.apiInterface = (ApiInterface) singletonComponent.apiInterfaceProvider.get();
            manager.preferenceStore = (PreferenceStore) singletonComponent.preferenceStoreProvider.get();
        }
        super.onCreate();
    }
}
