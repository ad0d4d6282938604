/*
 * Draws a 32 dp rounded key whose colours invert while it has focus: a white key with black text
 * when focused, a faint white key with white text otherwise.
 */
package org.daldano.androidtv.ui.search

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.daldano.androidtv.ui.base.Text

/** One key of the on-screen keyboard; a click types its label. */
@Composable
fun SearchKey(label: String, onClick: () -> Unit) {
	// Used only to pick colours; the focus callback below sets it.
	var focused by remember { mutableStateOf(false) }
	// onFocusChanged sits before clickable in the chain, so it sees the focus of the clickable
	// node, which is what makes the key focusable.
	Box(
		modifier = Modifier
			.size(32.dp)
			.clip(RoundedCornerShape(6.dp))
			.background(if (focused) Color.White else Color.White.copy(alpha = 0.1f))
			.onFocusChanged { focused = it.isFocused }
			.clickable(onClick = onClick),
		contentAlignment = Alignment.Center,
	) {
		// The label is shown in upper case whatever case it was passed in.
		Text(
			text = label.uppercase(),
			color = if (focused) Color.Black else Color.White,
			fontSize = 14.sp,
			fontWeight = FontWeight.SemiBold,
		)
	}
}
