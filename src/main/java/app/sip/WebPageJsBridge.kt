/*
 * Exposes methods that the page's JavaScript can call, each acting on the WebPageView it was built
 * with. They start a Google Pay request, close or leave the screen, log screen views and orders
 * through gtmUtils, and store a session token. newOrderPlaced parses an order, hands the raw text
 * to purchase for analytics, then keeps the order id in the "settings" preferences. purchase
 * accepts two JSON shapes and builds either an OrderGtm or an Order. The WebView calls these
 * methods on its own background thread, not the main thread.
 */
package app.sip

import android.content.Context
import android.content.Intent
import android.util.Log
import android.webkit.JavascriptInterface
import com.google.android.gms.wallet.AutoResolveHelper
import com.google.android.gms.wallet.PaymentDataRequest
import com.google.firebase.crashlytics.FirebaseCrashlytics
import logging.AppLogger
import com.google.gson.Gson
import com.melnerio.model.Order
import com.melnerio.model.OrderGtm
import com.melnerio.model.OrderItem
import com.melnerio.model.OrderItemGtm
import com.melnerio.ui.InAppPurchaseActivity
import com.melnerio.ui.WebPageView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject

/**
 * JavaScript bridge exposed to the remote web view. All @JavascriptInterface methods live here;
 * they forward back into WebPageView's UI/navigation helpers.
 */
class WebPageJsBridge(
    val webPageView: WebPageView,
    val mContext: Context,
) {
    @JavascriptInterface
    fun appGooglePayButtonClicked(value: String?) {
        // A null value does nothing; otherwise the page supplies the whole payment request as
        // JSON.
        if (value != null) {
            // The Google Pay payment request: its result reaches WebPageView.onActivityResult under 1134.
            AutoResolveHelper.resolveTask(
                webPageView.paymentsClient
                    .loadPaymentData(PaymentDataRequest.fromJson(value)),
                webPageView,
                1134,
            )
        }
    }

    @JavascriptInterface
    fun appGooglePaySettings(params: String?) {
    }

    @JavascriptInterface
    fun appGooglePayStatus(): Boolean {
        return true
    }

    @JavascriptInterface
    fun closeWindow() {
        webPageView.finish()
    }

    @JavascriptInterface
    fun newOrderPlaced(orderAsJson: String?) {
        if (orderAsJson != null) {
            val jsonOrder: JSONObject
            try {
                jsonOrder = JSONObject(orderAsJson)
                Log.d("WebPageView", "newOrderPlaced: Order object is $orderAsJson")
                val orderId: String
                // The id comes from "orderID" when that key exists, otherwise from
                // "transaction_id". If neither exists, get throws a JSONException, the catch below
                // reports it, and no id is stored.
                if (jsonOrder.has("orderID")) {
                    orderId = jsonOrder["orderID"].toString()
                } else {
                    orderId = jsonOrder["transaction_id"].toString()
                }
                // The text already parsed above, and purchase catches its own inner errors, so the
                // id is still saved after it returns.
                purchase(orderAsJson)
                val sharedPreferences = webPageView.getSharedPreferences("settings", Context.MODE_PRIVATE)
                val editor = sharedPreferences.edit()
                // The id goes under "pending_order", and each new order replaces the one before.
                // apply writes the change in the background.
                editor.putString("pending_order", orderId)
                editor.apply()
                webPageView.writeLog
                AppLogger.log(mContext, WebPageView::class.java, "Order placed with id: $orderId")
            } catch (ex: Exception) {
                // Exceptions are sent to Crashlytics and never reach the page.
                FirebaseCrashlytics.getInstance().recordException(Exception("newOrderPlaced. Can't parse json: $ex"))
            }
        }
    }

    @JavascriptInterface
    fun openScreen(screenNameInCapitalLetters: String?) {
        // The flag is fixed at true, so every call asks gtmUtils to log the view.
        val loggingEnabled = true
        webPageView.gtmUtils.logScreenView(webPageView, screenNameInCapitalLetters, loggingEnabled)
    }

    /**
     * Parses a purchase sent by the page: a "_gtm" payload becomes an OrderGtm,
     * anything else an Order; the result is logged through gtmUtils.
     *
     * @param orderObject JSON text of the order
     */
    @Throws(JSONException::class)
    @JavascriptInterface
    fun purchase(orderObject: String?) {
        if (orderObject != null) {
            val jsonOrder = JSONObject(orderObject)
            Log.d("WebPageView", "purchase object received: $orderObject")
            val order: Order?
            if (jsonOrder.has("_gtm")) {
                val gtmOrder = OrderGtm()

                try {
                    val array = jsonOrder.getJSONArray("_gtm")
                    Log.d("WebPageView", "purchase _gtm is: $array")
                    // Each entry that has an ecommerce object overwrites the order's single
                    // fields, so with several such entries the last one wins. Items from all the
                    // entries are added to the same list.
                    for (i in 0 until array.length()) {
                        val gtmEntry = array.getJSONObject(i)
                        val ecommerce = gtmEntry.optJSONObject("ecommerce")

                        if (ecommerce != null) {
                            // The opt getters do not throw on missing keys: optString falls back
                            // to an empty string, optDouble to NaN, optInt to 0 and optBoolean to
                            // false.
                            gtmOrder.transactionId = ecommerce.optString("transaction_id")
                            gtmOrder.value = ecommerce.optDouble("value")
                            gtmOrder.currency = ecommerce.optString("currency")
                            gtmOrder.tax = ecommerce.optDouble("tax")
                            gtmOrder.coupon = ecommerce.optString("coupon")
                            gtmOrder.newLine = ecommerce.optString("new_line")
                            gtmOrder.newCustomer = ecommerce.optBoolean("new_customer")
                            val jsonArray = ecommerce.optJSONArray("items")
                            if (jsonArray != null) {
                                for (j in 0 until jsonArray.length()) {
                                    // If an item is not an object, this throws and jumps to the
                                    // catch. That ends both loops and keeps the items already
                                    // added.
                                    val jsonObject = jsonArray.getJSONObject(j)
                                    val orderItemGtm = OrderItemGtm()
                                    orderItemGtm.itemName = jsonObject.optString("item_name")
                                    orderItemGtm.itemId = jsonObject.optString("item_id")
                                    orderItemGtm.itemLabel = jsonObject.optString("item_label")
                                    orderItemGtm.quantity = jsonObject.optInt("quantity")
                                    orderItemGtm.discountRuleAmount =
                                        jsonObject.optInt(
                                            "discount_rule_amount"
                                        )
                                    orderItemGtm.discountRuleName = jsonObject.optString("discount_rule_name")
                                    orderItemGtm.discount = jsonObject.optInt("discount")
                                    orderItemGtm.coupon = jsonObject.optString("coupon")
                                    orderItemGtm.couponAmount = jsonObject.optInt("coupon_amount")
                                    orderItemGtm.price = jsonObject.optDouble("price")
                                    gtmOrder.items.add(orderItemGtm)
                                }
                            }
                        }
                    }
                } catch (ex: Exception) {
                    // After a failure, the partly filled gtmOrder is still logged below.
                    FirebaseCrashlytics.getInstance()
                        .recordException(java.lang.Exception("Purchase error. Can't parse json: ${ex}"))
                }

                webPageView.gtmUtils.logOrderGtm(webPageView, gtmOrder)
                val gson = Gson()
                Log.d("WebPageView", "purchase: object is - " + gson.toJson(gtmOrder))
            } else {
                // Fields here use get, getDouble, getBoolean and getJSONArray, which throw on
                // missing keys, so the first missing field stops the parse at that point.
                order = Order()
                try {
                    val storeName = jsonOrder["storeName"]
                    order.storeName = storeName.toString()
                    val orderId = jsonOrder["orderID"]
                    order.orderId = orderId.toString()

                    // getDouble also accepts a numeric string, so "12.5" becomes 12.5.
                    order.orderTotal = jsonOrder.getDouble("orderTotal")

                    val currencyCode = jsonOrder["currencyCode"]
                    order.currencyCode = currencyCode.toString()

                    order.newCustomer = jsonOrder.getBoolean("newCustomer")

                    val coupon = jsonOrder["Coupon"]
                    order.coupon = coupon.toString()

                    val jsonArray = jsonOrder.getJSONArray("orderProducts")

                    for (i in 0 until jsonArray.length()) {
                        val productJson = jsonArray.getJSONObject(i)
                        val orderItem = OrderItem()
                        // A JSON null value turns into the text "null" through toString.
                        orderItem.productName = productJson["productName"].toString()
                        orderItem.productCode = productJson["productCode"].toString()
                        orderItem.productDestination = productJson["productDestination"].toString()
                        orderItem.productPrice = productJson.getDouble("productPrice")
                        order.products.add(orderItem)
                    }
                } catch (ex: Exception) {
                    // As in the gtm branch, a partly filled Order is still logged after a failure.
                    FirebaseCrashlytics.getInstance()
                        .recordException(java.lang.Exception("Purchase error. Can't parse json: ${ex}"))
                }

                webPageView.gtmUtils.logOrder(webPageView, order)
                val gson = Gson()
                Log.d("WebPageView", "purchase: object is - " + gson.toJson(order))

            }
        }
    }

    @JavascriptInterface
    fun redirectToInAppPurchase() {
        // The purchase screen opens on top of this one, and the web page activity stays in place.
        val intent = Intent(webPageView, InAppPurchaseActivity::class.java)
        webPageView.startActivity(intent)
    }

    @JavascriptInterface
    fun setSessionToken(sessionToken: String?) {
        // A token is saved only when none is cached (null or empty). Once one is set, later calls
        // are ignored, even with a different token.
        val cachedToken = webPageView.baseClass.sessionToken
        if (cachedToken == null || cachedToken == "") {
            if (sessionToken != null) {
                // Saving runs on the IO dispatcher in a scope of its own, not tied to the screen's
                // lifecycle.
                CoroutineScope(Dispatchers.IO).launch {
                    SessionTokenSaver(webPageView, sessionToken).save()
                }
            }
        }
    }
}
