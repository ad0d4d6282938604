/*
 * Draws a confirmation dialog: ConfirmationDialog hands visibility and dismissal to DialogBase and
 * places ConfirmationDialogCard inside it. The card stacks an optional icon badge, a title, a
 * message and a right-aligned row with a dismiss button and a confirm button. The destructive flag
 * switches the badge and confirm button to the destructive colors. The card never changes its own
 * visibility; it only calls onConfirm or onDismissRequest, and it moves focus to the dismiss
 * button when it first appears.
 */
package org.daldano.androidtv.ui.base.dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.daldano.androidtv.ui.base.Icon
import org.daldano.androidtv.ui.base.JellyfinTheme
import org.daldano.androidtv.ui.base.ShapeDefaults
import org.daldano.androidtv.ui.base.Text
import org.daldano.androidtv.ui.base.button.Button
import org.daldano.androidtv.ui.base.button.ButtonDefaults

/**
 * Used only when destructive is true; the focused variant replaces the confirm button's container
 * color while that button has focus.
 */
private val DestructiveColor = Color(0xFFE5484D)
private val DestructiveColorFocused = Color(0xFFFF6961)

@Composable
fun ConfirmationDialogCard(
	title: String,
	message: String,
	confirmLabel: String,
	dismissLabel: String,
	onConfirm: () -> Unit,
	onDismissRequest: () -> Unit,
	modifier: Modifier = Modifier,
	icon: ImageVector? = null,
	destructive: Boolean = false,
) {
	// Remembered so the same requester survives recomposition, which keeps the LaunchedEffect
	// keyed on it from running again after its first run.
	val dismissFocusRequester = remember { FocusRequester() }

	Column(
		modifier = modifier
			.widthIn(min = 320.dp, max = 460.dp)
			.background(
				color = JellyfinTheme.colorScheme.surface,
				shape = ShapeDefaults.large,
			)
			.padding(32.dp),
		verticalArrangement = Arrangement.Top,
		horizontalAlignment = Alignment.Start,
	) {
		// With no icon, both the badge and its 20dp spacer are skipped, so the title sits directly
		// under the top padding.
		if (icon != null) {
			// The badge fill is this accent at 18% alpha. In the non-destructive case the fill
			// follows the button color while the icon tint below uses onBackground.
			val iconAccent = if (destructive) DestructiveColor else JellyfinTheme.colorScheme.button
			Box(
				modifier = Modifier
					.size(56.dp)
					.background(iconAccent.copy(alpha = 0.18f), CircleShape),
				contentAlignment = Alignment.Center,
			) {
				Icon(
					imageVector = icon,
					contentDescription = null,
					modifier = Modifier.size(26.dp),
					tint = if (destructive) DestructiveColor else JellyfinTheme.colorScheme.onBackground,
				)
			}
			Spacer(modifier = Modifier.height(20.dp))
		}

		Text(
			text = title,
			color = JellyfinTheme.colorScheme.onBackground,
			fontSize = 22.sp,
			fontWeight = FontWeight.Bold,
		)

		Spacer(modifier = Modifier.height(10.dp))

		Text(
			text = message,
			color = JellyfinTheme.colorScheme.onBackground.copy(alpha = 0.7f),
			fontSize = 15.sp,
			lineHeight = 21.sp,
		)

		Spacer(modifier = Modifier.height(28.dp))

		// align(End) overrides the Column's Start alignment for this row only, so the buttons sit
		// at the right edge.
		Row(
			modifier = Modifier.align(Alignment.End),
			horizontalArrangement = Arrangement.spacedBy(12.dp),
		) {
			// Listed first and given the initial focus, so a select press right after opening
			// triggers dismiss rather than confirm.
			Button(
				onClick = onDismissRequest,
				modifier = Modifier.focusRequester(dismissFocusRequester),
			) { Text(dismissLabel) }

			// In the destructive case the container is drawn at 85% alpha and switches to the
			// focused color on focus, with white content in both states; otherwise the theme
			// defaults apply.
			Button(
				onClick = onConfirm,
				colors = if (destructive) {
					ButtonDefaults.colors(
						containerColor = DestructiveColor.copy(alpha = 0.85f),
						contentColor = Color.White,
						focusedContainerColor = DestructiveColorFocused,
						focusedContentColor = Color.White,
					)
				} else {
					ButtonDefaults.colors()
				},
			) { Text(confirmLabel) }
		}
	}

	// Focus the dismiss button when the dialog appears
	LaunchedEffect(dismissFocusRequester) { dismissFocusRequester.requestFocus() }
}

@Composable
fun ConfirmationDialog(
	visible: Boolean,
	title: String,
	message: String,
	confirmLabel: String,
	dismissLabel: String,
	onConfirm: () -> Unit,
	onDismissRequest: () -> Unit,
	modifier: Modifier = Modifier,
	icon: ImageVector? = null,
	destructive: Boolean = false,
) {
	// The same onDismissRequest goes to DialogBase and to the card's dismiss button, so both paths
	// reach one callback; modifier applies to the card, not to DialogBase.
	DialogBase(
		visible = visible,
		onDismissRequest = onDismissRequest,
	) {
		ConfirmationDialogCard(
			title = title,
			message = message,
			confirmLabel = confirmLabel,
			dismissLabel = dismissLabel,
			onConfirm = onConfirm,
			onDismissRequest = onDismissRequest,
			modifier = modifier,
			icon = icon,
			destructive = destructive,
		)
	}
}
