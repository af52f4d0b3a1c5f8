package app.factory;

/**
 * New instance factory.
 *
 * @param <T> The type to create new instances of.
 */
public interface InstanceFactory<T> {

    /**
     * Create a new instance.
     *
     * @return The created instance.
     */
    T newInstance();
}
