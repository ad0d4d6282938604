/*
 * Builds a sign-in form in code, stacking user name, masked password, button and error line
 * vertically. A click passes the two fields to AuthenticationRepository.login. Success hands
 * control to StartupActivity.openMain; failure shows an error under the button.
 */
package org.daldano.androidtv.ui.startup

import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import org.daldano.androidtv.auth.repository.AuthenticationRepository
import org.koin.android.ext.android.inject

class UserLoginCredentialsFragment : Fragment() {
	private val authenticationRepository by inject<AuthenticationRepository>()

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View {
		val context = requireContext()
		val userName = EditText(context).apply {
			hint = "User name"
			inputType = InputType.TYPE_CLASS_TEXT
		}
		val password = EditText(context).apply {
			hint = "Password"
			// The password variation takes effect only combined with TYPE_CLASS_TEXT, and masks
			// the typed characters.
			inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
		}
		val error = TextView(context)
		val signIn = Button(context).apply {
			text = "Sign in"
			setOnClickListener {
				error.text = null
				// Tied to the view lifecycle, so a login still running when the view is destroyed
				// is cancelled.
				viewLifecycleOwner.lifecycleScope.launch {
					val success = authenticationRepository.login(userName.text.toString(), password.text.toString())
					// The cast requires StartupActivity as host; any other activity throws
					// ClassCastException.
					if (success) (requireActivity() as StartupActivity).openMain()
					else error.text = "Unable to sign in"
				}
			}
		}
		return LinearLayout(context).apply {
			orientation = LinearLayout.VERTICAL
			addView(userName)
			addView(password)
			addView(signIn)
			addView(error)
		}
	}
}
