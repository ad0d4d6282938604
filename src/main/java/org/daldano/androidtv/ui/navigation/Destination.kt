/*
 * A fragment class to show and the arguments Bundle it receives.
 */
package org.daldano.androidtv.ui.navigation

import android.os.Bundle
import androidx.fragment.app.Fragment
import kotlin.reflect.KClass

class Destination(
	val fragment: KClass<out Fragment>,
	val arguments: Bundle = Bundle(),
)
