/*
 * Keeps download records in one SQLite table through a single helper tied to the current
 * Application. Two insert overloads write their shared columns through values() and then add the
 * columns only their own caller supplies. Two update methods change download_state on every row
 * that matches a pk_value or a file URL. All reads go through query, which maps each row into a
 * KeepItem, newest id first.
 */
package com.nortetor.ip360.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.nortetor.ip360.application.MyApplication;
import com.nortetor.ip360.entity.KeepItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Download records, one table. download_state is the 0 both insert callers pass, reset by
 * updateDownloadState and updateDownloadTime.
 */
public class RecordStore extends SQLiteOpenHelper {
    private static final String TABLE = "download_record";
    private static RecordStore instance;
    private final Context context;

    /**
     * Database file download_record.db at version 1; onCreate runs only when that file does not
     * exist yet.
     */
    private RecordStore(Context context) {
        super(context, "download_record.db", null, 1);
        this.context = context;
    }

    /**
     * synchronized so two threads asking at once cannot each build a helper.
     */
    public static synchronized RecordStore getInstance() {
        Context app = MyApplication.getInstance();
        // A new Application (another test in the same process) gets a helper of its own.
        if (instance == null || instance.context != app) {
            instance = new RecordStore(app);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every column except id is nullable with no default, so any column an insert leaves out
        // stays NULL.
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, pk_value INTEGER,"
                + " type INTEGER, file_type INTEGER, data_type INTEGER, source_type INTEGER, status INTEGER,"
                + " progress INTEGER, download_state INTEGER, file_name TEXT, file_url TEXT, file_path TEXT,"
                + " cert_path TEXT, auth_name TEXT, format TEXT, file_size TEXT, file_size_bytes TEXT,"
                + " download_time TEXT, create_time TEXT, location TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** TuominListActivity's order; title repeats fileName. */
    public void insertDownloadRecord(String fileUrl, String certificatePath, int fileType, String fileName,
                                     int status, int type, int pkValue, int progress, String fileSizeBytes,
                                     String downloadTime, int downloadState, String title, String fileSize,
                                     String filePath) {
        // This overload leaves auth_name, data_type, source_type, format, create_time and location
        // NULL.
        ContentValues v = values(fileUrl, filePath, certificatePath, fileName, status, pkValue, fileSize, downloadState);
        v.put("file_type", fileType);
        v.put("type", type);
        v.put("progress", progress);
        v.put("file_size_bytes", fileSizeBytes);
        v.put("download_time", downloadTime);
        getWritableDatabase().insert(TABLE, null, v);
    }

    /** PhotoDetailActivity's order. */
    public void insertDownloadRecord(String filePath, String certificatePath, String authName, String fileName,
                                     int dataType, int sourceType, int status, int pkValue, String format,
                                     String fileSize, int downloadState, String fileUrl, String createTime,
                                     String location) {
        // This overload leaves type, file_type, progress, file_size_bytes and download_time NULL.
        // Its rows never match queryByType, because NULL never equals a bound value.
        ContentValues v = values(fileUrl, filePath, certificatePath, fileName, status, pkValue, fileSize, downloadState);
        v.put("auth_name", authName);
        v.put("data_type", dataType);
        v.put("source_type", sourceType);
        v.put("format", format);
        v.put("create_time", createTime);
        v.put("location", location);
        getWritableDatabase().insert(TABLE, null, v);
    }

    private static ContentValues values(String fileUrl, String filePath, String certificatePath, String fileName,
                                        int status, int pkValue, String fileSize, int downloadState) {
        ContentValues v = new ContentValues();
        v.put("file_url", fileUrl);
        v.put("file_path", filePath);
        v.put("cert_path", certificatePath);
        v.put("file_name", fileName);
        v.put("status", status);
        v.put("pk_value", pkValue);
        v.put("file_size", fileSize);
        v.put("download_state", downloadState);
        return v;
    }

    /**
     * Changes every row with this pk_value; for example, a resource recorded twice has both rows
     * updated. state arrives as a string and goes into an INTEGER column, where SQLite type
     * affinity converts numeric text.
     */
    public void updateDownloadTime(String state, String pkValue, String time) {
        ContentValues v = new ContentValues();
        v.put("download_state", state);
        v.put("download_time", time);
        getWritableDatabase().update(TABLE, v, "pk_value = ?", new String[]{pkValue});
    }

    public void updateDownloadState(String fileUrl, int state) {
        // A null URL returns before the update, because a null cannot be bound as a selection
        // argument.
        if (fileUrl == null) {
            return;
        }
        ContentValues v = new ContentValues();
        v.put("download_state", state);
        // Matches on the exact file URL, so every row sharing it changes.
        getWritableDatabase().update(TABLE, v, "file_url = ?", new String[]{fileUrl});
    }

    public KeepItem findByResourceId(int pkValue) {
        List<KeepItem> list = query("pk_value = ?", new String[]{String.valueOf(pkValue)});
        // Because query sorts by id DESC, the newest row with this pk_value is returned, or null
        // when none exists.
        return list.isEmpty() ? null : list.get(0);
    }

    public List<KeepItem> queryByType(int type) {
        return query("type = ?", new String[]{String.valueOf(type)});
    }

    public List<KeepItem> queryAll() {
        // A null selection returns every row.
        return query(null, null);
    }

    // The id is left 0: KeepRecordFragment deletes listed items through LocalFileStore.delete(id),
    // which must not hit a local row.
    private List<KeepItem> query(String where, String[] args) {
        List<KeepItem> list = new ArrayList<>();
        // Null columns means all columns; ordering by id DESC puts the most recent inserts first.
        Cursor c = getReadableDatabase().query(TABLE, null, where, args, null, null, "id DESC");
        while (c.moveToNext()) {
            KeepItem item = new KeepItem();
            // getColumnIndexOrThrow throws if a column is missing instead of returning -1 and
            // reading the wrong index.
            item.setPkValue(c.getInt(c.getColumnIndexOrThrow("pk_value")));
            item.setType(c.getInt(c.getColumnIndexOrThrow("type")));
            item.setFileType(c.getInt(c.getColumnIndexOrThrow("file_type")));
            item.setDataType(c.getInt(c.getColumnIndexOrThrow("data_type")));
            item.setSourceType(c.getInt(c.getColumnIndexOrThrow("source_type")));
            item.setStatus(c.getInt(c.getColumnIndexOrThrow("status")));
            item.setProgress(c.getInt(c.getColumnIndexOrThrow("progress")));
            item.setFileName(c.getString(c.getColumnIndexOrThrow("file_name")));
            item.setFileUrl(c.getString(c.getColumnIndexOrThrow("file_url")));
            item.setFilePath(c.getString(c.getColumnIndexOrThrow("file_path")));
            item.setCertificatePath(c.getString(c.getColumnIndexOrThrow("cert_path")));
            item.setAuthName(c.getString(c.getColumnIndexOrThrow("auth_name")));
            item.setFormat(c.getString(c.getColumnIndexOrThrow("format")));
            item.setFileSize(c.getString(c.getColumnIndexOrThrow("file_size")));
            item.setFileSizeBytes(c.getString(c.getColumnIndexOrThrow("file_size_bytes")));
            item.setDownloadTime(c.getString(c.getColumnIndexOrThrow("download_time")));
            item.setCreateTime(c.getString(c.getColumnIndexOrThrow("create_time")));
            item.setLocation(c.getString(c.getColumnIndexOrThrow("location")));
            list.add(item);
        }
        // Only the cursor is closed; the database stays open for reuse by the shared helper.
        c.close();
        return list;
    }
}
