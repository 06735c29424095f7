/*
 * Supplies Hilt's view-model maps: a single class-name entry for BooksViewModel pointing at the
 * provider field, and no assisted entries.
 */
package app.injection;

import com.google.common.collect.ImmutableMap;

import dagger.internal.LazyClassKeyMap;

import java.util.Map;

public final class ViewModelComponentImpl extends ViewModelComponentBase {

  /**
   * Assigned from outside this class and read on each map request, so it must be set before the
   * first request.
   */
  public RepositoryProvider provider;

  @Override
  public final Map getHiltViewModelMap() {
    RepositoryProvider provider = this.provider;
    // ImmutableMap.of rejects a null provider before the map is built.
    Map map = ImmutableMap.of("search.BooksViewModel", provider);
    return LazyClassKeyMap.of(map);
  }

  @Override
  public final Map getHiltViewModelAssistedMap() {
    return ImmutableMap.of();
  }
}
