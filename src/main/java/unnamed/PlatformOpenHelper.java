/*
 * Adapts the platform SQLiteOpenHelper to DatabaseOpenHelper and passes creation and upgrade to an
 * OpenHelperCallback, whose version field sets the schema version. The constructor fixes the file
 * path once. getWritableDatabase is the only method here that opens the database.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

/**
 * A null name opens an in-memory database. With allowDataLoss a database that fails to open is
 * deleted and created again.
 */
public final class PlatformOpenHelper implements DatabaseOpenHelper {
    private final Context context;
    private final String path;
    private final boolean allowDataLoss;
    private final SQLiteOpenHelper helper;

    public PlatformOpenHelper(Context context, String name, final OpenHelperCallback callback, boolean noBackupDirectory,
            boolean allowDataLoss) {
        this.context = context;
        // A named database goes under getNoBackupFilesDir only when noBackupDirectory is set, so
        // name n.db becomes noBackupFilesDir/n.db. A null name stays null whatever the flag.
        this.path = name != null && noBackupDirectory ? new File(context.getNoBackupFilesDir(), name).getPath() : name;
        this.allowDataLoss = allowDataLoss;
        this.helper = new SQLiteOpenHelper(context, path, null, callback.version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                callback.onCreate(db);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                callback.onUpgrade(db, oldVersion, newVersion);
            }
        };
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        try {
            return helper.getWritableDatabase();
        } catch (SQLiteException e) {
            // The in-memory case is rethrown even with allowDataLoss, because a null path has no
            // file to delete.
            if (!allowDataLoss || path == null) {
                throw e;
            }
            SQLiteDatabase.deleteDatabase(context.getDatabasePath(path));
            // After the delete the open is tried once more, and a second failure is not caught, so
            // it reaches the caller.
            return helper.getWritableDatabase();
        }
    }
}
