/*
 * Renders ConfirmationDialog with Compose in a Robolectric activity. It checks that the buttons
 * call the confirm and dismiss lambdas in click order, and that hiding the dialog removes its
 * title.
 */
package org.daldano.androidtv.ui.base.dialog

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConfirmationDialogTest {
	/**
	 * An empty compose rule finds content set on any activity, so the test can create the activity
	 * itself and call setContent.
	 */
	@get:Rule val rule = createEmptyComposeRule()

	@Test
	fun confirmAndDismissCallBackAndAHiddenDialogShowsNothing() {
		// Held in Compose state so that the dismiss lambda setting it to false recomposes the
		// dialog as hidden; the last assert depends on that.
		var visible by mutableStateOf(true)
		val calls = mutableListOf<String>()
		Robolectric.setupActivity(ComponentActivity::class.java).setContent {
			ConfirmationDialog(visible, "Sign out?", "You can sign in again.", "Sign out", "Cancel", { calls += "confirm" }, {
				calls += "dismiss"
				visible = false
			})
		}
		rule.onNodeWithText("Sign out").performClick()
		// Confirm leaves the dialog visible, so Cancel can still be found and clicked.
		rule.onNodeWithText("Cancel").performClick()
		assertEquals(listOf("confirm", "dismiss"), calls)
		rule.onNodeWithText("Sign out?").assertDoesNotExist()
	}
}
