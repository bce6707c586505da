/*
 * Prepares the pieces of a notification action: a default icon built from a bundled drawable, a
 * title shortened by limitCharSequence, the content intent and an empty extras bundle. hasIcon and
 * showTimestamp are set to true. The constructor also works out the icon's type, so that the
 * icon's resource id can be copied when the type is 2.
 */
package unnamed;

import android.app.PendingIntent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.graphics.drawable.IconCompat;

import com.valrotec.customer.preview.R;

import java.lang.reflect.InvocationTargetException;

public final class NotificationActionBuilder {

    public boolean hasIcon;

    public IconCompat icon;

    public final CharSequence title;

    public final PendingIntent contentIntent;

    public final Bundle extras;

    public int iconResId;

    public final boolean showTimestamp;

    public NotificationActionBuilder(String str, PendingIntent pendingIntent) {
        // The icon is created with null resources and an empty package name, alongside the
        // drawable id.
        IconCompat iconCompat = IconCompat.createWithResource(null, "", R.drawable.common_full_open_on_phone);
        Bundle bundle = new Bundle();
        this.hasIcon = true;
        this.icon = iconCompat;
        // type stays -1 when it cannot be read. A stored type other than -1 is used as is. From
        // API 28 Icon.getType supplies the type; below that it is read by reflection on getType, and
        // failures are only logged.
        int type = -1;
        if (iconCompat != null) {
            int storedType = iconCompat.mType;
            if (storedType == -1) {
                Object obj = iconCompat.toIcon();
                if (Build.VERSION.SDK_INT >= 28) {
                    type = ((android.graphics.drawable.Icon) obj).getType();
                } else {
                    try {
                        // If any of the caught failures happens, type keeps -1 and the resource id
                        // below is not copied.
                        type = ((Integer) obj.getClass().getMethod("getType", null).invoke(obj, null)).intValue();
                    } catch (IllegalAccessException e) {
                        Log.e("IconCompat", "Unable to get icon type " + obj, e);
                    } catch (InvocationTargetException e) {
                        Log.e("IconCompat", "Unable to get icon type " + obj, e);
                    } catch (NoSuchMethodException e) {
                        Log.e("IconCompat", "Unable to get icon type " + obj, e);
                    }
                }
            } else {
                type = storedType;
            }
            // For any type other than 2, including -1 from a failed lookup, iconResId keeps its
            // default of 0.
            if (type == 2) {
                this.iconResId = iconCompat.getResId();
            }
        }
        this.title = NotificationBuilder.limitCharSequence(str);
        this.contentIntent = pendingIntent;
        this.extras = bundle;
        this.showTimestamp = true;
        this.hasIcon = true;
    }
}
