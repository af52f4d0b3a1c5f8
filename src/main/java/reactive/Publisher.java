package reactive;

/**
 * A {@link Publisher} is a provider of a potentially unbounded number of sequenced elements, publishing them
 * according to the demand received from its {@link Subscriber}(s).
 * <p>
 * A {@link Publisher} can serve multiple {@link Subscriber}s subscribed {@link #subscribe(Subscriber)}
 * dynamically at various points in time.
 *
 */
public interface Publisher<T> {

    /**
     * Request {@link Publisher} to start streaming data.
     * <p>
     *     Each {@link Subscription} will work for only a single {@link Subscriber}.
     * </p><p>
     *     If the {@link Publisher} rejects the subscription attempt or otherwise fails it will
     *     signal the error via {@link Subscriber#onError(Throwable)}.
     * </p>
     *
     * @param s the {@link Subscriber} that will consume signals from this {@link Publisher}
     */
    void subscribe(Subscriber<? super T> s);
}
