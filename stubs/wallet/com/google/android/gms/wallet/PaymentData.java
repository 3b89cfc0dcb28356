// Stand-in for the wallet API's PaymentData (com.google.android.gms:play-services-wallet), which no registry
// here serves. Payments are unavailable, so no intent ever carries payment data.
package com.google.android.gms.wallet;

import android.content.Intent;

public final class PaymentData {
    private final String json;

    private PaymentData(String json) {
        this.json = json;
    }

    /** Always null: no payment ever succeeds. */
    public static PaymentData getFromIntent(Intent data) {
        return null;
    }

    public String toJson() {
        return json;
    }
}
