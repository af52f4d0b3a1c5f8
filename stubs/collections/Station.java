package collections;

/*
 * Stand-in: Kotlin's collection factories (kotlin.collections.CollectionsKt) under the name that the
 * decompiled interactive-ad classes call them by; hands on to the Kotlin standard library.
 */

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class Station {
    private Station() {
    }

    public static <T> List<T> emptyList() {
        return CollectionsKt.emptyList();
    }

    public static <T> List<T> listOf(T element) {
        return CollectionsKt.listOf(element);
    }

    @SafeVarargs
    public static <T> List<T> listOf(T... elements) {
        return CollectionsKt.listOf(elements);
    }
}
