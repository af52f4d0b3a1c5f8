/*
 * RxJava BiFunction that pairs the incoming value with its Integer index as a kotlin Pair(value,
 * index); the single stateless INSTANCE serves every call.
 */
package app.storage;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

import io.reactivex.functions.BiFunction;

public final class IndexedPairFunction implements BiFunction {
    public static final IndexedPairFunction INSTANCE = new IndexedPairFunction();

    @Override
    public final Object apply(Object obj, Object obj2) {
        // The second argument must be a non-null Integer: any other type fails this cast and null
        // fails the Intrinsics check with an exception naming "index".
        Integer index = (Integer) obj2;
        Intrinsics.checkNotNullParameter(index, "index");
        return new Pair(obj, index);
    }
}
