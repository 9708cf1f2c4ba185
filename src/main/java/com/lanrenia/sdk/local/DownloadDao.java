/*
 * Persists download records in the DownloadInfo table of a SQLite database opened through
 * DatabaseHelper, with each record identified by its USERID and TASKID pair. getContentValues and
 * getDownloadInfo map a DownloadInfo to a row and back using the same seven column names, so the
 * two must change together. saveTask inserts or updates a record, deleteTask removes one, and
 * getAllTasks and getTasksByUser read rows back as new DownloadInfo objects. Each public method
 * fetches its own database handle and closes it before returning, and getInstance shares one
 * lazily created instance.
 */
package com.lanrenia.sdk.local;

import static com.google.common.base.Preconditions.checkNotNull;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanrenia.sdk.storage.DatabaseHelper;
import com.lanrenia.sdk.download.DownloadInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载信息
 */
public class DownloadDao {

    /**
     * Created on the first getInstance call; the Context passed to any later call is ignored.
     */
    private static DownloadDao instance;

    private DatabaseHelper dbHelper;

    /**
     * Counts failed saveTask attempts across its recursive retries; a saveTask call that returns
     * normally leaves it at 0.
     */
    private int retryCount = 0;

    private DownloadDao(Context context) {
        // A null context fails here with NullPointerException instead of deeper inside
        // DatabaseHelper.
        checkNotNull(context);
        dbHelper = new DatabaseHelper(context, "sdk.db.acehand", 1000);
    }

    public static DownloadDao getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadDao(context);
        }
        return instance;
    }

    /**
     * Writes every field, including the USERID and TASKID key columns, so an update through these
     * values rewrites the whole row.
     */
    private ContentValues getContentValues(DownloadInfo data) {
        ContentValues values = new ContentValues();

        values.put("USERID", data.getUserId());
        values.put("TASKID", data.getTaskId());
        values.put("URL", data.getUrl());
        values.put("FILEPATH", data.getFilePath());
        values.put("FILENAME", data.getFileName());
        values.put("FILESIZE", data.getFileSize());
        values.put("DOWNLOADSIZE", data.getDownloadSize());

        return values;
    }

    /**
     * Reads the row the cursor currently points at, so the caller must already have moved the
     * cursor onto a row.
     */
    private DownloadInfo getDownloadInfo(Cursor cursor) {
        DownloadInfo data = new DownloadInfo();

        data.setUserId(cursor.getString(cursor.getColumnIndex("USERID")));
        data.setTaskId(cursor.getString(cursor.getColumnIndex("TASKID")));
        data.setUrl(cursor.getString(cursor.getColumnIndex("URL")));
        data.setFilePath(cursor.getString(cursor.getColumnIndex("FILEPATH")));
        data.setFileName(cursor.getString(cursor.getColumnIndex("FILENAME")));
        data.setFileSize(cursor.getLong(cursor.getColumnIndex("FILESIZE")));
        data.setDownloadSize(cursor.getLong(cursor.getColumnIndex("DOWNLOADSIZE")));

        return data;
    }

    /**
     * Checks for an existing row with the same USERID and TASKID and updates it if found,
     * otherwise inserts. Any exception leads to a recursive retry: if every attempt fails,
     * retryCount goes 1, 2, 3, 4 with a retry after each, and the fifth failure sets it back to 0
     * without retrying, so at most five attempts run and no exception reaches the caller.
     */
    public void saveTask(DownloadInfo data) {
        ContentValues values = getContentValues(data);

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        Cursor cursor = null;

        try {
            cursor = db.rawQuery("SELECT * FROM DownloadInfo WHERE USERID = ? AND TASKID = ? ",
                    new String[]{data.getUserId(), data.getTaskId()});
            // On a fresh cursor, moveToNext returns true only when at least one matching row
            // exists.
            if (cursor.moveToNext()) {
                db.update("DownloadInfo", values,
                        "USERID = ? AND TASKID = ? ",
                        new String[]{data.getUserId(), data.getTaskId()});
            } else {
                db.insert("DownloadInfo", null, values);
            }

            cursor.close();
            db.close();
        } catch (Exception e) {
            retryCount++;
            // 重试
            if (retryCount < 5) {
                saveTask(data);
            } else {
                retryCount = 0;
            }

            // The null check covers a failure inside rawQuery, before any cursor was assigned.
            if (null != cursor) {
                cursor.close();
            }

            if (null != db) {
                db.close();
            }
        }

        // Reset
        retryCount = 0;
    }

    /**
     * Removes rows matching both keys; when nothing matches, the call simply deletes zero rows.
     */
    public void deleteTask(String userId, String taskId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        db.delete("DownloadInfo",
                "USERID = ? AND TASKID = ? ", new String[]{userId, taskId});
        db.close();
    }

    /**
     * Returns every stored record in cursor order; an empty table gives an empty list, not null.
     */
    public List<DownloadInfo> getAllTasks() {
        List<DownloadInfo> dataList = new ArrayList<>();

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM DownloadInfo", null);
        while (cursor.moveToNext()) {
            dataList.add(getDownloadInfo(cursor));
        }
        cursor.close();
        db.close();

        return dataList;
    }

    /**
     * Works like getAllTasks, but only rows whose USERID equals userId are returned.
     */
    public List<DownloadInfo> getTasksByUser(String userId) {
        List<DownloadInfo> dataList = new ArrayList<>();

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM DownloadInfo WHERE USERID = ? ",
                new String[]{userId});
        while (cursor.moveToNext()) {
            dataList.add(getDownloadInfo(cursor));
        }
        cursor.close();
        db.close();

        return dataList;
    }
}
