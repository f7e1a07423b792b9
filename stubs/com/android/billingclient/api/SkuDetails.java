package com.android.billingclient.api;

/**
 * Stand-in for Play Billing's SkuDetails (an AAR; the billing service is not here, so none is made).
 */
public class SkuDetails {
}
