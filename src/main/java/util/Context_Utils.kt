package util

import android.content.Context
import kotlin.math.roundToInt

/** Density-independent pixels to pixels of this context's display. */
fun Context.dpToPx(dp: Int): Int = (dp * resources.displayMetrics.density).roundToInt()
