// Stand-in for the wallet API's PaymentDataRequest (com.google.android.gms:play-services-wallet), which no
// registry here serves. Payments are unavailable, so nothing reads the page's request.
package com.google.android.gms.wallet;

public final class PaymentDataRequest {
    private PaymentDataRequest() {
    }

    public static PaymentDataRequest fromJson(String json) {
        return new PaymentDataRequest();
    }
}
