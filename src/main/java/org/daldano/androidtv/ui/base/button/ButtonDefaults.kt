/*
 * ButtonColors holds the four colours that Button picks between by focus, and colors() fills each
 * one from the current theme scheme unless the caller gives it. By default a focused button
 * inverts: an onBackground fill with background-coloured content, where an unfocused button has
 * the button fill with onBackground content.
 */
package org.daldano.androidtv.ui.base.button

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Immutable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.graphics.Color
import org.daldano.androidtv.ui.base.JellyfinTheme

@Immutable
data class ButtonColors(
	val containerColor: Color,
	val contentColor: Color,
	val focusedContainerColor: Color,
	val focusedContentColor: Color,
)

object ButtonDefaults {
	@Composable
	@ReadOnlyComposable
	fun colors(
		containerColor: Color = JellyfinTheme.colorScheme.button,
		contentColor: Color = JellyfinTheme.colorScheme.onBackground,
		focusedContainerColor: Color = JellyfinTheme.colorScheme.onBackground,
		focusedContentColor: Color = JellyfinTheme.colorScheme.background,
	) = ButtonColors(
		containerColor = containerColor,
		contentColor = contentColor,
		focusedContainerColor = focusedContainerColor,
		focusedContentColor = focusedContentColor,
	)
}
