/*
 * Runs one poll of a notices endpoint, either as a WorkManager job or through a direct call to
 * check. check loads the configured state and skips the poll when nothing is configured or
 * notifications are off. Otherwise fetch asks for every notice after the stored cursor, passes
 * each one to ServiceNoticeScheduler.live.deliver, and then saves the cursor from the answer. The
 * outcome string is recorded and returned, and doWork turns it into a retry or a success.
 */
package com.valrotec.background

import android.content.Context
import android.net.Uri
import androidx.work.Worker
import androidx.work.WorkerParameters
import org.json.JSONObject
import unnamed.RetryResult
import unnamed.ServiceNoticeHelper
import unnamed.ServiceNoticeScheduler
import unnamed.SuccessResult
import unnamed.WorkResult
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

public class ServiceNoticeWorker(private val ctx: Context, params: WorkerParameters) : Worker(ctx, params) {
    /**
     * Scheduled runs pass onlyIfNew as true. Only the two outcomes in RETRY ask for a retry;
     * not_configured, notifications_disabled, response_rejected and checked all count as success.
     */
    override fun doWork(): WorkResult = if (check(ctx, true) in RETRY) RetryResult() else SuccessResult()

    companion object {
        private val RETRY = setOf("network_retry", "server_retry")

        /**
         * One check of the configured notices endpoint: every notice after the stored cursor is
         * shown and mirrored, then the answer's cursor is saved. Returns the recorded outcome.
         */
        @JvmStatic
        fun check(context: Context, onlyIfNew: Boolean): String {
            val helper = ServiceNoticeHelper.getInstance()
            val state = helper.loadState(context)
            val outcome = when {
                state == null -> "not_configured"
                !ServiceNoticeHelper.notificationsEnabled(context) -> "notifications_disabled"
                else -> fetch(context, helper, state, onlyIfNew)
            }
            ServiceNoticeHelper.recordCheck(context, outcome)
            return outcome
        }

        private fun fetch(context: Context, helper: ServiceNoticeHelper, state: JSONObject, onlyIfNew: Boolean): String {
            // With no cursor stored, the empty string is sent, so the query ends in "cursor=" with
            // no value.
            val cursor = context.getSharedPreferences("bengkelku.service-notices.v1", Context.MODE_PRIVATE).getString("cursor", "").orEmpty()
            var connection: HttpURLConnection? = null
            return try {
                connection = (URL(state.getString("url") + "?id=" + Uri.encode(state.getString("id")) + "&cursor=" + Uri.encode(cursor)).openConnection() as HttpURLConnection).apply {
                    // Redirects are not followed, so any 3xx answer falls through to
                    // response_rejected, as does any 2xx other than 200.
                    instanceFollowRedirects = false
                    // A connect or read timeout throws SocketTimeoutException, which is an
                    // IOException and so becomes network_retry.
                    connectTimeout = 10_000
                    readTimeout = 10_000
                    setRequestProperty("Authorization", "Bearer " + state.getString("token"))
                }
                when (connection.responseCode) {
                    in 500..599 -> "server_retry"
                    200 -> {
                        val answer = JSONObject(connection.inputStream.use { String(it.readBytes(), Charsets.UTF_8) })
                        // A missing notices array or cursor key throws JSONException, which the
                        // IOException catch does not take, so it leaves check before recordCheck
                        // runs.
                        val notices = answer.getJSONArray("notices")
                        for (i in 0 until notices.length()) {
                            val notice = notices.getJSONObject(i)
                            // A missing title, message or home_service_id becomes an empty string
                            // through optString, while a notice without an id throws.
                            val row = ServiceNoticeScheduler.ServiceNoticeRow("ready", notice.optString("title"), notice.optString("message"), notice.getString("id"), notice.optString("home_service_id"))
                            ServiceNoticeScheduler.live.deliver(context, state, notice, row, onlyIfNew)
                        }
                        // The cursor is saved only after every notice has been delivered, so if
                        // anything throws first, the next check asks from the old cursor again.
                        helper.saveCursor(context, state, answer.getString("cursor"))
                        "checked"
                    }
                    else -> "response_rejected"
                }
            } catch (e: IOException) {
                "network_retry"
            } finally {
                connection?.disconnect()
            }
        }
    }
}
