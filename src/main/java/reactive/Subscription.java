package reactive;

/**
 * A {@link Subscription} represents a one-to-one lifecycle of a {@link Subscriber} subscribing to a {@link Publisher}.
 * <p>
 * It is used to both signal desire for data and cancel demand.
 *
 */
public interface Subscription {
    /**
     * Requests the given number of additional elements from the {@link Publisher}.
     *
     * @param n the number of elements requested
     */
    void request(long n);

    /**
     * Requests the {@link Publisher} to stop sending data.
     */
    void cancel();
}
