package org.daldano.androidtv.ui.search

import android.os.Looper
import androidx.fragment.app.FragmentActivity
import java.time.Duration
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.daldano.androidtv.R
import org.daldano.androidtv.start.TvHost
import org.daldano.androidtv.ui.itemdetail.FullDetailsComposeFragment
import org.daldano.androidtv.ui.navigation.Destinations
import org.daldano.androidtv.ui.navigation.NavigationRepository
import org.daldano.sdk.api.client.ApiClient
import org.daldano.sdk.api.client.extensions.userApi
import org.daldano.sdk.api.client.extensions.userLibraryApi
import org.daldano.sdk.model.api.AuthenticateUserByName
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent.get
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class SearchTest {
	private val host = TvHost()

	private fun open(query: String?) {
		host.start()
		host.steps("ENTER,text:demo,DPAD_DOWN,text:demo,DPAD_DOWN,ENTER")
		get<NavigationRepository>(NavigationRepository::class.java).navigate(Destinations.search(query))
		host.idle(2000)
	}

	private fun screen() = (host.activity as FragmentActivity).supportFragmentManager.findFragmentById(R.id.main_container)

	@Test
	fun blankShowsRecommendationsAndKeyboardQueryFindsItemsByKind() {
		open(null)
		println(host.texts())
		host.steps("DPAD_DOWN,ENTER")
		host.activity!!.window.decorView.draw(android.graphics.Canvas(android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888)))
		println(host.texts())
		host.steps("DPAD_RIGHT")
		println(host.texts())
		host.steps("DPAD_RIGHT,DPAD_RIGHT,DPAD_RIGHT")
		println(host.texts())
		host.steps("ENTER")
		println(host.texts())
		println(screen())
	}
}
