package com.google.android.gms.tasks;

/**
 * Stand-in for Play services' Task (an AAR that Maven can't put on a class path): a task that has
 * already succeeded with its result.
 */
public class Task<TResult> {

    private final TResult result;

    public Task(TResult result) {
        this.result = result;
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        listener.onSuccess(result);
        return this;
    }
}
