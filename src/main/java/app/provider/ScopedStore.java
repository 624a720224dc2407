package app.provider;

import android.content.Context;

/**
 * A store named within a context, with a size; it holds what it is built from.
 */
public class ScopedStore {
    public final Context context;
    public final String name;
    public final int size;

    public ScopedStore(Context context, String name, int size) {
        this.context = context;
        this.name = name;
        this.size = size;
    }
}
