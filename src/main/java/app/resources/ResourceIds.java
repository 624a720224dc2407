package app.resources;

/**
 * Resource identifier constant.
 */
public final class ResourceIds {
    /**
     * Being static final int with a constant value, it is inlined into code that reads it.
     */
    public static final int resourceId = 0x7f03022a;
}
