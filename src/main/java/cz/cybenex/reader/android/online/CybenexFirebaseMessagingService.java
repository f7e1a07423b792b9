/*
 * Forwards each new Firebase Cloud Messaging push token inside the app as a local broadcast with
 * action NewToken and extra token; a receiver gets it only when its filter names that exact
 * action.
 */
package cz.cybenex.reader.android.online;

import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;

public class CybenexFirebaseMessagingService extends FirebaseMessagingService {

    public static final String TAG = "CybenexFCMService";

    /**
     * Hands a new push token on to MainActivity as a local "NewToken" broadcast.
     */
    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "onNewToken()");
        Intent intent = new Intent("NewToken");
        intent.putExtra("token", token);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
