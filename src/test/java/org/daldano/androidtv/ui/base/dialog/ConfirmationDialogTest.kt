package org.daldano.androidtv.ui.base.dialog

import androidx.activity.ComponentActivity
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConfirmationDialogTest {
	@get:Rule val rule = createAndroidComposeRule<ComponentActivity>()

	@Test
	fun confirmAndDismissCallBackAndAHiddenDialogShowsNothing() {
		var visible by mutableStateOf(true)
		val calls = mutableListOf<String>()
		rule.setContent {
			ConfirmationDialog(visible, "Sign out?", "You can sign in again.", "Sign out", "Cancel", { calls += "confirm" }, {
				calls += "dismiss"
				visible = false
			})
		}
		rule.onNodeWithText("Sign out").performClick()
		rule.onNodeWithText("Cancel").performClick()
		assertEquals(listOf("confirm", "dismiss"), calls)
		rule.onNodeWithText("Sign out?").assertDoesNotExist()
	}
}
