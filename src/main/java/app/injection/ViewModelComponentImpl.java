package app.injection;

import dagger.internal.LazyClassKeyMap;

import checks.ViewModelKeys;

public final class ViewModelComponentImpl extends ViewModelComponentBase {

  /**
   * Must be assigned before getHiltViewModelMap runs. That method passes it to checkEntryNotNull
   * before building the map.
   */
  public RepositoryProvider provider;

  @Override
  public final LazyClassKeyMap getHiltViewModelMap() {
    RepositoryProvider provider = this.provider;
    ViewModelKeys.checkEntryNotNull("z6.t", provider);
    com.google.common.collect.u_2 map =
        com.google.common.collect.u_2.k(1, new Object[] {"z6.t", provider}, null);
    return new LazyClassKeyMap<>(map);
  }

  @Override
  public final com.google.common.collect.u_2 getHiltViewModelAssistedMap() {
    return com.google.common.collect.u_2.h;
  }
}
