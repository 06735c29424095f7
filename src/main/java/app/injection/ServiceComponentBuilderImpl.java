/*
 * Checks that a service was given and builds a ServiceComponentImpl over the singleton component;
 * service must be called before build.
 */
package app.injection;

import android.app.Service;

import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.internal.Preconditions;

/**
 * Builds a service component on the singleton component. The service must be set first.
 */
public final class ServiceComponentBuilderImpl implements ServiceComponentBuilder {

  public final SingletonComponentImpl singletonComponent;
  public Service service;

  public ServiceComponentBuilderImpl(SingletonComponentImpl singletonComponent) {
    this.singletonComponent = singletonComponent;
  }

  @Override
  public ServiceComponentBuilderImpl service(Service service) {
    this.service = Preconditions.checkNotNull(service);
    return this;
  }

  @Override
  public ServiceComponent build() {
    // The service is only checked for presence; the built component receives just the singleton
    // component, so the service instance goes no further.
    Preconditions.checkBuilderRequirement(service, Service.class);
    return new ServiceComponentImpl(singletonComponent);
  }
}
