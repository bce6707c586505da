/*
 * Decides whether update notifications can appear, and converts update timestamps to epoch
 * milliseconds. isEnabled and isPeriodicCheckEnabled both reduce to notificationsEnabled, so a
 * single answer governs all three.
 */
package unnamed

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import java.time.OffsetDateTime

object UpdateSettings {
    /**
     * The rule of ServiceNoticeHelper.notificationsEnabled, for the update channel: a missing
     * channel counts as enabled.
     */
    @JvmStatic
    fun notificationsEnabled(context: Context): Boolean {
        // From API 33, a missing POST_NOTIFICATIONS grant disables notifications before any other
        // check runs.
        if (Build.VERSION.SDK_INT >= 33 &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
        ) {
            return false
        }
        if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) return false
        // Below API 26 channels do not exist, so the app-wide switch is the whole answer.
        if (Build.VERSION.SDK_INT < 26) return true
        val channel = context.getSystemService(NotificationManager::class.java)!!.getNotificationChannel(UpdateNotificationChannel.ID)
        // A channel not yet created counts as enabled; only IMPORTANCE_NONE turns it off.
        return channel == null || channel.importance != NotificationManager.IMPORTANCE_NONE
    }

    // Update checks run while their notifications can be shown.
    @JvmStatic
    fun isEnabled(context: Context) = notificationsEnabled(context)

    @JvmStatic
    fun isPeriodicCheckEnabled(context: Context) = isEnabled(context)

    // The manifest's ISO-8601 createdAt, such as 2026-05-01T08:00:00.000Z, in epoch milliseconds.
    @JvmStatic
    fun parseTimestamp(value: String) = OffsetDateTime.parse(value).toInstant().toEpochMilli()

    // The running update's time arrives as epoch milliseconds or as an ISO-8601 timestamp.
    @JvmStatic
    fun parseRunningTime(value: String) = value.toLongOrNull() ?: parseTimestamp(value)
}
