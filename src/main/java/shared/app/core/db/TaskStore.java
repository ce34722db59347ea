/*
 * Keeps a set of integer task keys in a one-table SQLite database, with one helper per application
 * context. checkTask tests and records a key in a single insert: checkTask(5) gives false once and
 * true on later calls.
 */
package shared.app.core.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.nortetor.ip360.application.MyApplication;

/** Download tasks checked in by pkValue. */
public class TaskStore extends SQLiteOpenHelper {
    private static TaskStore instance;
    private final Context context;

    private TaskStore(Context context) {
        super(context, "download_task.db", null, 1);
        this.context = context;
    }

    public static synchronized TaskStore getInstance() {
        Context app = MyApplication.getInstance();
        // Rebuilt when MyApplication.getInstance() returns a different context from the one the
        // helper was built with.
        if (instance == null || instance.context != app) {
            instance = new TaskStore(app);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE download_task (pk_value INTEGER PRIMARY KEY)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** True when a task for pkValue already existed; the first check records one. */
    public boolean checkTask(int pkValue) {
        ContentValues values = new ContentValues();
        values.put("pk_value", pkValue);
        // CONFLICT_IGNORE makes a duplicate key return -1 instead of throwing; any other failed
        // insert also returns -1 and reads as "existed".
        return getWritableDatabase().insertWithOnConflict("download_task", null, values,
                SQLiteDatabase.CONFLICT_IGNORE) == -1;
    }
}
