// Stand-in for Android's MediaStore provider, Downloads collection only: rows in memory, each row's bytes in a file of the app.
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

/**
 * Finds rows only by the ID ending the URI and ignores selection, arguments and sort order, unlike
 * MediaStore, which also serves collection URIs filtered by selection.
 */
public class MediaDownloads extends ContentProvider {
    private final Map<Long, ContentValues> rows = new HashMap<>();
    private long lastId;

    // Serves MediaStore.Downloads URIs for every content resolver of the running Robolectric test.
    public static void install(Context context) {
        final ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        final MediaDownloads provider = new MediaDownloads();
        provider.attachInfo(context, info);
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, provider);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        final ContentValues row = new ContentValues(values);
        // Adds only _ID to the given values; MediaStore also fills columns such as DATE_ADDED.
        row.put(MediaStore.Downloads._ID, ++lastId);
        rows.put(lastId, row);
        return ContentUris.withAppendedId(uri, lastId);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        final MatrixCursor cursor = new MatrixCursor(projection);
        final ContentValues row = rows.get(ContentUris.parseId(uri));
        if (row != null) {
            final Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                values[i] = row.get(projection[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final ContentValues row = rows.get(ContentUris.parseId(uri));
        if (row == null) {
            return 0;
        }
        row.putAll(values);
        return 1;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        final long id = ContentUris.parseId(uri);
        if (rows.remove(id) == null) {
            return 0;
        }
        file(id).delete();
        return 1;
    }

    @Override
    public String getType(Uri uri) {
        final ContentValues row = rows.get(ContentUris.parseId(uri));
        return row == null ? null : row.getAsString(MediaStore.Downloads.MIME_TYPE);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        final long id = ContentUris.parseId(uri);
        if (!rows.containsKey(id)) {
            throw new FileNotFoundException("No row " + uri);
        }
        final File file = file(id);
        file.getParentFile().mkdirs();
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    private File file(long id) {
        return new File(new File(getContext().getFilesDir(), "media-downloads"), Long.toString(id));
    }
}
