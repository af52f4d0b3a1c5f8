/*
 * Pairs a view with a changeable purpose and an optional detailed reason.
 */
package com.ad.core.video

import android.view.View

/**
 * Equality covers all three fields, so changing purpose or detailedReason also changes equals and
 * hashCode.
 */
data class AdVideoFriendlyObstruction(
    val view: View,
    var purpose: AdVideoFriendlyObstructionPurpose,
    var detailedReason: String? = null
)
