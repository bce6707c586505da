/*
 * Updates one MediaStore row by its URI, setting is_pending to 0, and savedPDF calls it for rows
 * that savePDF left pending. The count that update returns is ignored.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

public final class Bridge {
    // Clearing the pending flag publishes the MediaStore row to other apps.
    public static void finalizePendingFile(ContentResolver resolver, Uri uri) {
        final ContentValues values = new ContentValues();
        values.put("is_pending", Integer.valueOf(0));
        resolver.update(uri, values, null, null);
    }
}
