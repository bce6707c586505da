/*
 * Robolectric tests of the module's package download and install functions, called by name through
 * ExpoHost against a local WorkshopServer. Each test starts a fresh server serving version 1.2.3
 * and records the byte size of the served package, which prepareAPK must match.
 */
package unnamed

import android.content.Intent
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.ExpoHost
import standin.WorkshopServer

@RunWith(RobolectricTestRunner::class)
class ApkTest {
    private val context = RuntimeEnvironment.getApplication()
    private val module = ExpoHost.load(BengkelkuBackgroundModule(), context)
    private val name = "Workshop-QA-1.2.3.apk"
    private val url = "https://service.workshop.example/mobile/qa/download/$name"
    /**
     * Downloads land in filesDir/apk, which is created up front so the tests can list it.
     */
    private val folder = File(context.filesDir, "apk").apply { mkdirs() }
    private lateinit var server: WorkshopServer
    private var size = 0L

    @Before
    fun start() {
        server = WorkshopServer.start()
        size = server.apk("1.2.3", 123)
        WorkshopServer.signInstalledApp(context)
        // Robolectric 4.18.1 keeps this flag from test to test.
        allowInstalls(false)
    }

    @After
    fun stop() = server.close()

    /**
     * Defaults to the matching url and size; the final 123 is the same value the server was given
     * for the package.
     */
    private fun prepare(url: String = this.url, size: Long = this.size) = ExpoHost.call(module, "prepareAPK", url, name, size, 123)

    private fun allowInstalls(allowed: Boolean = true) = shadowOf(context.packageManager).setCanRequestPackageInstalls(allowed)

    @Test
    fun prepareAPK() {
        // Stale packages, a partial download and an unrelated file seed the folder, and afterwards
        // only the older package and the .part file are expected to be gone.
        listOf("Workshop-QA-1.2.2.apk", "Workshop-QA-1.2.2.apk.part", "notes.txt").forEach { File(folder, it).writeText("old") }
        prepare()
        assertEquals(listOf(name, "notes.txt"), folder.list()!!.sorted())
        assertEquals(size, File(folder, name).length())
        // Without the server a download would fail: the kept package is reused.
        server.close()
        prepare()
        assertEquals(size, File(folder, name).length())
    }

    @Test
    fun prepareAPKRefusesWrongSizeOrVersionName() {
        val renamed = server.apk("1.2.4", "1.2.3", 123)
        // A size off by one and a package whose version name does not match the url both fail, and
        // neither leaves a file or a partial download in the folder.
        assertThrows(IllegalArgumentException::class.java) { prepare(size = size + 1) }
        assertThrows(IllegalArgumentException::class.java) { prepare(url.replace("1.2.3", "1.2.4"), renamed) }
        assertEquals(emptyList<String>(), folder.list()!!.toList())
    }

    @Test
    fun installAPK() {
        prepare()
        // Without install permission the call returns permission and opens this package's
        // unknown-sources settings instead of the installer.
        assertEquals("permission", ExpoHost.call(module, "installAPK", name, 123))
        val settings = shadowOf(context).nextStartedActivity
        assertEquals("android.settings.MANAGE_UNKNOWN_APP_SOURCES", settings.action)
        assertEquals("package:${context.packageName}", settings.dataString)
        allowInstalls()
        assertEquals("installer", ExpoHost.call(module, "installAPK", name, 123))
        val view = shadowOf(context).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        // The package is handed to the installer as a content URI under the app's own .apk
        // provider authority, not as a file path.
        assertEquals("content://${context.packageName}.bengkelku.apk/apk/$name", view.dataString)
        assertEquals("application/vnd.android.package-archive", view.type)
    }

    @Test
    fun apkInfo() = assertEquals(mapOf("versionCode" to 100L, "version" to "1.0.0"), ExpoHost.call(module, "apkInfo"))

    @Test
    fun canInstallAPK() {
        assertEquals(false, ExpoHost.call(module, "canInstallAPK"))
        allowInstalls()
        assertEquals(true, ExpoHost.call(module, "canInstallAPK"))
    }
}
