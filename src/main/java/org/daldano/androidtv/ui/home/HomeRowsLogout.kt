/*
 * Signs out the active user, if any, then restores the session and launches StartupActivity while
 * finishing the current activity.
 */
package org.daldano.androidtv.ui.home

import android.content.Intent
import org.daldano.androidtv.auth.model.PrivateUser
import org.daldano.androidtv.ui.startup.StartupActivity

internal suspend fun HomeRowsFragment.logoutAndRestart() {
    val session = sessionRepository.currentSession.value
    // With no session, logout is skipped, but the restore and relaunch still happen.
    if (session != null) {
        authenticationRepository.logout(
            PrivateUser(
                session.userId,
                session.serverId,
                "",
                session.accessToken,
                null,
                0L
            )
        )
    }
    sessionRepository.restoreSession(true)
    startActivity(Intent(requireContext(), StartupActivity::class.java))
    requireActivity().finish()
}
