package com.ad.core.utils.common.extension

import android.net.Uri

import androidx.annotation.Keep

import java.net.URI
import java.net.URL

// region URI
@Keep
fun Uri.addUriParameter(key: String, newValue: String): Uri {
    // An empty key or value returns the receiver unchanged, so this can never delete a parameter
    // or add an empty one.
    if (key.isEmpty() || newValue.isEmpty()) {
        return this
    }
    val params: Set<String> = queryParameterNames // Get existing parameters
    val newBuilder = buildUpon().clearQuery() // Prepare the new Builder
    var found = false

    // Append all existing parameters to the new builder
    for (name in params) {
        // Replace the value if it's the key we're looking for, otherwise keep the original
        val value = if (name == key) newValue else getQueryParameter(name)
        // Parameters keep their first-seen order. When a name repeats in the query, only the first
        // value survives, because queryParameterNames is a set and getQueryParameter returns the
        // first match.
        newBuilder.appendQueryParameter(name, value)
        if (name == key) {
            found = true
        }
    }

    // If the key wasn't found in the existing parameters, add it now
    if (!found) {
        newBuilder.appendQueryParameter(key, newValue)
    }

    return newBuilder.build()
}

@Keep
fun Uri.appendString(customString: String): Uri {
    // Plain concatenation: the suffix must carry its own separators, for example "?a=1" or "&b=2".
    if (customString.isEmpty()) return this
    return try {
        val newUrlString: String = this.toString() + customString
        Uri.parse(newUrlString)
    } catch (e: Exception) {
        this
    }
}

@Keep
fun appendQueryParams(urlString: String, queryParams: String): String {
    // Append the query parameters to the base URL
    var builtUrl = urlString
    if (urlString.isNotEmpty() && queryParams.isNotEmpty()) {
        try {
            val url = URL(urlString)
            // The separator depends on the parsed query. With a query, "x.com/p?a=1" plus "b=2"
            // gives "x.com/p?a=1&b=2". Without one, it gives "x.com/p?b=2".
            if (!url.query.isNullOrEmpty()) {
                //append & if doesn't exist
                builtUrl = "$urlString${if (!urlString.substring(urlString.length - 1).endsWith("&", true)) {
                    "&"
                } else {
                    ""
                }}$queryParams"
            } else {
                //append ? if doesn't exist
                builtUrl = "$urlString${if (!urlString.substring(urlString.length - 1).endsWith("?", true)) {
                    "?"
                } else {
                    ""
                }}$queryParams"
            }
        } catch (e: Exception) {
        }
    }
    // A malformed URL fails in URL(), so the input comes back unchanged.
    return builtUrl
}

@Keep
fun URI.extractQueryParams(): Map<String, String> {
    val queryParams = mutableMapOf<String, String>()
    val query = query ?: return queryParams

    // Pairs are split raw and not percent-decoded. A later duplicate key overwrites an earlier
    // one.
    val params = query.split("&").map { it.trim() }

    params.forEach { param ->
        val keyValue = param.split("=").map { it.trim() }
        // Entries without "=" or with more than one "=" (for example "t=a=b") are dropped.
        if (keyValue.size == 2) {
            queryParams[keyValue[0]] = keyValue[1]
        }
    }

    return queryParams
}

@Keep
fun URI.getListOfQueryParams(): List<Pair<String, String>> {
    val queryParams: String = query ?: return mutableListOf()
    // Unlike extractQueryParams, order and duplicates are kept. A bare "flag" becomes "flag" to
    // "".
    val pars = queryParams.split("&")
            .dropLastWhile { param -> param.isEmpty() }
            .map { it.split('=') }
            .map { p -> p.getOrEmpty(0) to p.getOrEmpty(1) }
    return pars
}

@Keep
fun List<String>.getOrEmpty(index: Int): String {
    // Any out-of-range index, negative included, yields "" instead of throwing.
    return if (index in 0..size.minus(1)) {
        this[index]
    } else ""
}
// endregion
