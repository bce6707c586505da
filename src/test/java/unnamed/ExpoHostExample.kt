/*
 * Executes ad hoc module calls and prints their results rather than asserting anything. Setup
 * installs the key store provider and media downloads and loads the module once. Every call then
 * shares that module, context and server, so state left by one call carries into the next. Each
 * call prints one line of the form name -> result.
 */
package unnamed

import android.app.NotificationManager
import android.net.Uri
import java.io.File
import java.util.Base64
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
 * @deny a permission, @installs true or false (the user's "Install unknown apps" choice), @cache
 * name base64 (writes that file to the app's cache directory; `{cache}` in any call's arguments is
 * that directory's path), @started (the activities started since the last @started), @manifest json
 * (null: none), @notice id title message home_service_id and @apk version code for the loopback server.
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
        // Without -Dcalls only status runs, with no arguments, and blank segments from stray
        // semicolons are skipped.
        WorkshopServer.start().use { server ->
            for (call in System.getProperty("calls", "status []").split(';').map { it.trim() }.filter { it.isNotEmpty() }) {
                val name = call.substringBefore(' ')
                // {cache} is replaced in the raw JSON text before parsing, so it must sit inside a
                // JSON string. A call with no space gets an empty argument list.
                val json = JSONArray(call.substringAfter(' ', "[]").replace("{cache}", context.cacheDir.path))
                // JSONObject.NULL becomes Kotlin null, so a null argument reaches module functions
                // as null.
                val args = List(json.length()) { json.opt(it).takeUnless { it == JSONObject.NULL } }
                // runCatching keeps one failing call from stopping the calls after it.
                val result = runCatching {
                    // Small JSON numbers arrive as Int and booleans as Boolean, which the casts
                    // below rely on; a long or decimal argument throws ClassCastException. For
                    // @started, generateSequence stops at the first null and so drains every
                    // started activity in one call. For @manifest, toString hands a JSON object
                    // over as its text, and null stays null.
                    when (name) {
                        "@action" -> BridgeHandler(module, args[0] as Int).invoke(args.drop(1).toTypedArray())
                        "@work" -> Work.run(context, args[0] as String).let { outcomes() }
                        "@grant" -> shadowOf(context).grantPermissions(args[0] as String)
                        "@deny" -> shadowOf(context).denyPermissions(args[0] as String)
                        "@installs" -> shadowOf(context.packageManager).setCanRequestPackageInstalls(args[0] as Boolean)
                        "@cache" -> Uri.fromFile(File(context.cacheDir, args[0] as String).apply { writeBytes(Base64.getDecoder().decode(args[1] as String)) }).toString()
                        "@started" -> generateSequence { shadowOf(context).nextStartedActivity }
                            .map { mapOf("action" to it.action, "data" to it.dataString, "type" to it.type) }.toList()
                        "@manifest" -> server.manifest(args[0]?.toString())
                        "@notice" -> server.notice(args[0] as String, args[1] as String, args[2] as String, args[3] as String)
                        "@apk" -> server.apk(args[0] as String, args[1] as Int)
                        else -> ExpoHost.call(module, name, *args.toTypedArray())
                    }
                }
                // A Unit result prints as null, and a failure prints its exception class and
                // message instead of a value.
                println("$name -> " + result.fold({ JSONObject.wrap(it.takeUnless { it == Unit }) }, { "${it.javaClass.name}: ${it.message}" }))
            }
        }
    }

    /**
     * The encrypted entry is left out of the service-notice preferences, and each notification is
     * reduced to its title and its content intent's data.
     */
    private fun outcomes() = mapOf(
        "updates" to context.getSharedPreferences("bengkelku.background.v1", 0).all,
        "serviceNotices" to context.getSharedPreferences("bengkelku.service-notices.v1", 0).all.filterKeys { it != "encrypted" },
        "notifications" to shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications.map {
            mapOf("title" to it.extras.getCharSequence("android.title")?.toString(), "link" to shadowOf(it.contentIntent).savedIntent.dataString)
        },
    )
}
