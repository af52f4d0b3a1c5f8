package reactive;

/**
 * A Processor represents a processing stage, which is both a {@link Subscriber} and a {@link Publisher}.
 * <p>
 * It extends both {@link Subscriber} and {@link Publisher}.
 * </p>
 */
public interface Processor<T, R> extends Subscriber<T>, Publisher<R> {
    /**
     * Redeclares every inherited signal so one stage both consumes T upstream and emits R
     * downstream.
     */
    @Override
    void onComplete();

    @Override
    void onError(Throwable t);

    @Override
    void onNext(T t);

    @Override
    void onSubscribe(Subscription s);

    @Override
    void subscribe(Subscriber<? super R> s);
}
