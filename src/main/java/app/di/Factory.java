package app.di;

/**
 * A provider that builds its instance.
 */
public interface Factory<T> extends app.inject.Provider<T> {
}
