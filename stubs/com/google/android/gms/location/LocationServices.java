package com.google.android.gms.location;

import android.content.Context;

/**
 * Stand-in for Play services' LocationServices (an AAR that Maven can't put on a class path).
 */
public class LocationServices {

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
