/*
 * Returns a fixed segment-fetch log message; the query argument is unused.
 */
package com.welredor.android.engine

private object FetchedSegmentsMessage : (String) -> String {
    override fun invoke(query: String): String = "Fetched segment information"
}
