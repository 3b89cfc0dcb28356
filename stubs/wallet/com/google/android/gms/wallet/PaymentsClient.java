// Stand-in for the wallet API's PaymentsClient (com.google.android.gms:play-services-wallet), which no
// registry here serves. Wallet.getPaymentsClient makes one; payments are unavailable, so it makes no payment.
package com.google.android.gms.wallet;

public class PaymentsClient {
    PaymentsClient() {
    }
}
