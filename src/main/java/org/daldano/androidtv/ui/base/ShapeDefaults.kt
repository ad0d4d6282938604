/*
 * Holds shared shapes; large rounds each corner by 16 dp.
 */
package org.daldano.androidtv.ui.base

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.unit.dp

object ShapeDefaults {
	val large = RoundedCornerShape(16.dp)
}
