// The host's part of the start driver (see StartRun): launches activities as the system does, feeds keys as a TV
// remote and text as a keyboard, lets time pass, and reads the texts on screen and a screenshot. Tests use it too.
package org.daldano.androidtv.start

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.Signature
import android.content.pm.SigningInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.os.IBinder
import android.os.Looper
import android.os.SystemClock
import android.view.Choreographer
import android.view.Gravity
import android.view.InputDevice
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.WindowManager
import android.view.WindowManagerGlobal
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.test.platform.app.InstrumentationRegistry
import org.daldano.androidtv.ui.startup.StartupActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.config.ConfigurationRegistry
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSigningInfo
import org.robolectric.shadows.ShadowViewRootImpl
import java.io.File
import java.time.Duration
import java.util.jar.JarFile
import kotlin.coroutines.ContinuationInterceptor

class TvHost {
	private val stack = mutableListOf<ActivityController<out Activity>>()
	val activity: Activity? get() = stack.lastOrNull()?.get()
	/** Intents for other apps (the package installer, ...): the host does not follow them. */
	val outside = mutableListOf<Intent>()

	/** Points the settings at the library folder and this machine's update server, then opens the launcher activity. */
	fun start() {
		resumeCompose()
		val app = RuntimeEnvironment.getApplication()
		app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
			.putString("server_address", System.getProperty("daldano.library"))
			.putString("update_manifest_url", System.getProperty("daldano.update", "http://localhost:8081/ts-version.json"))
			.commit()
		stateUpdateSigner()
		InstrumentationRegistry.getInstrumentation().setInTouchMode(false)
		launch(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER).setClass(app, StartupActivity::class.java))
		idle(1500)
	}

	/**
	 * Robolectric's package manager cannot read APK signatures, so the host states what a device reads from the stub
	 * update stubs/update/app-update.apk once downloaded: its package info and signer (read with the JDK), and that the
	 * installed app carries the same signer.
	 */
	private fun stateUpdateSigner() {
		val app = RuntimeEnvironment.getApplication()
		val apk = File(System.getProperty("daldano.library") ?: return).resolveSibling("update/app-update.apk")
		val archive = app.packageManager.getPackageArchiveInfo(apk.path, 0) ?: return
		val signer = JarFile(apk).use { jar ->
			jar.getJarEntry("AndroidManifest.xml").also { jar.getInputStream(it).use { input -> input.readBytes() } }.certificates!!.first()
		}
		val packages = shadowOf(app.packageManager)
		for (info in listOf(archive, packages.getInternalMutablePackageInfo(app.packageName)))
			info.signingInfo = SigningInfo().also { Shadow.extract<ShadowSigningInfo>(it).setSignatures(arrayOf(Signature(signer.encoded))) }
		packages.setPackageArchiveInfo(File(app.getExternalFilesDir(null), "update.apk").path, archive)
	}

	/** One step: a key name, longpress:KEY, text:TEXT or wait:MS; then lets 1.5 s pass. */
	fun step(step: String) {
		when {
			step.startsWith("wait:") -> idle(step.removePrefix("wait:").toLong())
			step.startsWith("text:") -> type(step.removePrefix("text:"))
			step.startsWith("longpress:") -> key(keyCode(step.removePrefix("longpress:")), long = true)
			else -> key(keyCode(step))
		}
		idle(1500)
		if (ConfigurationRegistry.get(GraphicsMode.Mode::class.java) == GraphicsMode.Mode.NATIVE) draw()
	}

	/** Draws a frame, as a display would: Compose lays out content that changed without changing size when it is drawn. */
	fun draw() {
		val frame = Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))
		windows().forEach { it.draw(frame) }
		shadowOf(Looper.getMainLooper()).idle()
	}

	/**
	 * Robolectric resets the looper and Choreographer between tests, but Compose's shared main dispatcher keeps waiting
	 * for a frame that reset dropped; a frame on its own callback lets it run again.
	 */
	private fun resumeCompose() = AndroidUiDispatcher.Main[ContinuationInterceptor]!!.let { dispatcher ->
		val field = { name: String -> dispatcher.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(dispatcher) }
		(field("choreographer") as Choreographer).postFrameCallback(field("dispatchCallback") as Choreographer.FrameCallback)
	}

	fun steps(steps: String) = steps.split(',').map { it.trim() }.filter { it.isNotEmpty() }.forEach(::step)

	fun isClosed() = stack.isEmpty()

	private fun keyCode(name: String) = KeyEvent.keyCodeFromString("KEYCODE_$name").also {
		require(it != KeyEvent.KEYCODE_UNKNOWN) { "unknown key $name" }
	}

	private fun launch(intent: Intent) {
		val previous = stack.lastOrNull()
		previous?.pause()
		stack += Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent).setup().windowFocusChanged(true)
		previous?.stop()
	}

	/** Starts the activities the app started and drops the finished ones, as the system would. */
	private fun follow() {
		while (true) {
			val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
			if (intent != null) {
				if (intent.component == null) outside += intent.also { println("=== started (not followed): $it") } else launch(intent)
				continue
			}
			val done = stack.firstOrNull { it.get().isFinishing } ?: return
			val top = done === stack.last()
			if (top) done.pause()
			stack -= done
			if (top) stack.lastOrNull()?.restart()?.resume()?.windowFocusChanged(true)
			if (top) done.stop()
			done.destroy()
		}
	}

	/** Runs the main looper (clock included) and real time side by side, so background work lands. */
	fun idle(ms: Long) {
		val end = System.nanoTime() + ms * 1_000_000
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
			follow()
			Thread.sleep(50)
		} while (System.nanoTime() < end)
	}

	/** The shown windows of the top activity (its own, dialogs, popups), bottom to top. */
	private fun windows(): List<View> {
		val top = stack.lastOrNull()?.get() ?: return emptyList()
		val tokens = mutableSetOf<IBinder?>(top.activityToken)
		return WindowManagerGlobal.getInstance().windowViews.filter { view ->
			val params = view.layoutParams as? WindowManager.LayoutParams
			(params?.token in tokens && view.isShown).also { if (it) tokens += view.windowToken }
		}
	}

	private fun send(event: KeyEvent) {
		event.source = InputDevice.SOURCE_KEYBOARD or InputDevice.SOURCE_DPAD // a TV remote
		val window = windows().lastOrNull() ?: return
		if (!window.hasWindowFocus()) Shadow.extract<ShadowViewRootImpl>(window.viewRootImpl).callWindowFocusChanged(true)
		window.viewRootImpl.dispatchInputEvent(event)
		shadowOf(Looper.getMainLooper()).idle()
	}

	private fun key(code: Int, long: Boolean = false) {
		val down = SystemClock.uptimeMillis()
		send(KeyEvent(down, down, KeyEvent.ACTION_DOWN, code, 0))
		if (long) {
			idle(ViewConfiguration.getLongPressTimeout() + 100L)
			send(KeyEvent(down, SystemClock.uptimeMillis(), KeyEvent.ACTION_DOWN, code, 1, 0, KeyCharacterMap.VIRTUAL_KEYBOARD, 0, KeyEvent.FLAG_LONG_PRESS))
			// A held key goes on repeating until it is let go.
			idle(500)
			send(KeyEvent(down, SystemClock.uptimeMillis(), KeyEvent.ACTION_DOWN, code, 2))
		}
		send(KeyEvent(down, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, code, 0))
	}

	private fun type(text: String) {
		val focused = windows().lastOrNull()?.findFocus() ?: return println("(no focused view to type into)")
		val connection = focused.onCreateInputConnection(EditorInfo())
		if (connection != null) connection.commitText(text, 1)
		else KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(text.toCharArray())?.forEach(::send)
		shadowOf(Looper.getMainLooper()).idle()
	}

	/** The texts on screen, top window last; "> " marks those inside the focused view. */
	fun texts(): List<String> = mutableListOf<String>().also { lines -> windows().forEach { texts(it, false, lines) } }

	/** Texts (or hints) of a view tree in drawing order; "> " marks those inside the focused view or Compose node. */
	private fun texts(view: View, focused: Boolean, lines: MutableList<String>) {
		if (view.visibility != View.VISIBLE) return
		val mark = focused || view.isFocused && view !is RootForTest
		val text = (view as? TextView)?.run { if (text.isEmpty()) hint else transformationMethod?.getTransformation(text, this) ?: text }
		if (!text.isNullOrBlank()) lines += (if (mark) "> " else "  ") + text
		(view as? RootForTest)?.semanticsOwner?.unmergedRootSemanticsNode?.let { texts(it, mark, lines) }
		if (view is ViewGroup) for (i in 0 until view.childCount) texts(view.getChildAt(i), mark, lines)
	}

	private fun texts(node: SemanticsNode, focused: Boolean, lines: MutableList<String>) {
		if (!node.layoutInfo.isPlaced) return
		val config = node.config
		val mark = focused || config.getOrNull(SemanticsProperties.Focused) == true
		val words = listOfNotNull(config.getOrNull(SemanticsProperties.EditableText)?.text) +
			config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
			config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()
		words.filter { it.isNotBlank() }.forEach { lines += (if (mark) "> " else "  ") + it }
		node.children.forEach { texts(it, mark, lines) }
	}

	/** Draws every shown window of the top activity, in z order, into one display-sized PNG. */
	fun screenshot(file: File) {
		val metrics = RuntimeEnvironment.getApplication().resources.displayMetrics
		val bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888)
		val canvas = Canvas(bitmap)
		for (view in windows()) {
			val params = view.layoutParams as WindowManager.LayoutParams
			if (params.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND != 0) canvas.drawColor(Color.argb((params.dimAmount * 255).toInt(), 0, 0, 0))
			val at = Rect()
			Gravity.apply(params.gravity.takeIf { it != 0 } ?: Gravity.CENTER, view.width, view.height, Rect(0, 0, bitmap.width, bitmap.height), params.x, params.y, at)
			canvas.save()
			canvas.translate(at.left.toFloat(), at.top.toFloat())
			view.draw(canvas)
			canvas.restore()
		}
		file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
	}
}
