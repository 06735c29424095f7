/*
 * Activity base that lazily builds a Hilt activity component, reaches its entry point once a
 * context is available, and ties a saved-state holder to the activity's lifecycle. onCreate
 * fetches the holder from the component manager and onDestroy clears it.
 */
package app.chapters;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.EntryPoints;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.internal.GeneratedComponentManagerHolder;

import java.util.Objects;

public abstract class BaseActivity extends AppCompatActivity implements GeneratedComponentManagerHolder {
    public SavedStateHandleHolder savedStateHolder;
    /**
     * Created on first use by createComponentManager; volatile so the unlocked null check sees a
     * fully published instance.
     */
    public volatile ActivityComponentManager componentManager;
    public final Object componentLock = new Object();
    public boolean injected = false;

    /**
     * Double-checked locking: the second null check under componentLock keeps two threads from
     * each building a manager.
     */
    public final ActivityComponentManager createComponentManager() {
        if (this.componentManager == null) {
            Object sCreatedStores = this.componentLock;
            synchronized (sCreatedStores) {
                if (this.componentManager == null) {
                    this.componentManager = new ActivityComponentManager(this);
                }
            }
        }
        return this.componentManager;
    }

    public BaseActivity() {
        // Runs inject when the activity's context becomes available, early in creation, so the
        // component is reachable from then on.
        addOnContextAvailableListener(context -> inject());
    }

    /**
     * Reaches the activity's entry point once; the activity has no injected fields of its own.
     */
    public final void inject() {
        // The flag makes every call after the first do nothing.
        if (!this.injected) {
            this.injected = true;
            ActivityEntryPoint entryPoint = (ActivityEntryPoint) generatedComponent();
        }
    }

    @Override
    public final Object generatedComponent() {
        return createComponentManager().generatedComponent();
    }

    @Override // dagger.hilt.internal.GeneratedComponentManagerHolder
    public final ActivityComponentManager componentManager() {
        return createComponentManager();
    }

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        ViewModelProvider.Factory defaultViewModelProviderFactory = super.getDefaultViewModelProviderFactory();
        // The activity component's factory wraps the default one; requireNonNull fails fast if the
        // default factory is missing.
        return DefaultViewModelFactories.getActivityFactory(this, Objects.requireNonNull(defaultViewModelProviderFactory));
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        SavedStateHandleHolder holder = createComponentManager().getSavedStateHandleHolder();
        this.savedStateHolder = holder;
        if (holder.isInvalid()) {
            holder.setExtras(getDefaultViewModelCreationExtras());
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // savedStateHolder is still null if onCreate never reached its assignment, hence the check
        // before clearing.
        SavedStateHandleHolder holder = this.savedStateHolder;
        if (holder != null) {
            holder.clear();
        }
    }
}
