/*
 * Decides the first screen: it starts the update check, waits for the stored session to restore,
 * then opens MainActivity or builds the sign-in layout in place. openMain is public because the
 * credentials fragment calls it after a successful sign-in.
 */
package org.daldano.androidtv.ui.startup

import android.content.Intent
import android.os.Bundle
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.commit
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import org.daldano.androidtv.auth.repository.SessionRepository
import org.daldano.androidtv.databinding.FragmentUserLoginBinding
import org.daldano.androidtv.ui.browsing.MainActivity
import org.daldano.androidtv.update.UpdateNotices
import org.koin.android.ext.android.inject

/**
 * Goes to the home screen when a stored session restores, else shows the sign-in form.
 */
class StartupActivity : FragmentActivity() {
	private val sessionRepository by inject<SessionRepository>()
	private val updateNotices by inject<UpdateNotices>()

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// Called before the session restore, so the check runs while the restore is awaited.
		updateNotices.startCheck(this)
		lifecycleScope.launch {
			sessionRepository.restoreSession()
			if (sessionRepository.currentSession.value != null) openMain() else showLogin()
		}
	}

	fun openMain() {
		startActivity(Intent(this, MainActivity::class.java))
		// Finishing removes this activity, so Back from the home screen does not return here.
		finish()
	}

	private fun showLogin() {
		val binding = FragmentUserLoginBinding.inflate(layoutInflater)
		setContentView(binding.root)
		binding.useQuickconnect.isVisible = false
		binding.useCredentials.setOnClickListener { binding.loginMethod.requestFocus() }
		binding.cancel.setOnClickListener { finish() }
		// The credentials form fills the loginMethod container.
		supportFragmentManager.commit { replace(binding.loginMethod.id, UserLoginCredentialsFragment()) }
	}
}
