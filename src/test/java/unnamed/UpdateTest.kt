/*
 * Robolectric tests of the update check. configure stores the running runtime, update id and
 * creation time, creates the updates notification channel, and schedules a periodic check every 15
 * minutes. The worker reads a signed manifest from the local WorkshopServer and stores an outcome
 * that status reports. Before each test, WorkManager is put under the test driver,
 * POST_NOTIFICATIONS is granted and the server started. check() releases the periodic work and
 * reads the outcome back, so each outcome test is a run of manifests served and checks made.
 * UpdatePolicy.shouldNotify is also called directly with fixed arguments.
 */
package unnamed

import android.Manifest
import android.app.NotificationManager
import com.valrotec.background.UpdateWorker
import java.security.KeyPairGenerator
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.ExpoHost
import standin.WorkshopServer

@RunWith(RobolectricTestRunner::class)
class UpdateTest {
    private val context = RuntimeEnvironment.getApplication()
    private val module = ExpoHost.load(BengkelkuBackgroundModule(), context)
    private val notifications = shadowOf(context.getSystemService(NotificationManager::class.java))
    private lateinit var server: WorkshopServer

    @Before
    fun start() {
        Work.init(context)
        shadowOf(context).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        server = WorkshopServer.start()
    }

    @After
    fun stop() = server.close()

    /**
     * By default the manifest is update-2 on channel qa-sm, created after the configured update-1
     * and built for the same runtime, so it qualifies for a notification.
     */
    private fun manifest(createdAt: String = "2026-06-01T00:00:00.000Z", runtime: String = "sm-qa-android-1.0.0") =
        JSONObject().put("id", "update-2").put("createdAt", createdAt).put("runtimeVersion", runtime)
            .put("metadata", JSONObject().put("channel", "qa-sm")).toString()

    /**
     * Declares update-1 of runtime sm-qa-android-1.0.0, with the given creation time, as the build
     * now running.
     */
    private fun configure() = ExpoHost.call(module, "configure", "sm-qa-android-1.0.0", "update-1", "2026-05-01T00:00:00.000Z") as Map<*, *>

    /**
     * Releases the periodic check and returns the lastOutcome it stored.
     */
    private fun check(): Any? {
        Work.run(context, "bengkelku-periodic-update-check")
        return (ExpoHost.call(module, "status") as Map<*, *>)["lastOutcome"]
    }

    @Test
    fun statusReturnsTheStoredState() {
        // Writes the stored keys directly, with no configure call, so status must read them back
        // from bengkelku.background.v1.
        context.getSharedPreferences("bengkelku.background.v1", 0).edit()
            .putString("notified_id", "update-2").putLong("last_check_at", 42L).putString("last_outcome", "notified").commit()
        // enabled true and intervalMinutes 15 are reported even though nothing configured them.
        assertEquals(
            mapOf("enabled" to true, "intervalMinutes" to 15, "notifiedUpdateId" to "update-2", "lastCheckAt" to 42L, "lastOutcome" to "notified"),
            ExpoHost.call(module, "status"),
        )
    }

    @Test
    fun configureStoresTheRuntimeAndSchedulesThePeriodicCheck() {
        assertEquals(true, configure()["enabled"])
        val prefs = context.getSharedPreferences("bengkelku.background.v1", 0)
        assertEquals("sm-qa-android-1.0.0", prefs.getString("runtime", null))
        // running_time is the ISO creation time passed to configure, parsed to epoch milliseconds.
        assertEquals(1_777_593_600_000L, prefs.getLong("running_time", 0))
        // 15 × 60,000 = 900,000 ms, which is also WorkManager's shortest allowed periodic
        // interval.
        assertEquals(15L * 60_000, Work.infos(context, "bengkelku-periodic-update-check").single().periodicityInfo!!.repeatIntervalMillis)
        assertTrue(context.getSystemService(NotificationManager::class.java)!!.getNotificationChannel("bengkelku-updates-v1") != null)

        // Both calls are refused and the stored runtime stays as it was: one names a prod runtime,
        // the other a 65-character update id.
        assertThrows(IllegalArgumentException::class.java) { ExpoHost.call(module, "configure", "sm-prod-android-1.0.0", "update-1", "0") }
        assertThrows(IllegalArgumentException::class.java) { ExpoHost.call(module, "configure", "sm-qa-android-2", "x".repeat(65), "0") }
        assertEquals("sm-qa-android-1.0.0", prefs.getString("runtime", null))
    }

    @Test
    fun workerNotifiesOfANewerSignedUpdateOnce() {
        configure()
        server.manifest(manifest())
        // The first check posts a notification and records update-2 as notified.
        assertEquals("notified", check())
        val posted = notifications.allNotifications.single()
        assertEquals("Pembaruan BENGKELKU tersedia", posted.extras.getString("android.title"))
        assertEquals("update-2", (ExpoHost.call(module, "status") as Map<*, *>)["notifiedUpdateId"])
        // The same manifest again reports unchanged and posts nothing more.
        assertEquals("unchanged", check())
        assertEquals(1, notifications.allNotifications.size)

        // Configuring the notified update as the running one withdraws its notification.
        ExpoHost.call(module, "configure", "sm-qa-android-1.0.0", "update-2", "1780272000000")
        // 1780272000000 is the manifest's default creation time in epoch milliseconds, so the
        // running build now equals the notified update.
        assertEquals(0, notifications.activeNotifications.size)
    }

    @Test
    fun workerOutcomes() {
        configure()
        // An update created before the running one is not announced.
        server.manifest(manifest(createdAt = "2026-04-01T00:00:00.000Z"))
        assertEquals("current_or_already_notified", check())
        // A manifest for another runtime is reported as incompatible.
        server.manifest(manifest(runtime = "sm-qa-android-2.0.0"))
        assertEquals("incompatible", check())
        // Signed with a throwaway RSA key instead of the server's usual one, the manifest fails
        // verification.
        server.manifest(manifest(), KeyPairGenerator.getInstance("RSA").genKeyPair().private)
        assertEquals("signature_rejected", check())
        // No manifest served gives no_update.
        server.manifest(null)
        assertEquals("no_update", check())
        shadowOf(context).denyPermissions(Manifest.permission.POST_NOTIFICATIONS)
        assertEquals("notifications_disabled", check())
        // None of the checks above posted anything, whatever its outcome.
        assertEquals(0, notifications.allNotifications.size)
    }

    @Test
    fun qaClosedCheckIsOneTimeWorkInThirtySeconds() {
        configure()
        server.manifest(manifest())
        // Bridge action 13 queues the one-off closed check.
        BridgeHandler(module, 13).invoke(null)
        val work = Work.infos(context, "bengkelku-qa-closed-check").single()
        // Work.run meets this 30,000 ms initial delay, so the check runs at once and notifies.
        assertEquals(TimeUnit.SECONDS.toMillis(30), work.initialDelayMillis)
        Work.run(context, "bengkelku-qa-closed-check")
        assertEquals("notified", (ExpoHost.call(module, "status") as Map<*, *>)["lastOutcome"])
    }

    @Test
    fun shouldNotifyOnlyANewerUpdateOfThisRuntimeAndChannel() {
        // Fixes the running side (runtime sm-qa-android-1, id running, created at 100, id notified
        // already announced), while each case varies one candidate field.
        val ok = { id: String, runtime: String, channel: String, created: Long ->
            UpdatePolicy.shouldNotify(id, runtime, channel, created, "sm-qa-android-1", "running", 100L, "notified")
        }
        // The only true case: a new id on the same runtime and channel qa-sm, created at 101,
        // after 100.
        assertTrue(ok("new", "sm-qa-android-1", "qa-sm", 101L))
        // Refused in turn: another runtime, the prod channel, the running id, the notified id, and
        // a creation time of 100, equal and not later, so the time comparison is strict.
        assertEquals(listOf(false, false, false, false, false), listOf(
            ok("new", "sm-qa-android-2", "qa-sm", 101L), ok("new", "sm-qa-android-1", "prod", 101L), ok("running", "sm-qa-android-1", "qa-sm", 101L),
            ok("notified", "sm-qa-android-1", "qa-sm", 101L), ok("new", "sm-qa-android-1", "qa-sm", 100L),
        ))
    }
}
