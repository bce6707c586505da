package unnamed

import android.app.NotificationManager
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.AndroidKeyStoreProvider
import standin.ExpoHost
import standin.MediaDownloads
import standin.WorkshopServer

/**
 * Not a test: the Expo runtime's part, run by hand (README). It starts the app under Robolectric,
 * loads the module on its context and runs -Dcalls, `name [json args]` separated by ';'. A name is a
 * module function, or one of the host's: @action N args (a BridgeHandler action), @work name (runs
 * that enqueued unique work, then prints the outcome preferences and notifications), @grant and
 * @deny a permission, @manifest json (null: none), @notice id title message home_service_id and
 * @apk version code for the loopback server.
 */
@RunWith(RobolectricTestRunner::class)
class ExpoHostExample {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun run() {
        Work.init(context)
        AndroidKeyStoreProvider.install()
        MediaDownloads.install(context)
        WorkshopServer.signInstalledApp(context)
        val module = ExpoHost.load(BengkelkuBackgroundModule(), context)
        WorkshopServer.start().use { server ->
            for (call in System.getProperty("calls", "status []").split(';').map { it.trim() }.filter { it.isNotEmpty() }) {
                val name = call.substringBefore(' ')
                val json = JSONArray(call.substringAfter(' ', "[]"))
                val args = List(json.length()) { json.opt(it).takeUnless { it == JSONObject.NULL } }
                val result = runCatching {
                    when (name) {
                        "@action" -> BridgeHandler(module, args[0] as Int).invoke(args.drop(1).toTypedArray())
                        "@work" -> Work.run(context, args[0] as String).let { outcomes() }
                        "@grant" -> shadowOf(context).grantPermissions(args[0] as String)
                        "@deny" -> shadowOf(context).denyPermissions(args[0] as String)
                        "@manifest" -> server.manifest(args[0]?.toString())
                        "@notice" -> server.notice(args[0] as String, args[1] as String, args[2] as String, args[3] as String)
                        "@apk" -> server.apk(args[0] as String, args[1] as Int)
                        else -> ExpoHost.call(module, name, *args.toTypedArray())
                    }
                }
                println("$name -> " + result.fold({ JSONObject.wrap(it.takeUnless { it == Unit }) }, { "${it.javaClass.name}: ${it.message}" }))
            }
        }
    }

    private fun outcomes() = mapOf(
        "updates" to context.getSharedPreferences("bengkelku.background.v1", 0).all,
        "serviceNotices" to context.getSharedPreferences("bengkelku.service-notices.v1", 0).all.filterKeys { it != "encrypted" },
        "notifications" to shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications.map {
            mapOf("title" to it.extras.getCharSequence("android.title")?.toString(), "link" to shadowOf(it.contentIntent).savedIntent.dataString)
        },
    )
}
