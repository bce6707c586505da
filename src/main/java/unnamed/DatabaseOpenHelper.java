/*
 * Anything that can hand out a writable SQLiteDatabase.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;

public interface DatabaseOpenHelper {
    SQLiteDatabase getWritableDatabase();
}
