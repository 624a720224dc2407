package app.lookup;

/**
 * Resolves a value through the given producer.
 */
public interface Resolver {
    <T>T resolve(Producer<T> producer);

    /**
     * Supplies a value on demand.
     */
    public interface Producer<T> {
        /**
         * Resolve's return type follows this T, so callers get the value without a cast.
         */
        T produce();
    }
}
