/*
 * Receives purchase reports posted as JSON from a recharge web page and turns them into order
 * objects for analytics logging. Payloads with a "_gtm" array are read into an OrderGtm with
 * OrderItemGtm items, and any other payload is read into an Order with OrderItem products. Parse
 * failures go to Crashlytics, and the order built so far is still handed to the fragment's
 * gtmUtils. The fragment supplies the context too, so it must be attached when purchase runs.
 */
package app.sip

import android.util.Log
import android.webkit.JavascriptInterface
import com.google.firebase.crashlytics.FirebaseCrashlytics
import androidx.fragment.app.FragmentActivity
import com.google.gson.Gson
import com.melnerio.model.Order
import com.melnerio.model.OrderGtm
import com.melnerio.model.OrderItem
import com.melnerio.model.OrderItemGtm
import org.json.JSONArray
import org.json.JSONObject

class RechargePurchaseBridge(private val webview: RechargeWebFragment, hostActivity: FragmentActivity) {

    /**
     * Page JavaScript can call this once the bridge is registered on the WebView. The argument
     * must be a JSON object string.
     */
    @JavascriptInterface
    fun purchase(json: String) {
        // This parse sits outside both try blocks, so text that is not a JSON object throws out of
        // purchase and nothing is logged.
        val jsonObject = JSONObject(json)
        Log.d("RechargeWebview", "purchase object received: $json")
        if (jsonObject.has("_gtm")){
            val gtmOrder = OrderGtm()
            try {
                val jsonArray = jsonObject.getJSONArray("_gtm")
                Log.d("RechargeWebview", "purchase _gtm is: $jsonArray")

                // This local helper passes only the index, so callers fetch each element with the
                // getter they need.
                fun JSONArray.forEach(action: (index: Int) -> Unit) {
                    for (i in 0 until this.length()) {
                        action(i)
                    }
                }
                // Each entry's "ecommerce" object writes into the same gtmOrder. Scalar fields are
                // overwritten, so the last entry wins, while items accumulate across entries.
                jsonArray.forEach {
                    val json = jsonArray.getJSONObject(it).optJSONObject("ecommerce")
                    if (json != null) {
                        with(gtmOrder) {
                            transactionId = json.optString("transaction_id")
                            // The opt getters never throw on absent keys: a missing number becomes
                            // NaN, a missing string becomes "", and a missing boolean becomes
                            // false.
                            value = json.optDouble("value")
                            currency = json.optString("currency")
                            tax = json.optDouble("tax")
                            coupon = json.optString("coupon")
                            newCustomer = json.optBoolean("new_customer")
                        }
                        val array = json.optJSONArray("items")
                        if (array != null) {
                            array.forEach { index ->
                                val item = array.getJSONObject(index)
                                gtmOrder.items!!.add(
                                    OrderItemGtm().apply {
                                        itemName = item.optString("item_name")
                                        itemId = item.optString("item_id")
                                        itemLabel = item.optString("item_label")
                                        quantity = item.optInt("quantity")
                                        discountRuleAmount = item.optInt("discount_rule_amount")
                                        discountRuleName = item.optString("discount_rule_name")
                                        discount = item.optInt("discount")
                                        this.coupon = item.optString("coupon")
                                        couponAmount = item.optInt("coupon_amount")
                                        this.price = item.optDouble("price")
                                    }
                                )
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(Exception("Purchase error. Can't parse json: $e"))
            }
            // This runs after the catch, so an order cut short by an exception is still logged
            // with whatever fields were filled.
            webview.gtmUtils.logOrderGtm(webview.requireContext(), gtmOrder)
            Log.d("RechargeWebview", "purchase: object is - " + Gson().toJson(gtmOrder))
        } else {
            val order = Order()
            try {
                // Unlike the _gtm branch, get and getDouble throw on a missing key. The first
                // absent field stops parsing, and later fields keep their Order() defaults.
                order.storeName = jsonObject.get("storeName").toString()
                order.orderId = jsonObject.get("orderID").toString()
                order.orderTotal = jsonObject.getDouble("orderTotal")
                order.currencyCode = jsonObject.get("currencyCode").toString()
                order.newCustomer = jsonObject.getBoolean("newCustomer")
                order.coupon = jsonObject.get("Coupon").toString()
                val jsonArray = jsonObject.getJSONArray("orderProducts")
                for (i in 0 until jsonArray.length()) {
                    val item = jsonArray.getJSONObject(i)
                    val orderItem = OrderItem()
                    orderItem.productName = item.get("productName").toString()
                    orderItem.productCode = item.get("productCode").toString()
                    orderItem.productDestination = item.get("productDestination").toString()
                    orderItem.productPrice = item.getDouble("productPrice")
                    // A product with a missing field ends the loop, so earlier products are kept
                    // and later ones are dropped.
                    order.products.add(orderItem)
                }
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(Exception("Purchase error. Can't parse json: $e"))
            }
            webview.gtmUtils.logOrder(webview.requireContext(), order)
            Log.d("RechargeWebview", "purchase: object is - " + Gson().toJson(order))
        }
    }
}
