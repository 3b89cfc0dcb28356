// Stand-in for the wallet API's PaymentsClient (com.google.android.gms:play-services-wallet), which no
// registry here serves. Wallet.getPaymentsClient makes one; payments are unavailable, so it makes no payment.
package com.google.android.gms.wallet;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PaymentsClient {
    PaymentsClient() {
    }

    /** A task that fails: payments are unavailable. */
    public Task<PaymentData> loadPaymentData(PaymentDataRequest request) {
        return Tasks.forException(new ApiException(new Status(CommonStatusCodes.API_NOT_CONNECTED,
                "Payments are unavailable")));
    }
}
