/*
 * Wraps BasicText, packing the colour, size, weight, letter spacing, line height and alignment
 * into one TextStyle. Colour defaults to LocalContentColor, so text inside Button follows its
 * focus colours. Unspecified units leave those values to the defaults of BasicText. Lines are
 * unlimited and overflow clips unless the caller sets otherwise.
 */
package org.daldano.androidtv.ui.base

import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit

@Composable
fun Text(
	text: String,
	modifier: Modifier = Modifier,
	color: Color = LocalContentColor.current,
	fontSize: TextUnit = TextUnit.Unspecified,
	fontWeight: FontWeight? = null,
	letterSpacing: TextUnit = TextUnit.Unspecified,
	lineHeight: TextUnit = TextUnit.Unspecified,
	textAlign: TextAlign = TextAlign.Unspecified,
	maxLines: Int = Int.MAX_VALUE,
	overflow: TextOverflow = TextOverflow.Clip,
) {
	BasicText(
		text = text,
		modifier = modifier,
		style = TextStyle(
			color = color,
			fontSize = fontSize,
			fontWeight = fontWeight,
			letterSpacing = letterSpacing,
			lineHeight = lineHeight,
			textAlign = textAlign,
		),
		overflow = overflow,
		maxLines = maxLines,
	)
}
