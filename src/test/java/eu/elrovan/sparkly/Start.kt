/*
 * Starts the app under Robolectric, its host here, as the launcher does, and prints the URL that
 * MainActivity's WebView loaded. Not a test: the test command leaves it out (its name matches no
 * test pattern), and only the README's start command (-Dtest=Start) runs it.
 */
package eu.elrovan.sparkly

import android.view.ViewGroup
import android.webkit.WebView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)
        val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        val web = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as WebView
        println("Loaded: " + shadowOf(web).lastLoadedUrl)
    }
}
