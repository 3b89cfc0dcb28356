// Stand-in for the wallet API's Wallet entry point (com.google.android.gms:play-services-wallet), which no
// registry here serves. The client it hands out makes no payment.
package com.google.android.gms.wallet;

import android.app.Activity;

public final class Wallet {
    private Wallet() {
    }

    public static PaymentsClient getPaymentsClient(Activity activity, WalletOptions options) {
        return new PaymentsClient();
    }

    public static final class WalletOptions {
        private WalletOptions() {
        }

        public static final class Builder {
            public WalletOptions build() {
                return new WalletOptions();
            }
        }
    }
}
