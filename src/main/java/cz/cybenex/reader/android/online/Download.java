/*
 * Downloads a queue of URL-to-path entries on a background thread: add fills the list before
 * execute, doInBackground copies each URL to its file in order, and onPostExecute calls onFinished
 * on the main thread. A failing file is logged and skipped, so onFinished runs even when every
 * download failed.
 */
package cz.cybenex.reader.android.online;

import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * Fetches the queued files off the main thread, then calls onFinished() on the main thread.
 */
public class Download extends AsyncTask<Void, Void, Void> {

    public static final String TAG = "Download";

    public interface DownloadFinished {
        void onFinished();
    }

    protected DownloadFinished downloadFinished;
    /**
     * Each entry is {url, path, ts}; ts is null when add got none.
     */
    protected List<String[]> files = new ArrayList<>();

    public Download(DownloadFinished downloadFinished) {
        this.downloadFinished = downloadFinished;
    }

    public void add(String url, String path) {
        add(url, path, null);
    }

    /**
     * ts (yyyy-MM-dd HH:mm:ss) becomes the file's last-modified time.
     */
    public void add(String url, String path, String ts) {
        files.add(new String[] {url, path, ts});
    }

    @Override
    protected Void doInBackground(Void... params) {
        for (String[] file : files) {
            try {
                File target = new File(file[1]);
                // Waits up to 10 s to connect and 30 s on reads; copyURLToFile makes missing
                // parent folders.
                FileUtils.copyURLToFile(new URL(file[0]), target, 10000, 30000);
                if (file[2] != null) {
                    // Parsed in the default time zone; a bad ts lands in the catch after the file
                    // is written, leaving its current time.
                    target.setLastModified(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(file[2]).getTime());
                }
                Log.d(TAG, "Downloaded " + file[0]);
            } catch (Exception e) {
                Log.d(TAG, "Download of " + file[0] + " failed: " + e);
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        downloadFinished.onFinished();
    }
}
