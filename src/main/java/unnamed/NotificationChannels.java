/*
 * Static helpers that create and look up notification channels under fixed ids. current and
 * previous return the channel with their id, or null when none exists. create, applyDefaults and
 * applyExtras build the new channel in steps, and prepare checks the API level first.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

/**
 * The service-notice channel, and the older channel whose user settings it takes over.
 */
public final class NotificationChannels {

    public static final String CURRENT_ID = "bengkelku-service-notices-v2";

    public static final String PREVIOUS_ID = "bengkelku-service-notices-v1";

    private NotificationChannels() {
    }

    /**
     * getNotificationChannel returns null when no channel with that id has been created yet.
     */
    public static NotificationChannel current(NotificationManager manager) {
        return manager.getNotificationChannel(CURRENT_ID);
    }

    public static NotificationChannel previous(NotificationManager manager) {
        return manager.getNotificationChannel(PREVIOUS_ID);
    }

    // Channels exist only from API 26 on.
    public static void prepare() {
        // On older releases this throws UnsupportedOperationException with a plain message instead
        // of touching the API 26 channel classes.
        if (Build.VERSION.SDK_INT < 26) {
            throw new UnsupportedOperationException("Notification channels need API 26");
        }
    }

    /**
     * The importance comes from the caller, and the fixed name is the label users see in system
     * settings.
     */
    public static NotificationChannel create(int importance) {
        return new NotificationChannel(CURRENT_ID, "Pemberitahuan servis", importance);
    }

    public static void applyDefaults(NotificationChannel channel) {
        channel.setDescription("Kabar terbaru tentang servis kendaraan Anda.");
        channel.setShowBadge(true);
    }

    // Notice text stays hidden on a locked screen, as the notifications' own visibility says.
    public static void applyExtras(NotificationChannel channel) {
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
    }
}
