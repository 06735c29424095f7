/*
 * Provider returning a new retained lifecycle on every get; ActivityRetainedComponentImpl wraps it
 * in DoubleCheck to keep one.
 */
package app.injection;

import dagger.hilt.android.internal.lifecycle.RetainedLifecycleImpl;
import dagger.internal.Provider;

public final class RetainedLifecycleProvider implements Provider {

  @Override
  public final Object get() {
    return new RetainedLifecycleImpl();
  }
}
