/*
 * Splits the update channel's setup into separate static steps: the fixed id and name, default
 * importance, description, default sound and vibration. prepare hands off to
 * NotificationChannels.prepare. UpdateSettings looks the channel up by ID, so a changed ID makes
 * an existing channel invisible to that check.
 */
package unnamed;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.media.AudioAttributes;
import android.provider.Settings;

/**
 * The channel of the update notification that UpdateWorker posts.
 */
public final class UpdateNotificationChannel {

    public static final String ID = "bengkelku-updates-v1";

    private UpdateNotificationChannel() {
    }

    public static void prepare() {
        NotificationChannels.prepare();
    }

    // Default importance, matching the notification's default priority.
    public static NotificationChannel create() {
        return new NotificationChannel(ID, "Pembaruan aplikasi", NotificationManager.IMPORTANCE_DEFAULT);
    }

    public static void describe(NotificationChannel channel) {
        channel.setDescription("Pemberitahuan saat versi baru BENGKELKU tersedia.");
    }

    public static void setSound(NotificationChannel channel, AudioAttributes attributes) {
        // Uses the system default notification sound with the caller's audio attributes.
        channel.setSound(Settings.System.DEFAULT_NOTIFICATION_URI, attributes);
    }

    public static void configureAlerts(NotificationChannel channel) {
        channel.enableVibration(true);
    }
}
