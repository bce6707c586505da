/*
 * Runs a background check for a newer signed app manifest and, when one is found, posts a
 * notification that opens the notices screen. Each run records an outcome code and timestamp in
 * private preferences through recordOutcome. The same preferences supply the runtime identifier,
 * the last ETag and the running and notified ids, and keep the ETag and notified id for the next
 * run. The manifest is accepted only if it stays under the size cap, carries a verifying signature
 * and matches the runtime and channel. Only network failures, 429 and 5xx responses ask
 * WorkManager to retry; every other stop ends as success.
 */
package com.valrotec.background

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.util.Base64
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.valrotec.customer.preview.R
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.security.Signature
import java.security.cert.CertificateFactory
import java.util.regex.Pattern
import unnamed.RetryResult
import unnamed.SuccessResult
import unnamed.UpdatePolicy
import unnamed.UpdateSettings
import unnamed.WorkResult

public class UpdateWorker(private val ctx: Context, params: WorkerParameters) : Worker(ctx, params) {
    override fun doWork(): WorkResult {
        val prefs = ctx.getSharedPreferences("bengkelku.background.v1", Context.MODE_PRIVATE)
        if (!UpdateSettings.notificationsEnabled(ctx)) {
            recordOutcome(prefs, "notifications_disabled")
            return SuccessResult()
        }
        val runtime = prefs.getString("runtime", "").orEmpty()
        // An empty or missing runtime fails this full-string match, so the worker never contacts
        // the server until a matching runtime value has been stored.
        if (!Pattern.compile("sm-qa-android-[a-zA-Z0-9._-]+").matcher(runtime).matches()) {
            recordOutcome(prefs, "not_configured")
            return SuccessResult()
        }
        var connection: HttpURLConnection? = null
        return try {
            connection = (URL("https://service.workshop.example/mobile/qa/ota/manifest").openConnection() as HttpURLConnection).apply {
                // With redirects off, a 301 or 302 reaches the else branch and is recorded as
                // response_rejected instead of being followed.
                instanceFollowRedirects = false
                connectTimeout = 10_000
                readTimeout = 10_000
                mapOf("Expo-Platform" to "android", "Expo-Runtime-Version" to runtime, "Expo-Channel-Name" to "qa-sm", "Expo-Protocol-Version" to "1", "Accept-Encoding" to "identity").forEach { (key, value) -> setRequestProperty(key, value) }
                // A stored ETag longer than 256 characters is skipped, so the request becomes
                // unconditional.
                prefs.getString("etag", null)?.takeIf { it.length <= 256 }?.let { setRequestProperty("If-None-Match", it) }
            }
            when (val code = connection.responseCode) {
                304 -> { recordOutcome(prefs, "unchanged"); SuccessResult() }
                204 -> { recordOutcome(prefs, "no_update"); SuccessResult() }
                // For example, 429 or 503 yields a retry, while 404 falls through to
                // response_rejected and success.
                429, in 500..Int.MAX_VALUE -> { recordOutcome(prefs, "server_retry"); RetryResult() }
                200 -> {
                    val output = ByteArrayOutputStream()
                    // The manifest is read into memory with a hard size cap.
                    connection.inputStream.use { input -> val buffer = ByteArray(8192); while (true) { val read = input.read(buffer); if (read < 0) break; if (output.size() + read > 131_072) { recordOutcome(prefs, "manifest_too_large"); return SuccessResult() }; output.write(buffer, 0, read) } }
                    val bytes = output.toByteArray()
                    val header = connection.getHeaderField("Expo-Signature").orEmpty()
                    // The pattern matches sig only at the start of the header or after a comma or
                    // space, so a parameter name that merely ends in sig is not taken. Group 1
                    // holds the base64 value.
                    val signature = Pattern.compile("(?:^|[, ])sig=\"([A-Za-z0-9+/=]+)\"").matcher(header).takeIf { it.find(0) }?.group(1)
                    // Both the sig value and this exact keyid must be present before any
                    // verification work is done.
                    if (signature == null || !header.contains("keyid=\"sm-qa-2026\"")) { recordOutcome(prefs, "signature_missing"); return SuccessResult() }
                    // Verifies the raw manifest bytes against the bundled certificate's public key.
                    val signed = ctx.assets.open("bengkelku-ota-certificate.pem").use { certificate -> val decoded = Base64.decode(signature, Base64.DEFAULT); try { val key = CertificateFactory.getInstance("X.509").generateCertificate(certificate).publicKey; Signature.getInstance("SHA256withRSA").apply { initVerify(key); update(bytes) }.verify(decoded) } catch (e: Exception) { false } }
                    if (!signed) { recordOutcome(prefs, "signature_rejected"); return SuccessResult() }
                    // Invalid JSON throws and is recorded as manifest_rejected without a retry.
                    val manifest = JSONObject(String(bytes, Charsets.UTF_8))
                    val id = manifest.optString("id")
                    val createdAt = manifest.optString("createdAt")
                    val createdMillis = UpdateSettings.parseTimestamp(createdAt)
                    // A missing metadata object yields null, which never equals the channel, so
                    // such manifests count as incompatible.
                    if (manifest.optString("runtimeVersion") != runtime || manifest.optJSONObject("metadata")?.optString("channel") != "qa-sm") { recordOutcome(prefs, "incompatible"); return SuccessResult() }
                    // The ETag is kept only once the manifest is settled: found current, or notified.
                    val etag = connection.getHeaderField("ETag")?.takeIf { it.length <= 256 }
                    // Missing stored values reach the policy as an empty string or 0L.
                    if (!UpdatePolicy.shouldNotify(
                            id,
                            manifest.optString("runtimeVersion"),
                            manifest.optJSONObject("metadata")?.optString("channel").orEmpty(),
                            createdMillis,
                            runtime,
                            prefs.getString("running_id", "").orEmpty(),
                            prefs.getLong("running_time", 0L),
                            prefs.getString("notified_id", "").orEmpty(),
                        )) {
                        etag?.let { prefs.edit().putString("etag", it).apply() }
                        recordOutcome(prefs, "current_or_already_notified"); return SuccessResult()
                    }
                    // Settings are checked again after the network wait. This exit records no
                    // outcome and saves no ETag, so the next run fetches the manifest
                    // unconditionally.
                    if (isStopped || !UpdateSettings.notificationsEnabled(ctx)) return SuccessResult()
                    val launch = ctx.packageManager.getLaunchIntentForPackage(ctx.packageName) ?: return SuccessResult()
                    launch.data = Uri.parse("workshopcustomer://notices")
                    launch.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    // Reusing request code 8212 with FLAG_UPDATE_CURRENT updates any existing
                    // pending intent for this launch instead of adding a new one.
                    val pending = PendingIntent.getActivity(ctx, 8212, launch, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
                    val notification = NotificationCompat.Builder(ctx, "bengkelku-updates-v1").setSmallIcon(R.drawable.bengkelku_brand_small).setLargeIcon(BitmapFactory.decodeResource(ctx.resources, R.drawable.bengkelku_brand)).setColor(Color.RED).setContentTitle("Pembaruan BENGKELKU tersedia").setContentText("Ketuk untuk melihat dan memperbarui aplikasi.").setContentIntent(pending).setAutoCancel(true).setPriority(NotificationCompat.PRIORITY_DEFAULT).setCategory(NotificationCompat.CATEGORY_RECOMMENDATION).setDefaults(Notification.DEFAULT_SOUND).build()
                    // The fixed tag and id make each new notice replace the previous one.
                    NotificationManagerCompat.from(ctx).notify("bengkelku-update", 8212, notification)
                    prefs.edit().putString("notified_id", id).putLong("notified_at", System.currentTimeMillis()).apply()
                    etag?.let { prefs.edit().putString("etag", it).apply() }
                    recordOutcome(prefs, "notified"); SuccessResult()
                }
                else -> { recordOutcome(prefs, "response_rejected"); SuccessResult() }
            }
        } catch (e: IOException) { recordOutcome(prefs, "network_retry"); RetryResult() } catch (e: Exception) { recordOutcome(prefs, "manifest_rejected"); SuccessResult() } finally { connection?.disconnect() }
    }

    /**
     * apply writes asynchronously, so a read straight after may still see the earlier outcome.
     */
    companion object { @JvmStatic fun recordOutcome(preferences: SharedPreferences, outcome: String) { preferences.edit().putString("last_outcome", outcome).putLong("last_check_at", System.currentTimeMillis()).apply(); Log.i("BengkelkuUpdates", outcome) } }
}
