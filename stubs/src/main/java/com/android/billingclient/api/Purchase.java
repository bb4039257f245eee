// Stand-in for Google Play Billing (not served): a bought product. The stand-in never makes one.
package com.android.billingclient.api;

public final class Purchase {
    private Purchase() {
    }
}
