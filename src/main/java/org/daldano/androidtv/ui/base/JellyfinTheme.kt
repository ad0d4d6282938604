/*
 * Provides one dark colour scheme, and its onBackground as the default content colour, to
 * everything inside the theme composable. The object of the same name reads the scheme back, as
 * ButtonDefaults.colors does. Both locals also default to these colours, so reading them outside
 * the theme gives the same values.
 */
package org.daldano.androidtv.ui.base

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.Immutable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

@Immutable
class ColorScheme(
	val background: Color,
	val surface: Color,
	val button: Color,
	val onBackground: Color,
)

private val DarkColorScheme = ColorScheme(
	background = Color(0xFF0E0F12),
	surface = Color(0xFF1D1F25),
	button = Color(0xFF3A3F4B),
	onBackground = Color(0xFFF2F2F5),
)

/**
 * A static local: reads are not tracked, which suits a value this code never changes.
 */
val LocalColorScheme = staticCompositionLocalOf { DarkColorScheme }

/** Colour for Text and Icon when the caller gives none; Button sets it to its content colour. */
val LocalContentColor = compositionLocalOf { DarkColorScheme.onBackground }

@Composable
fun JellyfinTheme(content: @Composable () -> Unit) {
	CompositionLocalProvider(
		LocalColorScheme provides DarkColorScheme,
		LocalContentColor provides DarkColorScheme.onBackground,
		content = content,
	)
}

object JellyfinTheme {
	val colorScheme: ColorScheme
		@Composable
		@ReadOnlyComposable
		get() = LocalColorScheme.current
}
