/*
 * Builds a ScopedStore from three providers. Each call to get() pulls a Context, a name and a size
 * from them and hands these to the static createInstance, which constructs a new store, so every
 * get() yields a fresh instance. The static create method only wraps the three providers in a new
 * factory.
 */
package app.provider;

import android.content.Context;

public final class ScopedStoreFactory implements app.di.Factory<ScopedStore> {

  private final app.inject.Provider<Context> contextProvider;

  private final app.inject.Provider<String> nameProvider;

  private final app.inject.Provider<Integer> sizeProvider;

  public ScopedStoreFactory(app.inject.Provider<Context> contextProvider, app.inject.Provider<String> nameProvider, app.inject.Provider<Integer> sizeProvider) {
    this.contextProvider = contextProvider;
    this.nameProvider = nameProvider;
    this.sizeProvider = sizeProvider;
  }

  @Override
  public ScopedStore get() {
    // The Integer from sizeProvider is unboxed to int on this call, so a null size throws
    // NullPointerException.
    return createInstance(contextProvider.get(), nameProvider.get(), sizeProvider.get());
  }

  public static ScopedStoreFactory create(app.inject.Provider<Context> contextProvider, app.inject.Provider<String> nameProvider, app.inject.Provider<Integer> sizeProvider) {
    return new ScopedStoreFactory(contextProvider, nameProvider, sizeProvider);
  }

  public static ScopedStore createInstance(Context context, String name, int size) {
    return new ScopedStore(context, name, size);
  }
}
