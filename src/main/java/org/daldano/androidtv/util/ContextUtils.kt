package org.daldano.androidtv.util

import android.content.Context
import kotlin.math.roundToInt

/** This many dp in pixels for the context's display. */
fun Int.dp(context: Context): Int = (this * context.resources.displayMetrics.density).roundToInt()
