// Start driver (the host's part only): launches the launcher activity under Robolectric, feeds the steps of -Dsteps,
// and after each step prints the texts on screen and saves target/start/step-NN.png. See README "Start".
package org.daldano.androidtv.start

import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class StartRun {
	@Test
	fun run() {
		val out = File("target/start")
		out.deleteRecursively()
		out.mkdirs()
		val host = TvHost()
		host.start()
		report(host, 0, "start", out)
		System.getProperty("steps").orEmpty().split(',').map { it.trim() }.filter { it.isNotEmpty() }.forEachIndexed { i, step ->
			if (host.isClosed()) return println("=== app closed")
			host.step(step)
			report(host, i + 1, step, out)
		}
	}

	private fun report(host: TvHost, n: Int, step: String, out: File) {
		println("=== step $n: $step")
		host.texts().forEach(::println)
		host.screenshot(File(out, "step-%02d.png".format(n)))
	}
}
