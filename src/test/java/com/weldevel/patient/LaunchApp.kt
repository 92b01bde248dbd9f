/*
 * Launches the app under Robolectric with native graphics and waits for the login screen. It then
 * saves the semantics tree as text and the window as a PNG for inspection.
 */
package com.weldevel.patient

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the program as a user would: the stand-in lab server, then MainActivity from its launcher
 * intent. What the screen shows is left in target/screen.txt and target/screen.png.
 * Run: mvn -B test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LaunchApp {
    /**
     * Order 0 starts the lab server before the compose rule and before the activity.
     */
    @get:Rule(order = 0) val server = LabServer
    @get:Rule(order = 1) val rule = createEmptyComposeRule()

    @Test fun launch() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // Uses the launcher intent, so startup takes the same route as a tap on the app icon.
        val scenario = ActivityScenario.launch<MainActivity>(context.packageManager.getLaunchIntentForPackage(context.packageName)!!)
        // Waits up to ten seconds for the "Phone OTP" text, taken as the sign that the login
        // screen has drawn.
        rule.waitUntil(10_000) { rule.onAllNodesWithText("Phone OTP").fetchSemanticsNodes().isNotEmpty() }
        val text = rule.onRoot().printToString(maxDepth = Int.MAX_VALUE)
        File("target/screen.txt").writeText(text)
        println(text)
        scenario.onActivity { activity ->
            val view = activity.window.decorView
            // Drawing the decor view into this bitmap relies on the native graphics mode set on
            // the class.
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }
}
