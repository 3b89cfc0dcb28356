// Stand-in for the wallet API's AutoResolveHelper (com.google.android.gms:play-services-wallet), which no
// registry here serves. Payments are unavailable: a result read from an intent is always an error status.
package com.google.android.gms.wallet;

import android.content.Intent;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

public class AutoResolveHelper {
    /** The result code of a payment request that ended in an error. */
    public static final int RESULT_ERROR = 1;

    private AutoResolveHelper() {
    }

    public static Status getStatusFromIntent(Intent data) {
        return new Status(CommonStatusCodes.API_NOT_CONNECTED, "Payments are unavailable");
    }
}
