/*
 * Provider that builds a new BooksViewModel on each get. It takes the application's API interface
 * and a coroutine context made from the component's lifecycleModule, which is its ContextModule.
 * ViewModelComponentImpl maps BooksViewModel's class name to this provider.
 */
package app.injection;

import app.network.ApiServiceFactory;
import com.zenvivex.mirelia.infrastructure.api.ApiInterface;

import dagger.internal.Provider;

import search.BooksViewModel;

public final class RepositoryProvider implements Provider {

  public final SingletonComponentImpl singletonComponent;

  public RepositoryProvider(SingletonComponentImpl singletonComponent) {
    this.singletonComponent = singletonComponent;
  }

  @Override
  public final Object get() {
    return new BooksViewModel(
        (ApiInterface) singletonComponent.apiInterfaceProvider.get(),
        ApiServiceFactory.provideCoroutineContext(singletonComponent.lifecycleModule));
  }
}
