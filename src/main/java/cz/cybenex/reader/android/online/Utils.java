/*
 * Static helpers: a check for a connected active network, and escaping of text put into a
 * single-quoted JavaScript string.
 */
package cz.cybenex.reader.android.online;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Utils {

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * The text made safe inside the single quotes of the callback script; null gives "".
     */
    public static String escapeData(String data) {
        if (data == null) {
            return "";
        }
        // Backslashes are doubled first, else those added before quotes and newlines would be
        // doubled too; it's becomes it\'s.
        return data.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }
}
