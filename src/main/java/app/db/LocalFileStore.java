/*
 * SQLite helper for one table, local_file, whose rows are KeepItem records. A process-wide
 * instance is built on the application context. values maps a KeepItem's fields to columns for
 * writes, and query maps cursor rows back to KeepItems, newest id first. Status updates and
 * deletes also send a change notification on a content URI.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.nortetor.ip360.application.MyApplication;
import com.nortetor.ip360.config.AppConfig;
import com.nortetor.ip360.entity.KeepItem;

import java.util.ArrayList;
import java.util.List;

/** Locally saved evidence (recordings and videos) with its upload status. */
public class LocalFileStore extends SQLiteOpenHelper {
    private static final String TABLE = "local_file";
    /**
     * Shared by all callers; getInstance is synchronized so two threads cannot both build one.
     */
    private static LocalFileStore instance;
    private final Context context;

    private LocalFileStore(Context context) {
        // The database file is local_file.db at schema version 1. onCreate runs only when that
        // file does not exist yet.
        super(context, "local_file.db", null, 1);
        this.context = context;
    }

    public static synchronized LocalFileStore getInstance() {
        Context app = MyApplication.getInstance();
        // The helper is rebuilt whenever the application object differs from the one it was built
        // on, so it never stays tied to an earlier context.
        if (instance == null || instance.context != app) {
            instance = new LocalFileStore(app);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is AUTOINCREMENT, so ids of deleted rows are not handed out again.
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER,"
                + " status INTEGER, pk_value INTEGER, rsa_id INTEGER, min_time INTEGER, file_name TEXT,"
                + " file_path TEXT, file_size TEXT, date TEXT, file_time TEXT, location TEXT, long_lat TEXT,"
                + " hash_code TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Returns the new row id. */
    public int insert(KeepItem item) {
        // SQLiteDatabase.insert returns a long row id, or -1 on failure. The cast passes that
        // value on as an int.
        return (int) getWritableDatabase().insert(TABLE, null, values(item));
    }

    /** Rewrites the row item.getId(). */
    public void update(KeepItem item) {
        // Matches on id alone. If no row has that id, nothing is written and no error is raised.
        getWritableDatabase().update(TABLE, values(item), "id = ?", new String[]{String.valueOf(item.getId())});
    }

    /** Rewrites the row and tells KeepRecordFragment's list, which observes the upload URI. */
    public void updateStatus(KeepItem item) {
        // Only this method and delete send the change notification; plain update does not.
        update(item);
        notifyChanged();
    }

    public void delete(int id) {
        getWritableDatabase().delete(TABLE, "id = ?", new String[]{String.valueOf(id)});
        notifyChanged();
    }

    private void notifyChanged() {
        // A null observer argument means every observer registered on this URI is told of the
        // change.
        context.getContentResolver().notifyChange(Uri.parse("content://" + AppConfig.PACKAGE_NAME
                + ".MyContentProvider/updownloadlog/up"), null);
    }

    public KeepItem find(int id) {
        List<KeepItem> list = query("id = ?", String.valueOf(id));
        // Returns null for an unknown id; an id match yields at most one row.
        return list.isEmpty() ? null : list.get(0);
    }

    public List<KeepItem> queryByType(int type) {
        return query("type = ?", String.valueOf(type));
    }

    /**
     * id is left out, so an insert gets a fresh id from SQLite and an update never changes a row's
     * id.
     */
    private static ContentValues values(KeepItem item) {
        ContentValues v = new ContentValues();
        v.put("type", item.getType());
        v.put("status", item.getStatus());
        v.put("pk_value", item.getPkValue());
        v.put("rsa_id", item.getRsaId());
        v.put("min_time", item.getMinTime());
        v.put("file_name", item.getFileName());
        v.put("file_path", item.getFilePath());
        v.put("file_size", item.getFileSize());
        v.put("date", item.getDate());
        v.put("file_time", item.getFileTime());
        v.put("location", item.getLocation());
        v.put("long_lat", item.getLongLat());
        v.put("hash_code", item.getHashCode());
        return v;
    }

    private List<KeepItem> query(String where, String arg) {
        List<KeepItem> list = new ArrayList<>();
        // With AUTOINCREMENT ids only grow, so ordering by id descending puts the newest rows
        // first.
        Cursor c = getReadableDatabase().query(TABLE, null, where, new String[]{arg}, null, null, "id DESC");
        while (c.moveToNext()) {
            KeepItem item = new KeepItem();
            item.setId(c.getInt(c.getColumnIndexOrThrow("id")));
            item.setType(c.getInt(c.getColumnIndexOrThrow("type")));
            item.setStatus(c.getInt(c.getColumnIndexOrThrow("status")));
            item.setPkValue(c.getInt(c.getColumnIndexOrThrow("pk_value")));
            int rsa = c.getColumnIndexOrThrow("rsa_id");
            // Only rsa_id keeps SQL NULL as null; the other integer columns are read through
            // getInt, which gives 0 for NULL.
            item.setRsaId(c.isNull(rsa) ? null : c.getInt(rsa));
            item.setMinTime(c.getInt(c.getColumnIndexOrThrow("min_time")));
            item.setFileName(c.getString(c.getColumnIndexOrThrow("file_name")));
            item.setFilePath(c.getString(c.getColumnIndexOrThrow("file_path")));
            item.setFileSize(c.getString(c.getColumnIndexOrThrow("file_size")));
            item.setDate(c.getString(c.getColumnIndexOrThrow("date")));
            item.setFileTime(c.getString(c.getColumnIndexOrThrow("file_time")));
            item.setLocation(c.getString(c.getColumnIndexOrThrow("location")));
            item.setLongLat(c.getString(c.getColumnIndexOrThrow("long_lat")));
            item.setHashCode(c.getString(c.getColumnIndexOrThrow("hash_code")));
            list.add(item);
        }
        c.close();
        return list;
    }
}
