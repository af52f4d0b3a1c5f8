/*
 * Builds two lookup tables, indexed by CoroutineStart ordinal, that turn a start mode into a case
 * number: DEFAULT 1, ATOMIC 2, UNDISPATCHED 3, LAZY 4.
 */
package app.coroutines;

import kotlinx.coroutines.CoroutineStart;

/**
 * Mapping utilities for [CoroutineStart].
 */
public final class CoroutineStartMappings {
    /**
     * Sized from values(), so every ordinal is a valid index; a constant left unassigned maps to
     * 0.
     */
    public static final int[] $EnumSwitchMapping$0 = new int[CoroutineStart.values().length];
    public static final int[] $EnumSwitchMapping$1;

    static {
        CoroutineStart start = CoroutineStart.DEFAULT;
        $EnumSwitchMapping$0[start.ordinal()] = 1;
        CoroutineStart start1 = CoroutineStart.ATOMIC;
        $EnumSwitchMapping$0[start1.ordinal()] = 2;
        CoroutineStart start2 = CoroutineStart.UNDISPATCHED;
        $EnumSwitchMapping$0[start2.ordinal()] = 3;
        CoroutineStart start3 = CoroutineStart.LAZY;
        $EnumSwitchMapping$0[start3.ordinal()] = 4;
        // Filled with the same numbers as the first table.
        $EnumSwitchMapping$1 = new int[CoroutineStart.values().length];
        $EnumSwitchMapping$1[start.ordinal()] = 1;
        $EnumSwitchMapping$1[start1.ordinal()] = 2;
        $EnumSwitchMapping$1[start2.ordinal()] = 3;
        $EnumSwitchMapping$1[start3.ordinal()] = 4;
    }
}
