/*
 * A single-line text field styled for the dark search screen, with a placeholder while empty and a
 * border and fill that brighten while it has focus. Text changes and the IME search action are
 * handed to the caller; the field keeps only its focus flag.
 */
package org.daldano.androidtv.ui.search.composable

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.daldano.androidtv.ui.base.Text

@Composable
fun SearchTextInput(
	value: String,
	onValueChange: (String) -> Unit,
	onSearchClick: () -> Unit,
	modifier: Modifier = Modifier,
) {
	// Drives only the decoration colours.
	var focused by remember { mutableStateOf(false) }
	val focusManager = LocalFocusManager.current
	// The IME's Search action calls onSearchClick without the text, since the caller already owns
	// the value.
	BasicTextField(
		value = value,
		onValueChange = onValueChange,
		modifier = modifier
			.onFocusChanged { focused = it.isFocused }
			// The D-pad leaves the field (as on a TV remote) instead of moving the cursor.
			.onPreviewKeyEvent { event ->
				val direction = when (event.key) {
					Key.DirectionUp -> FocusDirection.Up
					Key.DirectionDown -> FocusDirection.Down
					Key.DirectionLeft -> FocusDirection.Left
					Key.DirectionRight -> FocusDirection.Right
					else -> null
				}
				// Consumes the event only for a direction key's down press that actually moved
				// focus; key ups, other keys and presses with no focusable neighbour fall through
				// to the field.
				direction != null && event.type == KeyEventType.KeyDown && focusManager.moveFocus(direction)
			},
		singleLine = true,
		textStyle = TextStyle(color = Color.White, fontSize = 16.sp),
		cursorBrush = SolidColor(Color.White),
		keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
		keyboardActions = KeyboardActions(onSearch = { onSearchClick() }),
		decorationBox = { innerTextField ->
			Box(
				modifier = Modifier
					.background(Color.White.copy(alpha = if (focused) 0.2f else 0.1f), RoundedCornerShape(8.dp))
					.border(1.5.dp, Color.White.copy(alpha = if (focused) 0.9f else 0.3f), RoundedCornerShape(8.dp))
					.padding(horizontal = 14.dp, vertical = 10.dp),
				contentAlignment = Alignment.CenterStart,
			) {
				// The placeholder draws before innerTextField, so the cursor is drawn over it, and
				// it disappears as soon as one character is typed.
				if (value.isEmpty()) Text(text = "Search", color = Color.White.copy(alpha = 0.5f), fontSize = 16.sp)
				innerTextField()
			}
		},
	)
}
