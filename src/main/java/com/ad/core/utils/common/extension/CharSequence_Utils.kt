/*
 * Treats null, empty and whitespace-only text alike as empty.
 */
package com.ad.core.utils.common.extension

import androidx.annotation.Keep

@Keep
fun CharSequence?.isEmptyOrBlank() = this == null || isBlank()
