/*
 * Captures the full printed stack trace, causes included, as one string.
 */
package com.ad.core.utils.common.extension

import androidx.annotation.Keep
import java.io.PrintWriter
import java.io.StringWriter

@Keep
fun Exception.stackTraceString(): String {
    val sw = StringWriter()
    printStackTrace(PrintWriter(sw))
    return sw.toString()
}
