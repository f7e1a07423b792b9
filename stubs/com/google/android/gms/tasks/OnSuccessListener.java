package com.google.android.gms.tasks;

/**
 * Stand-in for Play services' OnSuccessListener (an AAR that Maven can't put on a class path).
 */
public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
