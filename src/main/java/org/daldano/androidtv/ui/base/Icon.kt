/*
 * Draws an ImageVector through Image, tinted by default with LocalContentColor, so an icon inside
 * Button takes the button's content colour. Color.Unspecified turns the tint off and keeps the
 * vector's own colours.
 */
package org.daldano.androidtv.ui.base

import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.rememberVectorPainter

@Composable
fun Icon(
	imageVector: ImageVector,
	contentDescription: String?,
	modifier: Modifier = Modifier,
	tint: Color = LocalContentColor.current,
) {
	Image(
		painter = rememberVectorPainter(imageVector),
		contentDescription = contentDescription,
		modifier = modifier,
		colorFilter = if (tint == Color.Unspecified) null else ColorFilter.tint(tint),
	)
}
