package com.android.billingclient.api;

/**
 * Stand-in for Play Billing's BillingClientStateListener (an AAR; the billing service is not here).
 */
public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
