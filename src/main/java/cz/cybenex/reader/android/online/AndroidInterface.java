package cz.cybenex.reader.android.online;

import android.webkit.JavascriptInterface;

/**
 * The page's "android" object: android.call(id, operation, params) hands on to the handler.
 */
public class AndroidInterface {

    protected CybenexCallHandler handler;

    public AndroidInterface(CybenexCallHandler handler) {
        this.handler = handler;
    }

    @JavascriptInterface
    public void call(int id, String operation, String params) {
        handler.call(id, operation, params);
    }
}
