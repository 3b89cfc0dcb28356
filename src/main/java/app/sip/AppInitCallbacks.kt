/*
 * Logs when an activity result is RESULT_OK and carries data, and a static helper walks a purchase
 * history list, reading each record's token and products.
 */
package app.sip

import android.app.Activity
import android.util.Log
import com.android.billingclient.api.PurchaseHistoryRecord
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import com.android.billingclient.api.BillingResult

/**
 * Callbacks for several library interfaces, dispatched through one class.
 */
class AppInitCallbacks : ActivityResultCallback<ActivityResult> {

    companion object {

        @JvmStatic
        fun handlePurchaseHistory(billingResult: BillingResult, list: List<*>?) {
            if (list != null) {
                // A null list is skipped. Otherwise every element is treated as a
                // PurchaseHistoryRecord, so an element of another type throws when it is read in
                // the loop.
                for (record in list as List<PurchaseHistoryRecord>) {
                    record.purchaseToken
                    record.products.toString()
                }
            }
        }
    }

    override fun onActivityResult(result: ActivityResult) {
        val data = result.data
        // Only an OK result that carries data is logged.
        if (result.resultCode == Activity.RESULT_OK && data != null) {
            Log.d("InAppPurchaseActivity", "onCreate: Billing info ok!")
        }
    }
}
