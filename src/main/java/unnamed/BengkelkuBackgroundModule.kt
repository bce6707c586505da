/*
 * Expo module that exposes background-update, service-notice, package-install and PDF functions to
 * JavaScript. Most functions pass their arguments as an array to a BridgeHandler built from this
 * module and a numeric action code, and hand back its result. The QA functions read status through
 * ServiceNoticeScheduler, start a check and block for up to 25 seconds on a latch before comparing
 * counts. The PDF functions go through MediaStore: savePDF leaves the row pending, savedPDF clears
 * that flag, and openPDF hands the URI to a viewer.
 */
package unnamed

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.os.Environment
import android.provider.MediaStore
import android.util.Base64
import androidx.core.net.toUri
import expo.modules.kotlin.Promise
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * All entry points resolve the application context, so nothing here holds on to an Activity;
 * requireNotNull throws if the React context is already gone.
 */
class BengkelkuBackgroundModule : Module() {
    /**
     * This is a getter, not a stored field, so every access reads the current React context again
     * instead of a cached one.
     */
    private val applicationContext: Context
        get() = requireNotNull(appContext.reactContext).applicationContext

    /**
     * Function entries return their value to JS synchronously, while AsyncFunction entries resolve
     * a promise with the last expression of their block.
     */
    override fun definition() = ModuleDefinition {
        Name("BengkelkuBackground")

        // Returns the persisted state right after scheduling, so the caller sees the new
        // configuration without a second status call.
        AsyncFunction("configure") { runtime: String, updateRunningId: String, runningTime: String ->
            BridgeHandler(this@BengkelkuBackgroundModule, 0).invoke(arrayOf(runtime, updateRunningId, runningTime))
        }

        // Passes no argument array, and action 8's result reaches JS unchanged.
        AsyncFunction("status") {
            BridgeHandler(this@BengkelkuBackgroundModule, 8).invoke(null)
        }

        // The five strings go into the array in parameter order, so reordering the parameters
        // changes what action 1 receives.
        AsyncFunction("configureServiceNotices") {
            url: String,
            token: String,
            noticeId: String,
            realm: String,
            prefix: String,
            ->
            BridgeHandler(this@BengkelkuBackgroundModule, 1).invoke(arrayOf(url, token, noticeId, realm, prefix))
            // Returns null so the JS side receives no value, only completion or an error.
            null
        }

        // Like configureServiceNotices, this discards action 9's result and resolves with null.
        AsyncFunction("clearServiceNotices") {
            BridgeHandler(this@BengkelkuBackgroundModule, 9).invoke(null)
            null
        }

        AsyncFunction("clearServiceNoticesForRealm") { realm: String ->
            BridgeHandler(this@BengkelkuBackgroundModule, 2).invoke(arrayOf(realm))
            null
        }

        // Action 10's result is returned as it is, unlike the clear functions, which resolve with
        // null.
        AsyncFunction("checkServiceNotices") {
            BridgeHandler(this@BengkelkuBackgroundModule, 10).invoke(null)
        }

        AsyncFunction("serviceNoticeStatus") {
            // Only reads status and starts no check.
            ServiceNoticeScheduler.qaStatus(this@BengkelkuBackgroundModule)
        }

        AsyncFunction("qaServiceNoticesAfterClose") {
            val context = applicationContext
            // The baseline is read before the QA notice is posted, so that posted notice is part
            // of the expected increase of one.
            val baseline = ServiceNoticeScheduler.qaStatus(this@BengkelkuBackgroundModule)
            // The timestamp suffix makes the marker unique per call, so the mirror lookup below
            // matches only this run's row.
            val qaMarker = "qa-close-" + System.currentTimeMillis()
            val qaSubject = "QA service notice after close"
            val qaBody = "Native alert should already exist before check runs."
            // The notice is posted before the check runs, so the check should find an alert that
            // already exists.
            ServiceNoticeScheduler.live.postNotice(
                context,
                ServiceNoticeScheduler.ServiceNoticeRow(
                    status = "ready",
                    title = qaSubject,
                    pesan = qaBody,
                    id = qaMarker,
                ),
                false,
            )

            // A latch of one lets whichever callback fires first release the wait; resolve and
            // reject are handled alike, so the check's own result is never inspected.
            val latch = CountDownLatch(1)
            ServiceNoticeScheduler.launchCheckNow(
                context,
                object : Promise {
                    override fun resolve(value: Any?) {
                        latch.countDown()
                    }

                    override fun reject(
                        code: String,
                        message: String?,
                        cause: Throwable?,
                    ) {
                        latch.countDown()
                    }
                },
                true,
            )
            // The await result is ignored: after 25 seconds the status is read whether or not the
            // check finished.
            latch.await(25, TimeUnit.SECONDS)

            val status = ServiceNoticeScheduler.qaStatus(this@BengkelkuBackgroundModule)
            // A missing or non-numeric count reads as 0.
            val baselineCount = (baseline["serviceNoticeCount"] as? Number)?.toInt() ?: 0
            val statusCount = (status["serviceNoticeCount"] as? Number)?.toInt() ?: 0
            val expectedCount = baselineCount + 1
            // The whole mirror is scanned, and any row with the marker id and status "ready"
            // counts.
            val closeRowPresent = ServiceNoticeScheduler.store.loadMirror(context).any {
                it.id == qaMarker && it.status == "ready"
            }
            val activeAfterCheck = ServiceNoticeScheduler.alerts.activeCount(context)
            // Passing needs at least one more stored notice than the baseline, at least that many
            // active alerts, and the marker row in the mirror with status "ready". For example, a
            // baseline of 3 requires both counts to be 4 or more.
            val ok = statusCount >= expectedCount &&
                activeAfterCheck >= expectedCount &&
                closeRowPresent

            // The map returns every input and intermediate count alongside ok, so a failed run can
            // be traced from the JS side.
            mapOf(
                "ok" to ok,
                "marker" to qaMarker,
                "subject" to qaSubject,
                "body" to qaBody,
                "baselineCount" to baselineCount,
                "expectedCount" to expectedCount,
                "statusCount" to statusCount,
                "activeAfterCheck" to activeAfterCheck,
                "closeRowPresent" to closeRowPresent,
                "status" to status,
            )
        }

        // expectedSize arrives as a Double and is passed unconverted to action 6 together with the
        // Int versionCode.
        AsyncFunction("prepareAPK") { url: String, apkName: String, expectedSize: Double, versionCode: Int ->
            BridgeHandler(this@BengkelkuBackgroundModule, 6).invoke(arrayOf(url, apkName, expectedSize, versionCode))
        }

        AsyncFunction("installAPK") { apkName: String, versionCode: Int ->
            BridgeHandler(this@BengkelkuBackgroundModule, 7).invoke(arrayOf(apkName, versionCode))
        }

        // Declared with Function, so action 14's result is returned synchronously.
        Function("apkInfo") {
            BridgeHandler(this@BengkelkuBackgroundModule, 14).invoke(null)
        }

        // Also synchronous, returning action 15's result directly.
        Function("canInstallAPK") {
            BridgeHandler(this@BengkelkuBackgroundModule, 15).invoke(null)
        }

        // Malformed base64 makes Base64.decode throw IllegalArgumentException, which rejects the
        // call before any MediaStore row exists.
        AsyncFunction("savePDF") { base64: String, fileName: String, directoryPath: String ->
            val bytes = Base64.decode(base64, Base64.DEFAULT)
            // Strips leading and trailing slashes, so "/reports/" becomes "reports" and "/"
            // becomes empty.
            val directory = directoryPath.trim('/')

            // Uses the React context directly rather than applicationContext, and rejects with its
            // own message when it is absent.
            val context = appContext.reactContext
                ?: throw Exception("React context unavailable")
            val resolver = context.contentResolver

            val contentValues = ContentValues().apply {
                put(MediaStore.Downloads.DISPLAY_NAME, fileName)
                put(MediaStore.Downloads.MIME_TYPE, "application/pdf")
                // With no directory, RELATIVE_PATH is left unset and MediaStore picks the default
                // Downloads location. IS_PENDING is set in both branches so the row stays hidden
                // from other apps until savedPDF finalizes it.
                if (directory.isEmpty()) {
                    put(MediaStore.Downloads.IS_PENDING, 1)
                } else {
                    // Inner slashes survive the trim, so a directoryPath of "/reports/monthly/"
                    // stores into Download/reports/monthly.
                    put(MediaStore.Downloads.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + "/" + directory)
                    put(MediaStore.Downloads.IS_PENDING, 1)
                }
            }
            // Rows are added to the shared external Downloads collection.
            val collection = MediaStore.Downloads.EXTERNAL_CONTENT_URI
            // insert returns null when the row cannot be created, and that becomes a rejection.
            val destinationUri = resolver.insert(collection, contentValues)
                ?: throw Exception("Can not create a MediaStore row")

            // Write file to the destination URI
            resolver.openOutputStream(destinationUri)?.use {
                it.write(bytes)
            } ?: throw Exception("Can not open output stream")

            // The uri string here is what savedPDF and openPDF take later.
            val result = mutableMapOf(
                "action" to "saved",
                "uri" to destinationUri.toString()
            )

            // Only the top-level Downloads name is reported here, not the subdirectory.
            if (directory.isNotEmpty()) result["path"] = Environment.DIRECTORY_DOWNLOADS
            // These are read back from the values passed to insert, not from the stored row.
            val relativePath = contentValues.getAsString(MediaStore.Downloads.RELATIVE_PATH)
            val displayName = contentValues.getAsString(MediaStore.Downloads.DISPLAY_NAME)
            if (!relativePath.isNullOrEmpty()) result["relativePath"] = relativePath
            if (!displayName.isNullOrEmpty()) result["displayName"] = displayName

            result
        }

        AsyncFunction("savedPDF") { uri: String ->
            val context = appContext.reactContext
                ?: throw Exception("React context unavailable")
            val resolver = context.contentResolver
            // Any failure, including a blank uri, yields false instead of rejecting.
            runCatching<Boolean?> {
                // Errors from query and update, such as a SecurityException for a URI this app
                // can't access, are caught the same way.
                if (uri.isBlank()) throw Exception("Location not found")
                val pdfFileUri = uri.toUri()
                // Rows written by savePDF stay pending until they are confirmed here
                val isConfirm = resolver.query(
                    pdfFileUri,
                    arrayOf(MediaStore.Downloads.IS_PENDING),
                    null, null, null
                )?.use { cursor ->
                    if (cursor.moveToFirst()) {
                        // Column 0 is IS_PENDING, the only column requested.
                        val isPending = cursor.getInt(0)
                        isPending == 0
                    } else false
                } ?: false
                // A row that is missing or unreadable also counts as unconfirmed, so finalizing is
                // attempted for it too.
                if (!isConfirm) Bridge.finalizePendingFile(resolver, pdfFileUri)
                // Also true when the row was already confirmed, so repeated calls succeed.
                true
            }.getOrElse { false }
        }

        AsyncFunction("openPDF") { uri: String ->
            if (uri.isBlank()) {
                // A blank uri rejects here before any intent is built, unlike savedPDF, which
                // resolves false for it.
                throw Exception("Location not found")
            }

            val pdfFileUri = uri.toUri()
            val context = appContext.reactContext
                ?: throw Exception("React context unavailable")

            try {
                val intent = Intent(Intent.ACTION_VIEW).apply {
                    setDataAndType(pdfFileUri, "application/pdf")
                    // The read grant lets the viewer open the content URI. NEW_TASK is required
                    // because the context used here is not an Activity.
                    addFlags(
                        Intent.FLAG_GRANT_READ_URI_PERMISSION or
                        Intent.FLAG_ACTIVITY_NEW_TASK
                    )
                }
                // With no app able to show PDFs, startActivity throws ActivityNotFoundException,
                // which the catch wraps.
                context.startActivity(intent)
                // Resolves true once the viewer has been started, without waiting for it.
                true
            } catch (e: Exception) {
                // Every launch failure is reported as a missing reader, with the original
                // exception kept as the cause.
                throw Exception("No PDF reader available", e)
            }
        }

        AsyncFunction("qaCheckAfterClose") {
            // Unlike qaServiceNoticesAfterClose, nothing is posted first, so ok depends only on
            // notices that the check itself adds.
            val context = applicationContext
            val baseline = ServiceNoticeScheduler.qaStatus(this@BengkelkuBackgroundModule)
            val beforeCount = (baseline["serviceNoticeCount"] as? Number)?.toInt() ?: 0

            val latch = CountDownLatch(1)
            ServiceNoticeScheduler.launchCheckNow(
                context,
                object : Promise {
                    override fun resolve(value: Any?) { latch.countDown() }
                    override fun reject(code: String, message: String?, cause: Throwable?) { latch.countDown() }
                },
                false,
            )
            // Returns after at most 25 seconds even if neither callback fires, and the counts are
            // read either way.
            latch.await(25, TimeUnit.SECONDS)

            val status = ServiceNoticeScheduler.qaStatus(this@BengkelkuBackgroundModule)
            // For example, 2 before and 5 after gives ok true and newCount 3, and a missing count
            // on either side reads as 0.
            val afterCount = (status["serviceNoticeCount"] as? Number)?.toInt() ?: 0
            val activeCount = ServiceNoticeScheduler.alerts.activeCount(context)

            // Passing needs the stored notice count to have grown strictly; newCount can be zero
            // or negative.
            mapOf(
                "ok" to (afterCount > beforeCount),
                "beforeCount" to beforeCount,
                "afterCount" to afterCount,
                "newCount" to (afterCount - beforeCount),
                "activeAfterCheck" to activeCount,
                "status" to status,
            )
        }
    }

    /**
     * intervalMinutes is a fixed 15, not a stored value. Missing preferences read as empty
     * strings, and lastCheckAt reads as 0.
     */
    private fun collectState(context: Context): Map<String, Any?> {
        val prefs = context.getSharedPreferences("bengkelku.background.v1", Context.MODE_PRIVATE)
        return mapOf(
            "enabled" to UpdateSettings.isEnabled(context),
            "intervalMinutes" to 15,
            "notifiedUpdateId" to (prefs.getString("notified_id", "") ?: ""),
            "lastCheckAt" to prefs.getLong("last_check_at", 0L),
            "lastOutcome" to (prefs.getString("last_outcome", "") ?: ""),
        )
    }

    /**
     * Static bridges that let Java code reach the private context getter and collectState of a
     * given module instance.
     */
    companion object {
        @JvmStatic
        fun getAppContext(module: BengkelkuBackgroundModule) = module.applicationContext

        @JvmStatic
        fun collectState(module: BengkelkuBackgroundModule, context: Context) = module.collectState(context)
    }
}
