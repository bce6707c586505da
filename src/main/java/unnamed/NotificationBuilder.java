/*
 * Exposes NotificationCompat.Builder's protected static limitCharSequenceLength as a public
 * method, so callers outside the builder can cut text to the same limit.
 */
package unnamed;

import android.content.Context;

import androidx.core.app.NotificationCompat;

/**
 * NotificationCompat.Builder that also lends its text limit to the notice and action builders.
 */
public class NotificationBuilder extends NotificationCompat.Builder {

    public NotificationBuilder(Context context, String channelId) {
        super(context, channelId);
    }

    public static CharSequence limitCharSequence(CharSequence text) {
        return limitCharSequenceLength(text);
    }
}
