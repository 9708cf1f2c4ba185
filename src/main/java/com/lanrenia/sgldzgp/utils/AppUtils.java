package com.lanrenia.sgldzgp.utils;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 文件与 JSON 工具
 */
public class AppUtils {
    private static final String TAG = "totalwar";

    /**
     * Creates the file and its missing parent folders.
     */
    public static boolean createFile(String path) {
        File file = new File(path);
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            return file.exists() || file.createNewFile();
        } catch (IOException e) {
            Log.e(TAG, "createFile " + path, e);
            return false;
        }
    }

    /**
     * The whole file as UTF-8 text, or "" when it can't be read.
     */
    public static String readFile(File file) {
        try {
            return readStream(new FileInputStream(file));
        } catch (IOException e) {
            Log.e(TAG, "readFile " + file, e);
            return "";
        }
    }

    /**
     * An absolute path is read from the file system, any other path from the app's assets. Null
     * when it can't be read.
     */
    public static String readAssetOrFile(Context context, String path) {
        try {
            if (path.startsWith(File.separator)) {
                return readStream(new FileInputStream(path));
            }
            return readStream(context.getAssets().open(path));
        } catch (IOException e) {
            Log.e(TAG, "readAssetOrFile " + path, e);
            return null;
        }
    }

    /**
     * Null when the text is not a JSON object.
     */
    public static JSONObject getJsonByStr(String str) {
        try {
            return new JSONObject(str);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The array under key, or an empty one when the object or the key is missing.
     */
    public static JSONArray getJsonArrayData(String key, JSONObject json) {
        JSONArray array = json == null ? null : json.optJSONArray(key);
        return array == null ? new JSONArray() : array;
    }

    /**
     * type 2 looks for a file on the file system, any other type for an asset.
     */
    public static boolean isFileExistCfg(Context context, String path, int type) {
        if (type == 2) {
            return new File(path).isFile();
        }
        try {
            context.getAssets().open(path).close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean copyFile(String from, String to) {
        if (!createFile(to)) {
            return false;
        }
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return true;
        } catch (IOException e) {
            Log.e(TAG, "copyFile " + from + " -> " + to, e);
            return false;
        }
    }

    private static String readStream(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = input.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toString("UTF-8");
        }
    }
}
