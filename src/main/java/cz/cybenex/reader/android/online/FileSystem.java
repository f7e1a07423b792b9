package cz.cybenex.reader.android.online;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;

public class FileSystem {

    public static final String TAG = "FileSystem";

    /**
     * The folder that holds the web app: the app's cache directory.
     */
    public static String getStoragePath(Context context) {
        return context.getCacheDir().getPath();
    }

    /**
     * The file's text, or null where it can't be read.
     */
    public static String readToString(String path) {
        try {
            return FileUtils.readFileToString(new File(path), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.d(TAG, "Can't read " + path + ": " + e);
            return null;
        }
    }
}
