package org.daldano.androidtv.ui.base.dialog

import androidx.compose.runtime.Composable
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

@Composable
fun DialogBase(
	visible: Boolean,
	onDismissRequest: () -> Unit,
	content: @Composable () -> Unit,
) {
	if (!visible) return

	// The card sizes itself (ConfirmationDialogCard clamps its width), so the platform width is not used.
	Dialog(
		onDismissRequest = onDismissRequest,
		properties = DialogProperties(usePlatformDefaultWidth = false),
		content = content,
	)
}
