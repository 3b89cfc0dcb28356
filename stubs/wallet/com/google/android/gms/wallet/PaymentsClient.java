// Stand-in for the wallet API's PaymentsClient (com.google.android.gms:play-services-wallet), which no
// registry here serves. Payments are unavailable, so no client is ever made.
package com.google.android.gms.wallet;

public class PaymentsClient {
    private PaymentsClient() {
    }
}
