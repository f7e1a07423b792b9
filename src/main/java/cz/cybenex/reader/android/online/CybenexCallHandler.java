/*
 * Carries out the page's bridge calls: call parses params as JSON, picks the work by operation
 * name, and either answers at once through the onCallHandled callback or starts work that answers
 * later. Calls that wait on another activity, a permission or billing keep their id, and any path
 * or file, in MainActivity fields or in locationRequestId, so the code that gets the result can
 * answer the right call. Each field holds one waiting call of its kind, so a second call of that
 * kind before the first is answered overwrites it.
 */
package cz.cybenex.reader.android.online;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.facebook.login.LoginManager;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs the page's calls by operation name and answers each through onCallHandled.
 */
public class CybenexCallHandler {

    public static final String TAG = "CybenexCallHandler";

    public interface onCallHandled {
        void onCallHandled(CybenexCallResponse result);
    }

    protected MainActivity activity;
    protected onCallHandled callback;

    // Id of the getMyLocation call that waits for the location permission.
    public int locationRequestId;

    public CybenexCallHandler(MainActivity activity, onCallHandled callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * Params are parsed before the switch, so text that is not JSON fails every operation with
     * ERROR_GENERAL_ERROR, even one that reads nothing from it; a missing key such as path fails
     * the same way through getString.
     */
    public void call(int id, String operation, String params) {
        Log.d(TAG, "call(" + id + ", " + operation + ")");
        CybenexCallResponse response = new CybenexCallResponse(id);
        try {
            JSONObject json = new JSONObject(params);
            switch (operation) {
                case "takePicture":
                    takePicture(id, json.getString("path"));
                    // Returning skips the answer at the end; this and the other waiting operations
                    // are answered later by whatever gets their result.
                    return;
                case "getPicturesFromLibrary":
                    getPicturesFromLibrary(id, json.getString("path"));
                    return;
                case "loginToFb":
                    // The id is kept, but the answer goes out right away with DONE through the
                    // break below.
                    activity.mLoginToFbId = id;
                    LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));
                    return;
                case "logoutFromFb":
                    activity.mLogoutFromFbId = id;
                    LoginManager.getInstance().logOut();
                    response.setStatus(CybenexCallResponse.DONE);
                    break;
                case "purchase":
                    purchase(id, json.getString("productId"));
                    return;
                case "getMyLocation":
                    getMyLocation(id);
                    return;
                default:
                    // An unknown name is answered with ERROR_UNKNOWN_OPERATION, which the tests
                    // expect as code 4.
                    response.setErrorCode(CybenexCallResponse.ERROR_UNKNOWN_OPERATION);
            }
        } catch (JSONException e) {
            Log.d(TAG, "Bad params: " + e);
            response.setErrorCode(CybenexCallResponse.ERROR_GENERAL_ERROR);
        }
        // Reached only by logoutFromFb, an unknown operation or bad params.
        callback.onCallHandled(response);
    }

    protected void takePicture(int id, String path) {
        activity.mTakePictureId = id;
        activity.mTakePictureFile = activity.getImageFile(path);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera app write the picture into the file kept in
        // mTakePictureFile, where the result handling finds it.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(activity.mTakePictureFile));
        activity.startActivityForResult(intent, MainActivity.REQUEST_TAKE_PICTURE);
    }

    protected void getPicturesFromLibrary(int id, String path) {
        activity.mGetPicturesFromLibraryId = id;
        // The path is kept for the result handling, which copies the picked images under it;
        // EXTRA_ALLOW_MULTIPLE lets the user pick several.
        activity.mGetPicturesFromLibraryPath = path;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        activity.startActivityForResult(intent, MainActivity.REQUEST_PICK_PICTURE);
    }

    protected void purchase(int id, String productId) {
        // Made before the query and kept on the activity, because when the product is found the
        // answer comes later from the billing flow, not from here.
        activity.billingResponse = new CybenexCallResponse(id);
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(Collections.singletonList(productId))
                .setType(BillingClient.SkuType.INAPP).build();
        activity.billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                        && skuDetailsList != null && !skuDetailsList.isEmpty()) {
                    activity.billingClient.launchBillingFlow(activity,
                            BillingFlowParams.newBuilder().setSkuDetails(skuDetailsList.get(0)).build());
                } else {
                    Log.d(TAG, "Billing - product " + productId + " not available: " + billingResult.getDebugMessage());
                    // Sent without any status set, which the tests see as ERROR with empty data.
                    callback.onCallHandled(activity.billingResponse);
                }
            }
        });
    }

    public void getMyLocation(final int id) {
        if (activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Only one location call can wait for the permission; the permission result handling
            // answers this id.
            locationRequestId = id;
            activity.requestPermissions(new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                    MainActivity.PERMISSION_REQUEST_LOCATION);
            return;
        }
        activity.fusedLocationClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                CybenexCallResponse response = new CybenexCallResponse(id);
                // A null last location, as when none is known yet, sends the response unchanged,
                // so the page gets no coordinates.
                if (location != null) {
                    JSONObject data = new JSONObject();
                    try {
                        data.put("latitude", location.getLatitude());
                        data.put("longitude", location.getLongitude());
                        response.setStatus(CybenexCallResponse.DONE);
                        response.setData(data.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                callback.onCallHandled(response);
            }
        });
    }
}
