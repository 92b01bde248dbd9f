/*
 * Runs the lab server script as a child process for tests and sends its output to a log file.
 * Tests read that log to confirm startup, fetch OTPs and count requests.
 */
package com.weldevel.patient

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import java.io.File
import java.net.URI
import org.junit.rules.ExternalResource

/**
 * Starts a fresh stand-in lab server (stubs/lab_server.py) at the app's server_url before each
 * test; as a rule, order it before the rule that launches the activity.
 */
object LabServer : ExternalResource() {
    val log = File("target/lab-server.log")
    private var process: Process? = null

    init {
        // A server still running at exit is destroyed by this hook.
        Runtime.getRuntime().addShutdownHook(Thread { process?.destroy() })
    }

    public override fun before() {
        // Stopping the previous process and waiting for it frees the port before the new one binds
        // it.
        process?.run { destroy(); waitFor() }
        val url = URI(ApplicationProvider.getApplicationContext<Context>().getString(R.string.server_url))
        val started = ProcessBuilder("python3", "stubs/lab_server.py", url.port.toString())
            .redirectErrorStream(true).redirectOutput(log).start()
        process = started
        // Polls up to 100 times, 50ms apart (about five seconds), for a "listening" line, and
        // fails early if the process exits.
        repeat(100) {
            check(started.isAlive) { "lab server did not start: ${log.readText()}" }
            if (log.readText().contains("listening")) return
            Thread.sleep(50)
        }
        error("lab server did not start: ${log.readText()}")
    }

    /** The code that the server "texted" to this phone last. */
    fun otpFor(phone: String): String = log.readLines().last { it.startsWith("OTP for $phone: ") }.substringAfterLast(' ')

    /**
     * Counts every log line containing path anywhere, so a path also matches longer paths that
     * include it.
     */
    fun requests(path: String): Int = log.readLines().count { path in it }
}
