/*
 * Robolectric tests that drive MainActivity from start to finish. Each test starts it with launch,
 * reaches the page bridge by calling the AndroidInterface registered as android, and checks each
 * answer as the last URL loaded into the WebView, a
 * javascript:nativeApp.callback(id,status,'data') script that callback builds here. Storage is the
 * app's cache directory, where the sync writes the web app; the sync test serves files from a
 * local HttpServer on base_url's port. Background work runs on real threads, so waitUntil
 * alternates sleeping with advancing the main looper.
 */
package cz.cybenex.reader.android.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same folder FileSystem.getStoragePath gives, so files written here are what the activity
     * reads.
     */
    private final File storage = app.getCacheDir();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /** Starts MainActivity as Android does, the app signed as an installed app is. */
    static ActivityController<MainActivity> launch() {
        Application app = RuntimeEnvironment.getApplication();
        // The package gets one signature before the activity is built, so code that reads the
        // signing info at start finds one.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature("0123")};
        // setup takes the activity through create, start and resume before returning.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    private void start() {
        controller = launch();
        activity = controller.get();
    }

    private String lastUrl() {
        // Every answer to the page is loaded as a javascript: URL, so the latest answer is the
        // last URL loaded.
        return shadowOf(activity.mWebView).getLastLoadedUrl();
    }

    /**
     * Calls the bridge object directly, as the page's android.call would, without running any
     * script.
     */
    private void call(int id, String operation, String params) {
        ((AndroidInterface) shadowOf(activity.mWebView).getJavascriptInterface("android")).call(id, operation, params);
    }

    private static String callback(int id, int status, String data) {
        // For example id 7, status ERROR and data 4 give javascript:nativeApp.callback(7,<value of
        // ERROR>,'4'); the data is not escaped here, so the tests pass none with quotes or
        // backslashes.
        return "javascript:nativeApp.callback(" + id + "," + status + ",'" + data + "');";
    }

    /** Idles the main looper until the condition holds; background work runs on its own. */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 20 s; the assert fails the test once it has passed.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The sleep lets background threads such as the downloads get on; idling the looper
            // for 100 ms then runs what they posted, such as onPostExecute.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Waits until the WebView shows the page from storage. */
    static void waitForPage(final MainActivity activity) throws InterruptedException {
        waitUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // The page is shown by loadDataWithBaseURL, not loadUrl, so this stays null until
                // the first page load.
                return shadowOf(activity.mWebView).getLastLoadDataWithBaseURL() != null;
            }
        });
    }

    private static String read(File file) throws Exception {
        return FileUtils.readFileToString(file, StandardCharsets.UTF_8);
    }

    private static void write(File file, String text, String ts) throws Exception {
        FileUtils.writeStringToFile(file, text, StandardCharsets.UTF_8);
        // Sets the last-modified time from ts the same way Download does, in the default time
        // zone.
        file.setLastModified(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(ts).getTime());
    }

    @Test
    public void startAddsTheBridge() {
        start();
        assertTrue(shadowOf(activity.mWebView).getJavascriptInterface("android") instanceof AndroidInterface);
    }

    @Test
    public void syncFetchesChangedFilesThenLoadsIndex() throws Exception {
        final String ts = "2026-12-01 10:00:00";
        // Served files: files.json lists four entries, among them old.css, whose local copy is
        // newer than its ts, and evil.txt, whose folder /../ points out of storage.
        final Map<String, String> content = Map.of(
                "/files.json", "[{\"file\":\"index.html\",\"folder\":\"/\",\"ts\":\"" + ts + "\"},"
                        + "{\"file\":\"app.js\",\"folder\":\"/js/\",\"ts\":\"" + ts + "\"},"
                        + "{\"file\":\"old.css\",\"folder\":\"/\",\"ts\":\"" + ts + "\"},"
                        + "{\"file\":\"evil.txt\",\"folder\":\"/../\",\"ts\":\"" + ts + "\"}]",
                "/index.html", "<p>hi</p>", "/js/app.js", "var a;", "/old.css", "new", "/../evil.txt", "evil");
        final List<String> requested = Collections.synchronizedList(new ArrayList<String>());
        // The local old.css is a day newer than its listed ts, so the sync must keep it and not
        // fetch it.
        write(new File(storage, "old.css"), "local", "2026-12-02 10:00:00");
        // The server listens on the loopback address at base_url's port, so the activity reaches
        // it only when base_url names this machine.
        int port = Uri.parse(app.getString(R.string.base_url)).getPort();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                requested.add(path);
                byte[] body = content.getOrDefault(path, "").getBytes(StandardCharsets.UTF_8);
                // Unknown paths get 404; a length of -1 tells HttpServer there is no body, while 0
                // would mean a chunked one.
                exchange.sendResponseHeaders(content.containsKey(path) ? 200 : 404, body.length == 0 ? -1 : body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
        try {
            start();
            waitForPage(activity);
        } finally {
            // Stopped in finally so a timed-out wait does not leave the port bound.
            server.stop(0);
        }
        long time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(ts).getTime();
        assertEquals("var a;", read(new File(storage, "js/app.js")));
        // The downloaded file carries the listed ts as its modified time.
        assertEquals(time, new File(storage, "js/app.js").lastModified());
        assertEquals("local", read(new File(storage, "old.css")));
        assertFalse(requested.contains("/old.css"));
        // The /../ entry must not have written anything above storage.
        assertFalse(new File(storage.getParentFile(), "evil.txt").exists());
        // The base URL is the storage folder with a trailing slash, so the page's relative links
        // resolve to the synced files.
        assertEquals("file://" + storage.getPath() + "/", shadowOf(activity.mWebView).getLastLoadDataWithBaseURL().baseUrl);
        assertEquals("<p>hi</p>", shadowOf(activity.mWebView).getLastLoadDataWithBaseURL().data);
        // Scripts in the file-based page must not get universal access to other origins.
        assertFalse(activity.mWebView.getSettings().getAllowUniversalAccessFromFileURLs());
    }

    @Test
    public void offlineStartShowsStoredIndexAtOnce() throws Exception {
        String ts = "2026-12-01 10:00:00";
        write(new File(storage, "files.json"), "[{\"file\":\"index.html\",\"folder\":\"/\",\"ts\":\"" + ts + "\"},"
                + "{\"file\":\"app.js\",\"folder\":\"/js/\",\"ts\":\"" + ts + "\"}]", ts);
        write(new File(storage, "index.html"), "<p>stored</p>", ts);
        write(new File(storage, "js/app.js"), "old", ts);
        // A .sync copy stands beside js/app.js; start must move it over the file before returning.
        write(new File(storage, "js/app.js.sync"), "new", ts);
        // No server listens in this test, so nothing can be fetched and the stored files must be
        // shown anyway.
        start();
        // Checked right after start, without waiting for any download.
        assertEquals(View.GONE, activity.findViewById(R.id.loadingPanel).getVisibility());
        assertEquals(View.VISIBLE, activity.mWebView.getVisibility());
        assertEquals("new", read(new File(storage, "js/app.js")));
        assertFalse(new File(storage, "js/app.js.sync").exists());
        // The page load is posted, so the looper is idled once before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("<p>stored</p>", shadowOf(activity.mWebView).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void brokenFilesJsonLeavesTheLoadingScreen() throws Exception {
        // The only entry lacks folder and ts; start must still get past the loading screen.
        write(new File(storage, "files.json"), "[{\"file\":\"index.html\"}]", "2026-12-01 10:00:00");
        start();
        waitForPage(activity);
        assertEquals(View.GONE, activity.findViewById(R.id.loadingPanel).getVisibility());
    }

    @Test
    public void upgradeEmptiesFilesAndStorage() throws Exception {
        // A file named ahoj under the files directory and a stored page; the test passes only once
        // start has deleted both.
        final File marker = new File(app.getFilesDir(), "ahoj");
        final File stored = new File(storage, "index.html");
        write(marker, "", "2026-12-01 10:00:00");
        write(stored, "old", "2026-12-01 10:00:00");
        start();
        waitUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return !marker.exists() && !stored.exists();
            }
        });
    }

    @Test
    public void bridgeAnswersErrors() {
        start();
        call(7, "noSuchOperation", "{}");
        // An unknown operation gives error code 4.
        assertEquals(callback(7, CybenexCallResponse.ERROR, "4"), lastUrl());
        call(8, "getMyLocation", "not json");
        // Params that are not JSON give code 0 even for getMyLocation, which reads none, because
        // parsing comes first.
        assertEquals(callback(8, CybenexCallResponse.ERROR, "0"), lastUrl());
        call(9, "takePicture", "{}");
        // A missing path key gives code 0 too.
        assertEquals(callback(9, CybenexCallResponse.ERROR, "0"), lastUrl());
    }

    @Test
    public void getMyLocationAsksPermissionThenAnswers() {
        start();
        call(3, "getMyLocation", "{}");
        // Without the grant the handler parks id 3 and asks for the permission instead of
        // answering.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(MainActivity.PERMISSION_REQUEST_LOCATION, request.requestCode);

        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(50.5);
        location.setLongitude(14.25);
        // The known location the answer should carry: latitude 50.5, longitude 14.25.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Handing the grant to the activity must answer the parked id 3 with the coordinates as
        // JSON.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(callback(3, CybenexCallResponse.DONE, "{\"latitude\":50.5,\"longitude\":14.25}"), lastUrl());

        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        // Now granted, the call goes straight to the last location, which is null, so the answer
        // is ERROR with empty data.
        call(4, "getMyLocation", "{}");
        assertEquals(callback(4, CybenexCallResponse.ERROR, ""), lastUrl());
    }

    @Test
    public void takePictureAnswersTheFileName() {
        start();
        call(3, "takePicture", "{\"path\":\"photos\"}");
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
        assertEquals(MainActivity.REQUEST_TAKE_PICTURE, started.requestCode);
        File file = new File(((Uri) started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // getImageFile puts the picture under storage, in the folder named by path.
        assertEquals(new File(storage, "photos"), file.getParentFile());
        // The camera's result carries no data; the answer is DONE with just the file's name.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals(callback(3, CybenexCallResponse.DONE, file.getName()), lastUrl());
    }

    @Test
    public void picturesFromLibraryAreCopiedIntoStorage() throws Exception {
        start();
        call(4, "getPicturesFromLibrary", "{\"path\":\"album\"}");
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MainActivity.REQUEST_PICK_PICTURE, started.requestCode);
        assertTrue(started.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        Uri first = Uri.parse("content://media/1");
        Uri second = Uri.parse("content://media/2");
        shadowOf(app.getContentResolver()).registerInputStream(first, new ByteArrayInputStream("one".getBytes()));
        shadowOf(app.getContentResolver()).registerInputStream(second, new ByteArrayInputStream("two".getBytes()));
        // Several picked images come back as ClipData, here two content URIs whose streams give
        // one and two.
        ClipData clip = new ClipData("images", new String[] {"image/*"}, new ClipData.Item(first));
        clip.addItem(new ClipData.Item(second));
        Intent result = new Intent();
        result.setClipData(clip);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result);

        String url = lastUrl();
        assertTrue(url, url.startsWith("javascript:nativeApp.callback(4,0,'"));
        // The data is a JSON array of the new file names, taken from between the first and last
        // quote; only their order and contents are checked.
        JSONArray names = new JSONArray(url.substring(url.indexOf('\'') + 1, url.lastIndexOf('\'')));
        assertEquals(2, names.length());
        assertEquals("one", read(new File(storage, "album/" + names.getString(0))));
        assertEquals("two", read(new File(storage, "album/" + names.getString(1))));
    }

    @Test
    public void facebookLoginAndLogout() {
        start();
        call(5, "loginToFb", "{}");
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        // A sign-in result with access_token tok must answer DONE with the token.
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent().putExtra("access_token", "tok"));
        assertEquals(callback(5, CybenexCallResponse.DONE, "tok"), lastUrl());

        call(6, "loginToFb", "{}");
        signIn = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        // A cancelled sign-in is still DONE, with empty data.
        assertEquals(callback(6, CybenexCallResponse.DONE, ""), lastUrl());

        call(7, "logoutFromFb", "{}");
        // Logout is answered at once.
        assertEquals(callback(7, CybenexCallResponse.DONE, ""), lastUrl());
    }

    @Test
    public void purchaseUnpaidAnswersError() {
        start();
        call(10, "purchase", "{\"productId\":\"book1\"}");
        // The activity's own billing client finds no product here, so the answer is ERROR with
        // empty data at once.
        assertEquals(callback(10, CybenexCallResponse.ERROR, ""), lastUrl());
    }

    @Test
    public void purchaseBoughtIsAcknowledged() throws Exception {
        start();
        final BillingResult ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
        final List<String> acknowledged = new ArrayList<>();
        // The client is swapped for one whose query answers OK with one product at once and whose
        // acknowledge only records the token.
        activity.billingClient = new BillingClient() {
            @Override
            public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
                listener.onSkuDetailsResponse(ok, Collections.singletonList(new SkuDetails()));
            }

            @Override
            public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
                acknowledged.add(params.getPurchaseToken());
            }
        };
        call(11, "purchase", "{\"productId\":\"book1\"}");
        // A found product starts the billing flow, so no answer for call 11 may be sent yet.
        assertFalse(lastUrl().startsWith("javascript:nativeApp.callback(11,"));
        // A purchase update with token t1 in state PURCHASED must get t1 acknowledged and answer
        // call 11 with DONE through the kept billingResponse.
        activity.onPurchasesUpdated(ok, Collections.singletonList(
                new Purchase("{\"purchaseToken\":\"t1\",\"purchaseState\":" + Purchase.PurchaseState.PURCHASED + "}", "")));
        assertEquals(Arrays.asList("t1"), acknowledged);
        assertEquals(callback(11, CybenexCallResponse.DONE, ""), lastUrl());
    }

    @Test
    public void appStatusOnPauseAndResume() {
        start();
        controller.pause();
        // Events not tied to a call use id 0; pause sends APPSTATUS with 1 and resume with 0.
        assertEquals(callback(0, CybenexCallResponse.APPSTATUS, "1"), lastUrl());
        controller.resume();
        assertEquals(callback(0, CybenexCallResponse.APPSTATUS, "0"), lastUrl());
    }

    @Test
    public void networkChangeFromTheSystem() {
        start();
        // Robolectric reports a connected network by default, so the first broadcast gives true;
        // with no active network isOnline gives false.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The broadcast is delivered only when the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(callback(0, CybenexCallResponse.NETWORK, "true"), lastUrl());
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(callback(0, CybenexCallResponse.NETWORK, "false"), lastUrl());
    }

    @Test
    public void resizeAfterConfigurationChange() {
        start();
        Configuration config = new Configuration(activity.getResources().getConfiguration());
        config.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(config);
        // The same instance shows the change was taken without recreating the activity.
        assertTrue(activity == controller.get());
        // A layout pass makes the activity send RESIZE with the WebView's width and height.
        activity.mWebView.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(callback(0, CybenexCallResponse.RESIZE, "{\"width\":" + activity.mWebView.getWidth()
                + ",\"height\":" + activity.mWebView.getHeight() + "}"), lastUrl());
    }

    @Test
    public void backButtonTellsThePage() {
        start();
        // Back must reach the page as GOBACK with empty data.
        activity.onBackPressed();
        assertEquals(callback(0, CybenexCallResponse.GOBACK, ""), lastUrl());
    }

    @Test
    public void newPushTokenReachesThePage() {
        start();
        // The service's NewToken broadcast is delivered on the main looper, so idling it lets the
        // activity pass the token on as DEVICEIDREGISTERED.
        Robolectric.setupService(CybenexFirebaseMessagingService.class).onNewToken("token1");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(callback(0, CybenexCallResponse.DEVICEIDREGISTERED, "token1"), lastUrl());
    }
}
