/*
 * Produces a placeholder pair made of an empty string and an empty integer list.
 */
package com.welredor.android.engine

private object EmptySegments : () -> Pair<String, List<Int>> {
    override fun invoke(): Pair<String, List<Int>> {
        return "" to emptyList()
    }
}
