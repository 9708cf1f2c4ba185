/*
 * Opens the SQLite database under the caller's name and version and creates the one DownloadInfo
 * table of user, task, URL, file path, name, total size and downloaded size.
 */
package com.lanrenia.sdk.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SDK 数据库，保存下载任务
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS DownloadInfo (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "USERID TEXT, TASKID TEXT, URL TEXT, FILEPATH TEXT, FILENAME TEXT, "
                + "FILESIZE INTEGER, DOWNLOADSIZE INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version increase drops the table with every saved row before recreating it empty.
        db.execSQL("DROP TABLE IF EXISTS DownloadInfo");
        onCreate(db);
    }
}
