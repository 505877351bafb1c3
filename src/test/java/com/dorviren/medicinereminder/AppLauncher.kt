/*
 * The start command (README): the host's part only. Robolectric creates MedicineApp from the
 * manifest and launches MainActivity; once the stored data has arrived, this prints the texts on
 * the screen and writes a screenshot to target/start.png. Not part of the default test run.
 */
package com.dorviren.medicinereminder

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher {
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()

    private fun SemanticsNode.texts(): List<String> =
        config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + children.flatMap { it.texts() }

    @Test fun start() {
        compose.waitUntil(20_000) { compose.activity.vm.snapshot.value.profiles.isNotEmpty() }
        compose.waitForIdle()
        println("Screen texts:")
        compose.onRoot(useUnmergedTree = true).fetchSemanticsNode().texts().forEach { println("  $it") }
        val view = compose.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/start.png")
    }
}
