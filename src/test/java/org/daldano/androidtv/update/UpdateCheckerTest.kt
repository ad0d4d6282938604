/*
 * Tests the update flow against a local HTTP server whose responses come from the served map,
 * keyed by request path. The shadow package manager supplies the installed app and the downloaded
 * APK; each test sets their version code, APK path and signers. The tests cover the pure version
 * rule, concurrent manifest checks, every way downloadUpdate refuses a file, the install intent,
 * and the home-screen notice that starts the install.
 */
package org.daldano.androidtv.update

import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.content.pm.SigningInfo
import androidx.core.content.FileProvider
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.security.MessageDigest
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.runBlocking
import org.daldano.androidtv.start.TvHost
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSigningInfo

@RunWith(RobolectricTestRunner::class)
class UpdateCheckerTest {
	private val app = RuntimeEnvironment.getApplication()
	private val served = mutableMapOf<String, ByteArray>()
	/**
	 * Port 0 lets the system pick a free port; base reads the port actually bound.
	 */
	private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
		createContext("/") { exchange ->
			val body = served[exchange.requestURI.path] ?: ByteArray(0)
			// A missing path and an empty body are both answered 404, so the tests cannot serve an
			// empty file.
			exchange.sendResponseHeaders(if (body.isEmpty()) 404 else 200, body.size.toLong())
			exchange.responseBody.use { it.write(body) }
		}
		start()
	}
	private val base = "http://127.0.0.1:${server.address.port}"
	/**
	 * Fetched again on each use. Edits made through it change what the package manager reports for
	 * this app to the code under test.
	 */
	private val installed get() = shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName)

	@After
	fun stop() {
		server.stop(0)
		// FileProvider keeps its roots across tests, and each test has another external files folder.
		(FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
	}

	/**
	 * Lower-case hex with two digits per byte, so 64 characters, the form the manifests carry.
	 */
	private fun sha256(bytes: ByteArray) = MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }

	/**
	 * Signature parses each signer string as hex, so "01" is a one-byte signature; with no signers
	 * the list is empty.
	 */
	private fun signed(info: PackageInfo, vararg signers: String) = info.apply {
		signingInfo = SigningInfo().also { Shadow.extract<ShadowSigningInfo>(it).setSignatures(signers.map(::Signature).toTypedArray()) }
	}

	@Test
	fun newerMeansAHigherVersionAndOtherBytes() {
		// The arguments are the installed code, the offered code and whether the offered APK is
		// byte-identical. Only a higher offered code with different bytes counts, and a missing
		// offered code never does.
		assertTrue(isNewerUpdate(41, 42, sameApk = false))
		assertFalse(isNewerUpdate(41, 42, sameApk = true))
		assertFalse(isNewerUpdate(41, 41, sameApk = false))
		assertFalse(isNewerUpdate(41, 40, sameApk = false))
		assertFalse(isNewerUpdate(41, null, sameApk = false))
	}

	@Test
	fun checkOffersOnlyANewerOtherApk() = runBlocking {
		val apk = File(app.filesDir, "installed.apk").apply { writeBytes(byteArrayOf(1, 2, 3)) }
		installed.apply { longVersionCode = 3010000 }.applicationInfo!!.sourceDir = apk.path
		val other = "AB".repeat(32)
		// Installed is 3010000, and only the first manifest should be offered. The second has the
		// installed APK's own checksum, the third the older code 3000000, and the fourth a
		// checksum that is not 64 hex digits.
		val manifests = listOf(other to 3010100, sha256(apk.readBytes()) to 3010100, other to 3000000, "xyz" to 3010100)
		val checks = manifests.mapIndexed { i, (sha, code) ->
			served["/$i.json"] = """{"sha256":"$sha","url":"$base/u.apk","versionName":"3.1.1","versionCode":$code}""".toByteArray()
			// Each check reads its own settings, so the four run at once past the startup delay.
			val context = object : ContextWrapper(app) {
				override fun getSharedPreferences(name: String, mode: Int) = super.getSharedPreferences("$name$i", mode)
			}
			// Points this check's own settings at its manifest, so settings0 to settings3 each
			// name a different JSON.
			context.getSharedPreferences("settings", 0).edit().putString("update_manifest_url", "$base/$i.json").commit()
			async { UpdateChecker.checkForUpdate(context) }
		}
		// awaitAll keeps the order of the checks, so each position matches its manifest.
		assertEquals(listOf(UpdateManifest(other, "$base/u.apk", "3.1.1", 3010100), null, null, null), checks.awaitAll())
	}

	@Test
	fun downloadKeepsOnlyAVerifiedNewerApkAndHandsItToTheInstaller() = runBlocking {
		val bytes = "apk".toByteArray()
		served["/u.apk"] = bytes
		// The installed app is version 3010000 signed by 01, while the offered manifest names
		// 3010100.
		signed(installed.apply { longVersionCode = 3010000 }, "01")
		val file = File(app.getExternalFilesDir(null), "update.apk")
		// Robolectric's package manager cannot read APK signers, so the test states what the download holds.
		fun archive(name: String = app.packageName, signer: String? = "01", code: Long = 3010100) = shadowOf(app.packageManager)
			.setPackageArchiveInfo(file.path, signed(PackageInfo().apply { packageName = name; longVersionCode = code }, *listOfNotNull(signer).toTypedArray()))
		val offered = UpdateManifest(sha256(bytes), "$base/u.apk", "3.1.1", 3010100)
		// Each case changes one thing from a valid download. Case four shows the archive's code
		// must equal the manifest's: 3020000 is above the installed version yet is refused. The
		// last case shows that having no signers on either side is not a match.
		listOf(
			"Update checksum mismatch" to { archive(); offered.copy(sha256 = "ab".repeat(32)) },
			"Update package mismatch" to { archive(name = "org.other"); offered },
			"Update signature mismatch" to { archive(signer = "02"); offered },
			"Update is not a newer version" to { archive(code = 3020000); offered },
			"Update is not a newer version" to { archive(code = 3010000); offered.copy(versionCode = 3010000) },
			"Update signature mismatch" to { signed(installed); archive(signer = null); offered },
		).forEach { (message, setUp) ->
			val manifest = setUp()
			assertEquals(message, runCatching { UpdateChecker.downloadUpdate(app, manifest) }.exceptionOrNull()?.message)
			// A refused download leaves no file behind.
			assertFalse(message, file.exists())
		}

		// The last case left the installed app unsigned, so its signer is restored first.
		signed(installed, "01")
		archive()
		UpdateChecker.installUpdate(app, UpdateChecker.downloadUpdate(app, offered))
		val intent = shadowOf(app).nextStartedActivity
		assertEquals(Intent.ACTION_VIEW, intent.action)
		assertEquals("application/vnd.android.package-archive", intent.type)
		// The APK is handed out through the app's FileProvider under the updates path, with read
		// permission granted to the receiving installer.
		assertEquals("content://org.daldano.androidtv.fileprovider/updates/update.apk", intent.data.toString())
		assertTrue(intent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
		assertArrayEquals(bytes, file.readBytes())
	}

	@Test
	@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
	fun offeredUpdateIsAHomeNoticeThatInstalls() {
		// Uses a real APK kept beside the library folder.
		val apk = File(System.getProperty("daldano.library")).resolveSibling("update/app-update.apk").readBytes()
		served["/app.apk"] = apk
		served["/ts.json"] = """{"sha256":"${sha256(apk)}","url":"$base/app.apk","versionName":"3.1.1","versionCode":3010100}""".toByteArray()
		System.setProperty("daldano.update", "$base/ts.json")
		val host = TvHost()
		try {
			host.start()
		} finally {
			// Cleared even if start fails, so the property does not leak into later tests.
			System.clearProperty("daldano.update")
		}
		// Signs in, then moves down twice to the notice; on failure the assertion message lists
		// every text shown.
		host.steps("ENTER,text:demo,DPAD_DOWN,text:demo,DPAD_DOWN,ENTER,DPAD_DOWN,DPAD_DOWN")
		assertTrue(host.texts().toString(), "> Update available 3.1.1" in host.texts())
		host.step("ENTER")
		// single() also requires that exactly one outside intent was started.
		assertEquals("application/vnd.android.package-archive", host.outside.single().type)
	}
}
