/*
 * Hosts one WebView whose page is built from files mirrored from the base_url server into local
 * storage, and links that page to native features. Web code calls in through the AndroidInterface
 * object exposed as "android", which forwards to a CybenexCallHandler. Native results and
 * unsolicited events go back by passing the string form of a CybenexCallResponse to loadUrl: id 0
 * marks events, and a stored request id marks replies. Startup runs doSync, which fetches
 * files.json; onFilesJsonReady then queues the changed files, and onFilesReady swaps in finished
 * .sync files and loads index.html.
 */
package cz.cybenex.reader.android.online;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the PurchasesUpdatedListener of the BillingClient built in onCreate, so purchase
 * results report back through onPurchasesUpdated.
 */
public class MainActivity extends AppCompatActivity  implements PurchasesUpdatedListener {

    public static final String TAG = "MainActivity";
    /**
     * Request code checked in onActivityResult; the camera reply is only sent when the result is
     * RESULT_OK.
     */
    public static final int REQUEST_TAKE_PICTURE = 100;
    /**
     * Request code for the gallery picker; a RESULT_OK result is copied into storage by
     * handleGetPicturesFromLibraryResult.
     */
    public static final int REQUEST_PICK_PICTURE = 101;
    /**
     * Permission request code; a grant resumes the location call through handler.getMyLocation
     * with handler.locationRequestId, while a denial only logs.
     */
    public static final int PERMISSION_REQUEST_LOCATION = 1000;

    // In app billing
    protected CybenexCallHandler handler;
    /**
     * Reply for a pending purchase call. onPurchasesUpdated marks it DONE only on an OK result,
     * sends it whenever it is non-null, and does not clear it afterwards.
     */
    protected CybenexCallResponse billingResponse;
    protected BillingClient billingClient;

    // Fb
    protected CallbackManager mCallbackManager;

    // Take picture
    protected int mTakePictureId;
    /**
     * Target file of the pending camera capture. handleTakePictureResult reports its name under
     * mTakePictureId and then nulls it, so it must be set before a RESULT_OK camera result
     * arrives.
     */
    protected File mTakePictureFile;
    /**
     * Request id and storage-relative folder for the pending gallery import; getImageFile creates
     * that folder under the storage path if it is missing.
     */
    protected int mGetPicturesFromLibraryId;
    protected String mGetPicturesFromLibraryPath;

    // Fb
    protected int mLoginToFbId;
    protected int mLogoutFromFbId;

    /**
     * Every native-to-web message in this class is delivered through this view's loadUrl.
     */
    public WebView mWebView;

    // Location
    public FusedLocationProviderClient fusedLocationClient;

    /**
     * Set on the first configuration change so that only one global layout listener is ever
     * attached; from then on every layout pass of the WebView, not only rotations, sends a RESIZE
     * event.
     */
    private boolean resizeGlobalLayoutListenerAdded = false;

    /**
     * Registered in onResume and unregistered in onPause, so connectivity changes are forwarded
     * only while the activity is in the foreground; the data is "true" or "false" from
     * Utils.isOnline.
     */
    private BroadcastReceiver mNetworkChangeListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mWebView != null) {
                CybenexCallResponse response = new CybenexCallResponse(0);
                response.setData(String.valueOf(Utils.isOnline(context)));
                response.setStatus(CybenexCallResponse.NETWORK);

                Log.d(TAG, "Connectivity change");
                Log.d(TAG, "Loading url " + response.toString());
                mWebView.loadUrl(response.toString());
            }
        }
    };

    /**
     * Local broadcast receiver for the "NewToken" action carrying a "token" extra; like the
     * network receiver, it is registered only between onResume and onPause.
     */
    private BroadcastReceiver mNewFCMTokenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The intent filter already admits only "NewToken"; the token is forwarded as an event
            // with DEVICEIDREGISTERED status.
            if (intent.getAction().equals("NewToken")) {
                String newToken = intent.getStringExtra("token");
                Log.d(TAG, "FCM new token: " +newToken);

                // Inform the app, that the firebase token has changed.
                if (mWebView != null) {
                    CybenexCallResponse response = new CybenexCallResponse(0);
                    response.setData(newToken);
                    response.setStatus(CybenexCallResponse.DEVICEIDREGISTERED);

                    mWebView.loadUrl(response.toString());
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate()");

        // Runs before super.onCreate; it only reads the package manager and writes to the log.
        printHashKey();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Log.d(TAG, "savedInstanceState " + ((savedInstanceState == null) ? "null" : " NOT NULL "));

        mWebView = findViewById(R.id.webView);
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setInitialScale(100);
        // Text zoom is fixed at 100 percent; pinch zoom still works because built-in zoom is on,
        // while the on-screen zoom buttons are hidden.
        mWebView.getSettings().setTextZoom(100);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setDisplayZoomControls(false);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // JavaScript is required because the page drives the native side through the "android"
        // interface and receives replies through loadUrl.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setAllowContentAccess(true);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setDatabaseEnabled(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        mWebView.setScrollbarFadingEnabled(true);
        mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);

        // A plain WebViewClient keeps navigation inside this WebView instead of handing links to
        // an external browser.
        mWebView.setWebViewClient(new WebViewClient());

        handler = new CybenexCallHandler(this, new CybenexCallHandler.onCallHandled() {
            @Override
            public void onCallHandled(final CybenexCallResponse result) {
                // Handler results may arrive off the main thread, so each one is posted to the UI
                // thread before touching the WebView.
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "onCallHandled(), result id " + result.getId());
                        Log.d(TAG, "Loading " + result.toString());
                        mWebView.loadUrl(result.toString());
                    }
                });
            }
        });

        // using the JS-accessible name "android"
        mWebView.addJavascriptInterface(new AndroidInterface(handler), "android");

        // In app billing init.
        billingClient = BillingClient.newBuilder(this).setListener(this)
            .enablePendingPurchases().build();
        // Connection state is only logged; nothing here retries after a disconnect.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.d(TAG,"onBillingSetupFinished");
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.d(TAG,"onBillingServiceDisconnected");
            }
        });

        // Remote debugging of page content is enabled for debuggable builds, or when the
        // debuggableWebView string resource is exactly "yes".
        if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 || getString(R.string.debuggableWebView).equals("yes")) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        // facebook
        FacebookSdk.sdkInitialize(getApplicationContext());
        Log.d("AppLog", "facebook key:"+ FacebookSdk.getApplicationSignature(this));

        mCallbackManager = CallbackManager.Factory.create();
        // All three outcomes reply under mLoginToFbId with DONE status; only success carries data
        // (the access token string), and cancel and error produce identical replies.
        LoginManager.getInstance().registerCallback(mCallbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Log.d(TAG, "facebook login onSuccess()");

                        CybenexCallResponse response = new CybenexCallResponse(mLoginToFbId);
                        response.setStatus(CybenexCallResponse.DONE);
                        response.setData(loginResult.getAccessToken().getToken());

                        mWebView.loadUrl(response.toString());
                    }

                    @Override
                    public void onCancel() {
                        Log.d(TAG, "facebook login onCancel()");
                        CybenexCallResponse response = new CybenexCallResponse(mLoginToFbId);
                        response.setStatus(CybenexCallResponse.DONE);
                        mWebView.loadUrl(response.toString());
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Log.d(TAG, "facebook login onError()");
                        CybenexCallResponse response = new CybenexCallResponse(mLoginToFbId);
                        response.setStatus(CybenexCallResponse.DONE);

                        mWebView.loadUrl(response.toString());
                    }
                });

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        showLoadingPanel();

        // Check if upgrade is in progress
        if (new File(getFilesDir().getPath() + "/ahoj").exists()) {
            Log.d(TAG,"Starting upgrade process...");

            // Clean data and cache directory
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void...params) {

                    try {
                        FileUtils.cleanDirectory(getFilesDir());
                        FileUtils.cleanDirectory(new File(FileSystem.getStoragePath(MainActivity.this)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    doSync();
                }
            }.execute();
        } else {
            doSync();
        }
    }


    @Override
    protected void onPause() {
        Log.d(TAG, "onPause()");

        if (mWebView != null) {
            // Sent before the receivers are removed, so the page learns it is going to the
            // background; the data is the APPSTATUS_MOVEDTOBACKGROUND value.
            CybenexCallResponse response = new CybenexCallResponse(0);
            response.setStatus(CybenexCallResponse.APPSTATUS);
            response.setData(String.valueOf(CybenexCallResponse.APPSTATUS_MOVEDTOBACKGROUND));

            mWebView.loadUrl(response.toString());
        }

        // Must mirror the registrations in onResume, since unregistering a receiver that is not
        // registered throws; each onPause follows an onResume in the lifecycle.
        unregisterReceiver(mNetworkChangeListener);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(
                mNewFCMTokenReceiver);
        super.onPause();
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume()");
        if (mWebView != null) {
            CybenexCallResponse response = new CybenexCallResponse(0);
            response.setStatus(CybenexCallResponse.APPSTATUS);
            response.setData(String.valueOf(CybenexCallResponse.APPSTATUS_MOVEDTOFOREGROUND));

            mWebView.loadUrl(response.toString());
        }

        // Registration repeats on every resume and is undone in onPause.
        registerReceiver(mNetworkChangeListener,
                new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        LocalBroadcastManager.getInstance(this).registerReceiver(
                mNewFCMTokenReceiver,
                new IntentFilter("NewToken"));
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (!resizeGlobalLayoutListenerAdded) {
            resizeGlobalLayoutListenerAdded = true;
            mWebView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    CybenexCallResponse response = new CybenexCallResponse(0);
                    response.setStatus(CybenexCallResponse.RESIZE);
                    JSONObject data = new JSONObject();
                    try {
                        // Sends the WebView's pixel width and height after layout as a JSON object
                        // string, for example {"width":1080,"height":1920}.
                        data.put("width", mWebView.getWidth());
                        data.put("height", mWebView.getHeight());
                        response.setData(data.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (mWebView != null) {
                        Log.d(TAG, "Orientation change");
                        Log.d(TAG, "Loading url " + response.toString());
                        mWebView.loadUrl(response.toString());
                    }
                }
            });
        }

        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed()");
        // super.onBackPressed is never called, so the back key never finishes the activity here;
        // the page receives GOBACK and decides what to do.
        if (mWebView != null) {
            CybenexCallResponse response = new CybenexCallResponse(0);
            response.setStatus(CybenexCallResponse.GOBACK);

            mWebView.loadUrl(response.toString());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult(" +requestCode + ","+ resultCode + ","+ data);
        // Only RESULT_OK camera and gallery results are handled here. A cancelled one falls
        // through to the Facebook callback manager and then to super, so the page gets no reply
        // for it.
        if (requestCode == REQUEST_TAKE_PICTURE && resultCode == RESULT_OK) {
            handleTakePictureResult(data);
        }
        else if (requestCode == REQUEST_PICK_PICTURE && resultCode == RESULT_OK) {
            handleGetPicturesFromLibraryResult(data);
        }
        else if (mCallbackManager.onActivityResult(requestCode, resultCode, data)) {
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == PERMISSION_REQUEST_LOCATION) {
            // Request for location permission
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "Location permission granted.");
                handler.getMyLocation(handler.locationRequestId);
            } else {
                // A denial sends nothing back to the page.
                Log.d(TAG, "Location permission denied.");
            }
        }
    }

    /**
     * Returns true only when files.json exists, parses as a JSON array, and every entry's
     * folder/file path exists under the storage path; an empty array passes. A missing "file" or
     * "folder" key throws and counts as a failure, and timestamps are not compared.
     */
    private boolean checkSanity() {
        Log.d(TAG,"Starting sanity check");

        String storagePath = FileSystem.getStoragePath(this);

        // Check if files.json exists
        if (!(new File(storagePath + "/files.json").exists())) {
            Log.d(TAG, "Sanity check failed - /files.json does not exist.");
            return false;
        }

        String filesJsonContent = FileSystem.readToString(storagePath + "/files.json");

        // Check if all files defined in files.json exist
        try {
            JSONArray allFiles = new JSONArray(filesJsonContent);
            for (int i=0; i<allFiles.length(); i++) {
                JSONObject obj = allFiles.getJSONObject(i);
                String filename = obj.getString("file");
                String folder = obj.getString("folder");
                if (!(new File(storagePath + "/" + folder + "/" + filename)).exists()) {
                    Log.d(TAG, "Sanity check failed - /"+folder+"/"+filename+" does not exist.");
                    return false;
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "Sanity check failed - exception was thrown.");
            return false;
        }

        // Everything is fine
        Log.d(TAG, "Sanity check succeeded.");
        return true;
    }

    /**
     * Promotes downloaded updates: for each files.json entry inside the storage path, an existing
     * name.sync replaces the main file. A missing files.json is only logged; the resulting parse
     * failure, or any other exception, ends the loop, and the success line is logged in every
     * case.
     */
    private void syncCleanup() {
        Log.d(TAG,"Starting sync cleanup");

        String storagePath = FileSystem.getStoragePath(this);

        // Check if files.json exists
        if (!(new File(storagePath + "/files.json").exists())) {
            Log.d(TAG, "Sync cleanup failed - /files.json does not exist.");
        }

        String filesJsonContent = FileSystem.readToString(storagePath + "/files.json");

        // Go through all files defined in files.json
        try {
            JSONArray allFiles = new JSONArray(filesJsonContent);
            for (int i=0; i<allFiles.length(); i++) {
                JSONObject obj = allFiles.getJSONObject(i);
                String filename = obj.getString("file");
                String folder = obj.getString("folder");
                File mainFile = new File(storagePath + "/" + folder + "/" + filename);
                File syncFile = new File(storagePath + "/" + folder + "/" + filename+".sync");

                // An entry whose canonical path leaves the storage path is skipped without ending
                // the loop; an IOException from canonicalisation does end it.
                if (!isInsideStorage(storagePath, mainFile) || !isInsideStorage(storagePath, syncFile)) {
                    Log.d(TAG, "Sync cleanup - skipping /"+folder+"/"+filename + " outside of storage.");
                    continue;
                }

                // Check if there are some sync files.
                if (syncFile.exists()) {
                    Log.d(TAG, "Sync cleanup - found sync file: /"+folder+"/"+filename + " - renaming.");
                    // Rename sync files to proper file names.
                    mainFile.delete();
                    syncFile.renameTo(mainFile);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "Sync cleanup failed - exception was thrown.");
        }

        Log.d(TAG, "Sync cleanup succeeded.");
    }

    /**
     * Example: on a first run checkSanity fails, so the page waits until the downloads queued by
     * onFilesJsonReady finish and call onFilesReady. On a later run with a complete mirror,
     * onFilesReady shows the existing files at once, and the page is reloaded only if some file
     * changed.
     */
    private void doSync() {

        // Download the current files.json
        Download download = new Download(new Download.DownloadFinished() {
            @Override
            public void onFinished() {
                onFilesJsonReady();
            }
        });
        // files.json is always fetched to the same path that checkSanity, syncCleanup and
        // onFilesJsonReady read, replacing the previous copy.
        download.add(getResources().getString(R.string.base_url)+"/files.json", FileSystem.getStoragePath(MainActivity.this)+"/files.json");
        download.execute();

        // If local assets are ok, start populating webView, do the files
        // sync in background and populate when files sync is completed.
        // Otherwise the webView waits for the sync to complete.
        if (checkSanity()) {
            Log.d(TAG,"Environment is sane, will populate webview.");
            onFilesReady();
        } else {
            Log.d(TAG,"Environment NOT sane, webview waiting for sync to complete.");
        }

    }

    /**
     * For each entry, compares the local file's last-modified time with the entry's ts (parsed as
     * yyyy-MM-dd HH:mm:ss in the default time zone) and queues anything missing or older. A stale
     * file is fetched to name.sync, leaving the working copy untouched until syncCleanup swaps it;
     * a missing file is fetched straight to its final path.
     */
    private void onFilesJsonReady() {
        Log.d(TAG, "onFilesJsonReady()");

        String storagePath = FileSystem.getStoragePath(this);

        String filesJsonContent = FileSystem.readToString(storagePath + "/files.json");

        boolean downloadStarted = false;
        // pripravit download, downloadnout jenom to co se zmenilo
        Download download = new Download(new Download.DownloadFinished() {
            @Override
            public void onFinished() {
                onFilesReady();
            }
        });
        try {
            JSONArray array = new JSONArray(filesJsonContent);
            for (int i = 0; i < array.length(); ++i) {
                JSONObject obj = array.getJSONObject(i);
                String filename = obj.getString("file");
                String folder = obj.getString("folder");
                // A missing or unparsable ts throws and ends the loop; entries queued before it
                // are still downloaded because downloadStarted is already set.
                String ts = obj.getString("ts");

                File localFile = new File(storagePath + "/" + folder + "/" + filename);
                if (!isInsideStorage(storagePath, localFile)
                        || !isInsideStorage(storagePath, new File(localFile.getPath() + ".sync"))) {
                    Log.d(TAG, "File " + folder + filename + " is outside of storage, skipping.");
                    continue;
                }
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                // Equal times count as current, so a local file modified exactly at ts is skipped.
                if (localFile.exists() && localFile.lastModified() >= formatter.parse(ts).getTime()) {
                    Log.d(TAG, "File " + folder + filename + " exists and is up to date, skipping.");
                } else {
                    if (localFile.exists()) {
                        // The remote URL joins base_url, folder and file with no separator, while
                        // the local path puts "/" between the storage path, folder and file.
                        download.add(getResources().getString(R.string.base_url) + folder + filename, FileSystem.getStoragePath(MainActivity.this) + "/"+folder+"/" + filename + ".sync", ts);
                    } else {
                        download.add(getResources().getString(R.string.base_url) + folder + filename, FileSystem.getStoragePath(MainActivity.this) + "/"+folder+"/" + filename, ts);
                    }
                    downloadStarted = true;
                    Log.d(TAG, "Added " + folder + filename + " to download queue.");
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Start downloadnout
        if (downloadStarted) {
            download.execute();
        } else if (findViewById(R.id.loadingPanel).getVisibility() == View.VISIBLE) {
            onFilesReady();
        }
    }

    /**
     * Can run twice per start: once from doSync and once after changed files finish downloading.
     * Each run clears the page, promotes .sync files, reveals the WebView and reloads index.html.
     */
    private void onFilesReady() {
        Log.d(TAG,"onFilesReady()");

        mWebView.loadUrl("about:blank");

        // Run sync cleanup.
        syncCleanup();

        // Hide loading panel
        hideLoadingPanel();

        // Zobrazit webView
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mWebView.loadDataWithBaseURL(
                        "file://"+ FileSystem.getStoragePath(MainActivity.this)+"/",
                        FileSystem.readToString(FileSystem.getStoragePath(MainActivity.this)+"/index.html"),
                        "text/html",
                        "UTF-8",
                        null);
            }
        }, 100);
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the prefix test, and the appended
     * separator stops a sibling with the same prefix from passing. Example with storage /data/s:
     * /data/s/img/a.png passes; /data/s/../x resolves to /data/x and fails; /data/s2/a fails
     * against /data/s/. The storage directory itself also fails.
     */
    private static boolean isInsideStorage(String storagePath, File file) throws IOException {
        String base = new File(storagePath).getCanonicalPath();
        return file.getCanonicalPath().startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    /**
     * onFilesJsonReady reads the panel's visibility to tell whether the page has been shown yet.
     */
    private void hideLoadingPanel() {
        findViewById(R.id.loadingPanel).setVisibility(View.GONE);
        findViewById(R.id.webView).setVisibility(View.VISIBLE);
    }

    private void showLoadingPanel() {

    }

    /**
     * Logs a Base64 SHA digest of each signing certificate under the KeyHash: tag; lookup and
     * algorithm errors are swallowed, so nothing is logged in those cases.
     */
    private void printHashKey(){

        // Print out the key hash
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }
    }

    /**
     * Returns a new empty .jpg in storage/appFilePath, or null if creation fails. mkdir creates
     * only the last folder level, so a nested appFilePath needs its parent to exist.
     * createTempFile adds a random part after IMG_yyyyMMdd_HHmmss_, so two images in the same
     * second still get distinct names.
     */
    public File getImageFile(String appFilePath) {
        File image = null;

        String dirPath = FileSystem.getStoragePath(this) + File.separator + appFilePath;
        File appDir = new File(dirPath);
        if (!appDir.exists()) {
            appDir.mkdir();
        }

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "IMG_" + timeStamp + "_";

        try {
            image = File.createTempFile(imageFileName, ".jpg", appDir);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return image;
    }

    /**
     * The Intent is not read; only mTakePictureFile's name is sent, and the field is then cleared.
     */
    private void handleTakePictureResult(Intent data) {
        CybenexCallResponse response = new CybenexCallResponse(mTakePictureId);
        response.setData(mTakePictureFile.getName());
        response.setStatus(CybenexCallResponse.DONE);
        mWebView.loadUrl(response.toString());
        mTakePictureFile = null;
    }

    /**
     * Multi-select results arrive as ClipData with one Uri per item; a single pick arrives through
     * getData. Each Uri is copied into a new file from getImageFile, and the reply data is a JSON
     * array of the new file names in pick order, so two picks give two names.
     */
    private void handleGetPicturesFromLibraryResult(Intent data) {
        CybenexCallResponse response = new CybenexCallResponse(mGetPicturesFromLibraryId);
        JSONArray responseUrisArray = new JSONArray();

        List<Uri> uris = new ArrayList<>();

        ClipData clipData = data.getClipData();
        if (clipData != null) {
            for (int i=0; i<clipData.getItemCount(); i++) {
                uris.add(clipData.getItemAt(i).getUri());
            }
        }
        else {
            uris.add(data.getData());
        }

        Log.d(TAG, "handleGetPicturesFromLibraryResult - " + uris.size()+" uris.");

        try {
            for (Uri uri : uris) {
                try (InputStream inputStream = getContentResolver().openInputStream(uri)) {
                    File newFile = getImageFile(mGetPicturesFromLibraryPath);
                    // createTempFile in getImageFile has already created the file, so this call
                    // finds it present and leaves it as is.
                    newFile.createNewFile();
                    try (OutputStream outputStream = new FileOutputStream(newFile)) {
                        IOUtils.copy(inputStream, outputStream);
                    }
                    responseUrisArray.put(newFile.getName());
                }
            }

            response.setStatus(CybenexCallResponse.DONE);
            response.setData(responseUrisArray.toString());
        } catch (IOException e) {
            e.printStackTrace();
            response.setStatus(CybenexCallResponse.DONE);
        }

        mWebView.loadUrl(response.toString());
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        Log.d(TAG,"Billing - onPurchasesUpdated: " + billingResult.getResponseCode() + ", " + billingResult.getDebugMessage());

        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && purchases != null) {
            Log.d(TAG,"Billing - succesfull purchase. ");
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    if (!purchase.isAcknowledged()) {
                        Log.d(TAG,"Billing - Acknowledging purchase " + purchase.getPackageName());
                        AcknowledgePurchaseParams acknowledgePurchaseParams =
                                AcknowledgePurchaseParams.newBuilder()
                                        .setPurchaseToken(purchase.getPurchaseToken())
                                        .build();
                        billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                            @Override
                            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                            }
                        });
                    }
                }
            }
            if (billingResponse != null) {
                billingResponse.setStatus(CybenexCallResponse.DONE);
            }
        }

        if (billingResponse != null) {
            mWebView.loadUrl(billingResponse.toString());
        }
    }

}
