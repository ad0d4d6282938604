/*
 * A pill-shaped clickable row whose colours follow focus. One remembered MutableInteractionSource
 * feeds both clickable and the focused state. Focus gained through clickable therefore switches
 * the background and the LocalContentColor given to the content, which Text and Icon use as their
 * default colour.
 */
package org.daldano.androidtv.ui.base.button

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import org.daldano.androidtv.ui.base.LocalContentColor

/**
 * Corners of 50 percent give fully round ends at any height.
 */
private val ButtonShape = RoundedCornerShape(percent = 50)

@Composable
fun Button(
	onClick: () -> Unit,
	modifier: Modifier = Modifier,
	colors: ButtonColors = ButtonDefaults.colors(),
	content: @Composable RowScope.() -> Unit,
) {
	val interactionSource = remember { MutableInteractionSource() }
	val focused by interactionSource.collectIsFocusedAsState()

	// clip comes before background, so the fill follows the pill shape. No indication is drawn, so
	// focus shows only through the colour swap. padding comes after clickable, so the padded area
	// is clickable too.
	Row(
		modifier = modifier
			.clip(ButtonShape)
			.background(if (focused) colors.focusedContainerColor else colors.containerColor)
			.clickable(
				interactionSource = interactionSource,
				indication = null,
				role = Role.Button,
				onClick = onClick,
			)
			.padding(horizontal = 20.dp, vertical = 10.dp),
		horizontalArrangement = Arrangement.spacedBy(8.dp),
		verticalAlignment = Alignment.CenterVertically,
	) {
		// Provided inside the row, so only this content sees the focus-dependent colour.
		CompositionLocalProvider(LocalContentColor provides if (focused) colors.focusedContentColor else colors.contentColor) {
			content()
		}
	}
}
