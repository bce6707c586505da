/*
 * Keeps a JSON array of delivered notice rows in private preferences under the key mirror, and
 * delivers notices through ServiceNoticeHelper. postNotice builds the notice JSON from a row, and
 * deliver shows it and then appends the row. loadMirror feeds both the onlyIfNew check and the
 * count in qaStatus. Both store methods lock the same object, so one append cannot interleave with
 * another append or a read.
 */
package unnamed

import android.app.NotificationManager
import android.content.Context
import com.valrotec.background.ServiceNoticeWorker
import expo.modules.kotlin.Promise
import org.json.JSONArray
import org.json.JSONObject
import kotlin.concurrent.thread

/**
 * The service-notice side that the QA functions read: the status, the local mirror of delivered
 * notices, the posted alerts, and a check run at once. The state and notifications are
 * ServiceNoticeHelper's.
 */
object ServiceNoticeScheduler {
    /**
     * The row shape of the mirror. homeServiceId defaults to empty, matching rows stored without a
     * home_service_id key.
     */
    data class ServiceNoticeRow(val status: String, val title: String, val pesan: String, val id: String, val homeServiceId: String = "")

    @Suppress("UNCHECKED_CAST")
    fun qaStatus(module: BengkelkuBackgroundModule): Map<String, Any?> {
        val status = BridgeHandler(module, 11).invoke(null) as Map<String, Any?>
        /**
         * Adding the pair replaces any serviceNoticeCount the bridge returned; with three mirrored
         * rows it reads 3.
         */
        return status + ("serviceNoticeCount" to store.loadMirror(BengkelkuBackgroundModule.getAppContext(module)).size)
    }

    // Runs the service-notice check on its own thread and settles the promise with its outcome.
    fun launchCheckNow(context: Context, promise: Promise, onlyIfNew: Boolean) {
        // runCatching catches any Throwable from check, Errors included, so a failed check ends in
        // reject and never leaves the promise pending.
        thread(name = "bengkelku-service-notice-check") {
            runCatching { ServiceNoticeWorker.check(context, onlyIfNew) }
                .onSuccess { promise.resolve(it) }
                .onFailure { promise.reject("ERR_SERVICE_NOTICE_CHECK", it.message, it) }
        }
    }

    object live {
        // Posts the notice under the stored configuration; without one nothing is shown.
        fun postNotice(context: Context, row: ServiceNoticeRow, onlyIfNew: Boolean): Boolean {
            val state = ServiceNoticeHelper.getInstance().loadState(context) ?: return false
            // The row's pesan travels under the notice key message, and homeServiceId under
            // home_service_id.
            val notice = JSONObject().put("id", row.id).put("title", row.title).put("message", row.pesan).put("home_service_id", row.homeServiceId)
            return deliver(context, state, notice, row, onlyIfNew)
        }

        /**
         * Shows the notice under the given configuration and records its row in the mirror. With
         * onlyIfNew a notice already in the mirror is skipped.
         */
        fun deliver(context: Context, state: JSONObject, notice: JSONObject, row: ServiceNoticeRow, onlyIfNew: Boolean): Boolean {
            // Matching is on id alone, so a row with the same id but new text is still skipped.
            // Without onlyIfNew, a repeated id is shown and appended again, giving the mirror two
            // rows with that id.
            if (onlyIfNew && store.loadMirror(context).any { it.id == row.id }) return false
            ServiceNoticeHelper.getInstance().showNotification(context, state, notice)
            // The row is recorded only after showNotification returns, so a throw there leaves the
            // mirror unchanged and a later onlyIfNew call tries again.
            store.add(context, row)
            return true
        }
    }

    // Kept in the service-notice preferences, so clearing the state clears the mirror too.
    object store {
        @Synchronized
        fun loadMirror(context: Context): List<ServiceNoticeRow> {
            val rows = JSONArray(prefs(context).getString("mirror", "[]"))
            return List(rows.length()) { i ->
                val row = rows.getJSONObject(i)
                // status, title, pesan and id are required, and getString throws JSONException if
                // one is missing. home_service_id goes through optString, which yields an empty
                // string when the key is absent.
                ServiceNoticeRow(row.getString("status"), row.getString("title"), row.getString("pesan"), row.getString("id"), row.optString("home_service_id"))
            }
        }

        @Synchronized
        fun add(context: Context, row: ServiceNoticeRow) {
            // Reads, appends to and rewrites the whole array. @Synchronized on the store object
            // keeps two concurrent adds from dropping each other's row.
            val rows = JSONArray(prefs(context).getString("mirror", "[]")).put(
                JSONObject().put("status", row.status).put("title", row.title).put("pesan", row.pesan).put("id", row.id).put("home_service_id", row.homeServiceId),
            )
            prefs(context).edit().putString("mirror", rows.toString()).commit()
        }

        private fun prefs(context: Context) = context.getSharedPreferences("bengkelku.service-notices.v1", Context.MODE_PRIVATE)
    }

    object alerts {
        /**
         * Counts only notifications whose tag starts with the service prefix, so untagged ones
         * never count. The !! throws if the service is unavailable.
         */
        fun activeCount(context: Context) = context.getSystemService(NotificationManager::class.java)!!
            .activeNotifications.count { it.tag?.startsWith("bengkelku-service:") == true }
    }
}
