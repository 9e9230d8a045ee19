/*
 * Starts the app under Robolectric, its host here, as the launcher does, and prints the URL that
 * MainActivity's WebView loaded. Not a test: the test command leaves it out (its name matches no
 * test pattern), and only the README's start command (-Dtest=Start) runs it.
 */
package eu.elrovan.sparkly

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        val web = startMain(ctx.packageManager.getLaunchIntentForPackage(ctx.packageName)!!)
        println("Loaded: " + shadowOf(web).lastLoadedUrl)
    }
}
