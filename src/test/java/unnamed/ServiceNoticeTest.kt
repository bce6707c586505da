/*
 * Robolectric tests of the service-notice flow. configureServiceNotices validates an address,
 * bearer token, config id, realm and deep-link prefix, stores them encrypted, and queues unique
 * work. A check then fetches notices from the local WorkshopServer, posts one notification per new
 * notice, and keeps a cursor so nothing is posted twice. Before each test, WorkManager is put
 * under the test driver, the AndroidKeyStore provider is installed so encryption can get a key,
 * POST_NOTIFICATIONS is granted and the server started; the server is closed afterwards. check()
 * must queue the one-off work before Work.run releases it.
 */
package unnamed

import android.Manifest
import android.app.NotificationManager
import com.valrotec.background.ServiceNoticeWorker
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.AndroidKeyStoreProvider
import standin.ExpoHost
import standin.WorkshopServer

@RunWith(RobolectricTestRunner::class)
class ServiceNoticeTest {
    private val context = RuntimeEnvironment.getApplication()
    private val module = ExpoHost.load(BengkelkuBackgroundModule(), context)
    private val notifications = shadowOf(context.getSystemService(NotificationManager::class.java))
    /**
     * The module's notice store; tests read its encrypted blob and cursor straight from it.
     */
    private val prefs = context.getSharedPreferences("bengkelku.service-notices.v1", 0)
    private val url = "https://service.workshop.example/api/v1/app-notices"
    /**
     * 43 characters: 26 lowercase, underscore, 10 uppercase, hyphen and 5 digits; dropping one
     * leaves 42, which configure refuses.
     */
    private val token = "abcdefghijklmnopqrstuvwxyz_ABCDEFGHIJ-01234"
    /**
     * A lowercase UUID; the uppercase form of the same id is refused.
     */
    private val configId = "7d0c5d52-3b1e-4f8a-9c2d-5e6f7a8b9c0d"
    private val visit = "0b8f3c1e-5a4d-4e2b-9c7a-1f2e3d4c5b6a"
    private lateinit var server: WorkshopServer

    @Before
    fun start() {
        Work.init(context)
        AndroidKeyStoreProvider.install()
        shadowOf(context).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        server = WorkshopServer.start()
    }

    @After
    fun stop() = server.close()

    /**
     * The defaults form a valid customer configuration, in the bridge's argument order, so each
     * rule test overrides a single argument.
     */
    private fun configure(realm: String = "CUSTOMER", token: String = this.token, address: String = url, id: String = configId, prefix: String = "workshop-customer:///") =
        ExpoHost.call(module, "configureServiceNotices", address, token, id, realm, prefix)

    /**
     * checkServiceNotices queues the unique "-now" work, and Work.run releases it onto the
     * synchronous executor, so the assertions after check() see its outcome.
     */
    private fun check() {
        ExpoHost.call(module, "checkServiceNotices")
        Work.run(context, "bengkelku-service-notices-now")
    }

    private fun status() = ExpoHost.call(module, "serviceNoticeStatus") as Map<*, *>

    /**
     * The data URI of each posted notification's content intent, which is the deep link a tap
     * opens.
     */
    private fun links() = notifications.allNotifications.map { shadowOf(it.contentIntent).savedIntent.data.toString() }

    @Test
    fun configureStoresAnEncryptedStateAndSchedulesTheCheck() {
        configure()
        // A fresh configuration has not checked yet: lastCheckAt 0, no outcome, no notices.
        assertEquals(
            mapOf("configured" to true, "realm" to "CUSTOMER", "enabled" to true, "lastCheckAt" to 0L, "lastOutcome" to "", "serviceNoticeCount" to 0),
            status(),
        )
        // The token must not appear as plain text inside the stored encrypted value.
        assertFalse(prefs.getString("encrypted", "")!!.contains(token))
        // Configuring queues exactly one entry under this name, separate from the "-now" work that
        // check() runs.
        assertEquals(1, Work.infos(context, "bengkelku-service-notices").size)
    }

    @Test
    fun configurationRules() {
        // Each call breaks one rule and must throw on its own: a 42-character token, an uppercase
        // id, the ADMIN realm, another link prefix, an address with a query, and a plain-http
        // address.
        listOf(
            { configure(token = token.drop(1)) },
            { configure(id = configId.uppercase()) },
            { configure(realm = "ADMIN") },
            { configure(prefix = "workshop-audit:///") },
            { configure(address = "$url?x=1") },
            { configure(address = "http://127.0.0.1/mobile/qa/notices-audit") },
        ).forEach { assertThrows(IllegalArgumentException::class.java) { it() } }
        // Refused calls leave no configuration behind.
        assertEquals(false, status()["configured"])
    }

    @Test
    fun checkPostsEachNoticeOnceWithItsDeepLink() {
        configure()
        server.notice("n1", "Servis selesai", "Mobil siap diambil", visit)
        server.notice("n2", "Promo", "Diskon oli", "")
        check()
        // A notice with a visit opens kunjung with that id; the notice given no visit opens the
        // notices screen.
        assertEquals(setOf("workshop-customer:///kunjung?id=$visit", "workshop-customer:///notices"), links().toSet())
        // The server received the token as a Bearer Authorization header.
        assertEquals("Bearer $token", server.lastAuthorization())
        // After the two notices the stored cursor reads "2".
        assertEquals("2", prefs.getString("cursor", null))
        assertEquals(listOf("checked", 2), listOf(status()["lastOutcome"], status()["serviceNoticeCount"]))
        check()
        // The second check posts nothing new, so the two earlier notices are not repeated.
        assertEquals(2, notifications.allNotifications.size)
    }

    @Test
    fun staffNoticesOpenTheStaffScreen() {
        configure("STAFF")
        server.notice("n1", "Kendaraan masuk", "Cek rem", visit)
        check()
        // In the STAFF realm the same prefix leads to the staff screen, with the visit id passed
        // as notice.
        assertEquals(listOf("workshop-customer:///staff?notice=$visit"), links())
    }

    @Test
    fun checkOutcomes() {
        // Called directly before any configuration, the check reports not_configured.
        assertEquals("not_configured", ServiceNoticeWorker.check(context, true))
        configure()
        server.noticeStatus(503)
        check()
        assertEquals("server_retry", status()["lastOutcome"])
        // runAttemptCount rises only when a run ends in a retry, so 1 shows the 503 led
        // WorkManager to schedule another attempt.
        assertEquals(1, Work.infos(context, "bengkelku-service-notices-now").single().runAttemptCount)
        shadowOf(context).denyPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // Being configured is not enough: without the permission the check reports
        // notifications_disabled.
        assertEquals("notifications_disabled", ServiceNoticeWorker.check(context, true))
    }

    @Test
    fun clearingByRealmAndWhole() {
        configure()
        server.notice("n1", "Servis selesai", "Mobil siap diambil", visit)
        check()
        ExpoHost.call(module, "clearServiceNoticesForRealm", "STAFF")
        // Clearing the other realm leaves the customer configuration and its posted notification
        // alone.
        assertEquals(listOf(true, 1), listOf(status()["configured"], notifications.activeNotifications.size))
        ExpoHost.call(module, "clearServiceNoticesForRealm", "CUSTOMER")
        // Clearing the configured realm removes both the configuration and its active
        // notifications.
        assertEquals(listOf(false, 0), listOf(status()["configured"], notifications.activeNotifications.size))
        configure()
        ExpoHost.call(module, "clearServiceNotices")
        // clearServiceNotices clears the configuration whatever its realm.
        assertEquals(false, status()["configured"])
        // ADMIN is refused here as it is in configure.
        assertThrows(IllegalArgumentException::class.java) { ExpoHost.call(module, "clearServiceNoticesForRealm", "ADMIN") }
    }

    @Test
    fun qaChecksAfterClose() {
        configure()
        server.notice("n1", "Servis selesai", "Mobil siap diambil", visit)
        assertEquals(true, (ExpoHost.call(module, "qaCheckAfterClose") as Map<*, *>)["ok"])
        val afterClose = ExpoHost.call(module, "qaServiceNoticesAfterClose") as Map<*, *>
        // After the close, the report is ok with two status entries and the close row present.
        assertEquals(listOf(true, 2, true), listOf(afterClose["ok"], afterClose["statusCount"], afterClose["closeRowPresent"]))
        // The audit build's check is refused in this one.
        assertThrows(IllegalArgumentException::class.java) { BridgeHandler(module, 12).invoke(null) }
    }
}
