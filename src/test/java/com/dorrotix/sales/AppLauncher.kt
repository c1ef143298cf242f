package com.dorrotix.sales

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.dorrotix.sales.stub.StubBackend
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * Starts the backend replacement (stubs/) on 127.0.0.2, points the app's API URL setting at it,
 * then starts the app the way a launcher does (the MAIN/LAUNCHER activity of the manifest), lets it run,
 * prints what is on screen and writes a screenshot. Not a test: surefire's default includes skip it;
 * run it with `mvn -Prun test` (-Dapp.seconds=N, -Dapp.screenshot=FILE).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppLauncher {
    @get:Rule val compose = createEmptyComposeRule()

    @Test fun run() {
        val ctx = ApplicationProvider.getApplicationContext<Context>()
        val backend = StubBackend().start()
        println("[app] backend replacement at ${backend.baseUrl}")
        ctx.getSharedPreferences("dorrotix_sales_prefs", Context.MODE_PRIVATE).edit().putString("api_base_url", backend.baseUrl).commit()
        val intent = ctx.packageManager.getLaunchIntentForPackage(ctx.packageName) ?: error("no launcher activity in the manifest")
        val seconds = System.getProperty("app.seconds", "3").toLong()
        val out = File(System.getProperty("app.screenshot", "target/run/screen.png")).absoluteFile
        println("[app] starting ${intent.component?.className}, running ${seconds}s")
        ActivityScenario.launch<Activity>(intent).use { scenario ->
            val end = System.currentTimeMillis() + seconds * 1000
            while (System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)); Thread.sleep(16) }
            compose.waitForIdle()
            println("[app] screen:\n" + compose.onRoot().printToString())
            scenario.onActivity { a ->
                val v = a.window.decorView
                val bmp = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
                v.draw(Canvas(bmp))
                out.parentFile.mkdirs(); out.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
            }
            println("[app] screenshot: $out")
        }
        backend.stop()
    }
}
