/*
 * Turns app activity into Firebase Analytics events: a screen view becomes one event named after
 * the screen, and an order becomes one event per item followed by a final "purchase" event.
 * logGooglePurchase derives price and currency from a Play product id, fills an OrderGtm and hands
 * it to logOrderGtm. That method, like logOrder, can also fire a separate "FirstOrder" event
 * through logEvent. One Bundle is reused for every item event of an order, so each item overwrites
 * the keys of the item before it.
 */
package app.analytics

import android.content.Context
import android.os.Bundle
import android.util.Log
import androidx.activity.ComponentActivity
import com.google.firebase.analytics.FirebaseAnalytics
import com.melnerio.model.Order
import com.melnerio.model.OrderGtm
import com.melnerio.model.OrderItem
import com.melnerio.model.OrderItemGtm
import com.melnerio.model.ResultCreateGoogleOrder
import java.text.NumberFormat
import java.util.Locale
import java.util.regex.Pattern

/**
 * The app's analytics: screen views, events and orders go to Firebase Analytics. Screens hold it
 * as an injected field and others call it statically, so it is one object.
 */
object GtmUtils {
        /**
         * Logs one event whose name is also sent as its "screenName" parameter, and a null context
         * logs nothing. Example: "Main Menu" with isRawName false becomes "screen_Main_Menu",
         * while isRawName true gives "Main_Menu".
         */
        @JvmStatic
        fun logScreenView(context: Context?, screenName: String?, isRawName: Boolean) {
            if (context == null) {
                return
            }
            // A null or empty name falls back to "undefined_screen", so an event is still logged.
            val name = if (screenName == null || screenName.length == 0) "undefined_screen" else screenName
            val pattern = Pattern.compile(" ")
            var eventName = pattern.matcher(name).replaceAll("_")
            if (!isRawName) {
                eventName = "screen_" + eventName
            }
            val instance = FirebaseAnalytics.getInstance(context)
            val bundle = Bundle()
            bundle.putString("screenName", eventName)
            instance.logEvent(eventName, bundle)
        }

        /**
         * Reads the price and the currency from the end of productId and logs them as a one-item
         * order of quantity 1, but nothing is logged when order.orderId is null. An id that is not
         * 38 characters long and is shorter than 25 makes substring throw.
         */
        @JvmStatic
        fun logGooglePurchase(order: ResultCreateGoogleOrder, context: ComponentActivity, productId: String) {
            val sharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE)
            // The product id ends with the price followed by a three-letter currency code
            val priceAndCurrency = if (productId.length == 38) {
                // A 38-character id keeps its last four characters. Example: "5usd" gives price
                // "5" and currency "USD".
                productId.substring(34, productId.length)
            } else {
                // Any other length keeps everything from index 25. For a 30-character id this is
                // the last five characters, such as "10eur", which gives price "10" and currency
                // "EUR".
                productId.substring(25, productId.length)
            }
            val currency = priceAndCurrency.substring(priceAndCurrency.length - 3, priceAndCurrency.length)
                .uppercase(Locale.ROOT)
            val price = priceAndCurrency.substring(0, priceAndCurrency.length - 3)
            // A currency not named in the when below keeps the dollar sign.
            var symbol: String? = "\$"
            when (currency) {
                "AUD", "USD" -> symbol = "\$"
                "BRL" -> symbol = "R\$"
                "EUR" -> symbol = "\u20ac"
                "GBP" -> symbol = "\u00a3"
                "JPY" -> {
                    val yen = NumberFormat.getCurrencyInstance(Locale.JAPAN).currency
                    symbol = if (yen != null) yen.symbol else null
                }
            }
            // Example: price "10" with "EUR" gives "€10 Voice Credit".
            val itemName = symbol + price + " Voice Credit"
            if (order.orderId != null) {
                val gtm = OrderGtm()
                gtm.setTransactionId(order.orderId.toString())
                gtm.setValue(price.toDouble())
                gtm.setCurrency(currency)
                gtm.storeName = sharedPreferences.getString("store_id", "").toString()
                // A customer with no stored "has_pin" flag counts as new, and logOrderGtm then
                // adds the "FirstOrder" event.
                gtm.newCustomer = !context.getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("has_pin", false)
                Log.d("GtmUtils", "sendSimplePurchaseToAnalytics: New customer pin = " + gtm.newCustomer)
                val list = ArrayList<OrderItemGtm>()
                val item = OrderItemGtm()
                item.sku = productId
                item.setPrice(price.toDouble())
                item.setItemName(itemName)
                item.setQuantity(1)
                item.units = 1
                list.add(item)
                gtm.setItems(list)
                logOrderGtm(context, gtm)
            }
        }

        /**
         * Logs an Order the same way logOrderGtm logs an OrderGtm, with fewer item parameters.
         * order.products must be an ArrayList or the cast throws.
         */
        @JvmStatic
        fun logOrder(context: Context, order: Order) {
            val instance = FirebaseAnalytics.getInstance(context)
            val bundle = Bundle()
            bundle.putString("currency", order.currencyCode)
            bundle.putString("transaction_id", order.orderId)
            bundle.putString("coupon", order.coupon)
            bundle.putString("StoreName", order.storeName)
            val eventSuffix: String
            // A new customer also gets one bare "FirstOrder" event before the item events.
            if (order.newCustomer) {
                eventSuffix = "FirstOrder"
                logEvent(context, "FirstOrder")
            } else {
                eventSuffix = "Order"
            }
            // Example: an item named "Top Up" for a returning customer logs the event
            // "Top_Up_Order".
            for (item in order.products as ArrayList<OrderItem>) {
                bundle.putString("item_name", item.productName)
                bundle.putString("destination", item.productDestination)
                bundle.putDouble("value", item.productPrice)
                bundle.putString("sku", item.productCode)
                val name = item.productName
                val pattern = Pattern.compile(" ")
                val itemName = pattern.matcher(name).replaceAll("_")
                val eventName = itemName + "_" + eventSuffix
                instance.logEvent(eventName, bundle)
            }
            // Replaces the last item's price so that "purchase" carries the order total, while the
            // last item's other keys stay in the bundle.
            bundle.putDouble("value", order.orderTotal)
            instance.logEvent("purchase", bundle)
        }

        /**
         * context must not be null. The "value" key holds the order value at first, then each
         * item's price in turn, and it is restored before the final "purchase" event.
         */
        @JvmStatic
        fun logOrderGtm(context: Context?, gtm: OrderGtm) {
            val instance = FirebaseAnalytics.getInstance(context!!)
            val bundle = Bundle()
            bundle.putString("currency", gtm.getCurrency())
            bundle.putString("transaction_id", gtm.getTransactionId())
            bundle.putString("coupon", gtm.getCoupon())
            bundle.putString("StoreName", gtm.storeName)
            bundle.putDouble("value", gtm.getValue())
            bundle.putDouble("tax", gtm.getTax())
            bundle.putString("new_line", gtm.getNewLine())
            val eventSuffix: String
            if (gtm.newCustomer) {
                eventSuffix = "FirstOrder"
                logEvent(context, "FirstOrder")
            } else {
                eventSuffix = "Order"
            }
            // getItems() must be an ArrayList or the cast throws. An empty list logs only the
            // optional "FirstOrder" event and the "purchase" event.
            for (item in gtm.getItems() as ArrayList<OrderItemGtm>) {
                bundle.putString("item_name", item.getItemName())
                bundle.putString("item_id", item.getItemId())
                bundle.putString("item_label", item.getItemLabel())
                bundle.putString("destination", item.destination)
                bundle.putDouble("value", item.getPrice())
                bundle.putInt("quantity", item.getQuantity())
                bundle.putInt("discount_rule_amount", item.getDiscountRuleAmount())
                bundle.putString("discount_rule_name", item.getDiscountRuleName())
                bundle.putInt("coupon_amount", item.getCouponAmount())
                bundle.putString("coupon", item.getCoupon())
                bundle.putInt("discount", item.getDiscount())
                bundle.putString("sku", item.sku)
                val name = item.getItemName()
                val pattern = Pattern.compile(" ")
                val itemName = pattern.matcher(name).replaceAll("_")
                val eventName = itemName + "_" + eventSuffix
                instance.logEvent(eventName, bundle)
            }
            bundle.putDouble("value", gtm.getValue())
            Log.d("GtmUtils", "sendSimplePurchaseToAnalytics: Object is " + bundle)
            instance.logEvent("purchase", bundle)
        }

        /**
         * Logs an event with no parameters, and both context and name must not be null.
         */
        @JvmStatic
        fun logEvent(context: Context?, name: String?) {
            val instance = FirebaseAnalytics.getInstance(context!!)
            instance.logEvent(name!!, null)
        }

        /**
         * Works like logEvent but sends bundle as the parameters, and a null bundle sends none.
         */
        @JvmStatic
        fun logEventWithParams(name: String?, context: Context?, bundle: Bundle?) {
            val instance = FirebaseAnalytics.getInstance(context!!)
            instance.logEvent(name!!, bundle)
        }
}
