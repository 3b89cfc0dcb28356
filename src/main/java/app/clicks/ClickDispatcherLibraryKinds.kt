/*
 * Builds and checks purchase parameters for one product, then runs a series of capability checks
 * on the billing client before it requests a buy intent through a background call and starts the
 * proxy activity with the returned PendingIntent. Every failing check logs an event with its own
 * code and returns its result from the flow block, and all but the first also notify the client's
 * listener. completeUpdate either posts a two-stage task to the update connection's handler or,
 * with no connection, logs error -9 and builds a failed task. onClick switches on kind to act on
 * the target that kind names.
 */
package app.clicks

import appupdate.UpdateService
import appupdate.UpdateTask
import billing.BillingResults
import billing.BuyIntentCall
import billing.BuyIntentExtraParamsCall
import billing.FlowParams
import billing.FormatLogger
import billing.LogEvents
import billing.ProductInfo
import billing.ProductParams
import billing.UpdateParams
import builders.ParamsBuilder
import dialogs.ClosableDialog
import inputs.ClearableInput
import inputs.DropdownField
import inputs.PasswordToggleInput
import tasks.CompletionHandler
import util.TaskFactory
import com.android.billingclient.api.ProxyBillingActivity
import com.google.android.play.core.install.InstallException
import com.melnerio.ui.InAppPurchaseActivity
import com.melnerio.ui.MainActivity
import android.app.PendingIntent
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.TextUtils
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.view.View
import java.util.Arrays
import java.util.concurrent.CancellationException
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

/**
 * Library code that was merged into ClickDispatcher, kept out of the build: Play Billing's
 * ProductDetailsParams/BillingFlowParams builders and BillingClientImpl.launchBillingFlow (kind 10),
 * Play Core's AppUpdateManager.completeUpdate (kind 11), Material's date picker (kind 1) and its
 * clear-text, dropdown and password-toggle end icons (kinds 20-22), and a dialog's close button (else).
 */
internal class ClickDispatcherLibraryKinds(val kind: Int, val target: Any) {

    /**
     * The result is whatever the flow block yields: the failure result of the first check that
     * trips, or BillingResults.ok once the proxy activity is started. Parameter validation before
     * the block throws instead of returning a result, so a missing product or a missing
     * subscription offer token reaches the caller as an exception.
     */
    private fun launchBillingFlow(activity: InAppPurchaseActivity): Any {
            val builder = ParamsBuilder(1, false)
            val product = activity.singleProduct
            builder.product = product
            // The offer token is copied only when the one-time offer and its token are both
            // non-null. A product with no one-time offer leaves builder.offerToken unset, and the
            // subscription check below rejects that if the product has subscriptionOffers.
            if (product.oneTimeOffer() != null) {
                val offerToken = product.oneTimeOffer().offerToken
                if (offerToken != null) {
                    builder.offerToken = offerToken
                }
            }
            // The product is read back through the builder, and a null product throws
            // NullPointerException with the library message instead of returning a result.
            val selectedProduct = builder.product as ProductInfo?
                ?: throw NullPointerException("ProductDetails is required for constructing ProductDetailsParams.")
            // Only products with subscriptionOffers need an offer token. A product without
            // subscription offers passes here even when no token was set.
            if (selectedProduct.subscriptionOffers != null && builder.offerToken as String? == null) {
                throw NullPointerException("offerToken is required for constructing ProductDetailsParams for subscriptions.")
            }
            // The list always holds exactly one entry, so the empty check cannot trip and the
            // loops below see one element. The rules they enforce still apply to longer lists: no
            // null entries, every type matches the first unless it is play_pass_subs, and package
            // names match.
            val paramsList = ArrayList<ProductParams?>(listOf(ProductParams(builder)))
            val hasParams = !paramsList.isEmpty()
            if (!hasParams) {
                throw IllegalArgumentException("Details of the products must be provided.")
            }
            val firstParams = paramsList[0]
            // Index 0 is the reference, so the type comparison skips it. With one element this
            // loop only checks that entry for null.
            for (index in 0 until paramsList.size) {
                val params = paramsList[index]
                    ?: throw IllegalArgumentException("ProductDetailsParams cannot be null.")
                if (index != 0) {
                    val details = params.product
                    if (details.type != firstParams!!.product.type && details.type != "play_pass_subs") {
                        throw IllegalArgumentException("All products should have same ProductType.")
                    }
                }
            }
            // If either the first product or the compared product is play_pass_subs, that pair is
            // exempt from the package name rule. optString gives an empty string when packageName
            // is absent, so two products that both lack it still count as matching.
            val packageName = firstParams!!.product.json.optString("packageName")
            for (params in paramsList) {
                if (firstParams.product.type != "play_pass_subs" && params!!.product.type != "play_pass_subs"
                    && packageName != params.product.json.optString("packageName")
                ) {
                    throw IllegalArgumentException("All products must have the same package name.")
                }
            }
            // packageNameSet is true when the first product's JSON has a non-empty packageName.
            // The extra-params check later counts this flag, so on a client without extra-param
            // support such a product is rejected.
            val flowParams = FlowParams()
            flowParams.packageNameSet =
                hasParams && !paramsList[0]!!.product.json.optString("packageName").isEmpty()
            flowParams.accountId = null
            flowParams.profileId = null
            val oldPurchaseGiven = if (TextUtils.isEmpty(null) && TextUtils.isEmpty(null)) 0 else 1
            val externalTransactionGiven = !TextUtils.isEmpty(null)
            // An old purchase and an original external transaction id are mutually exclusive, and
            // giving both throws IllegalArgumentException.
            if (oldPurchaseGiven != 0 && externalTransactionGiven) {
                throw IllegalArgumentException("Please provide Old SKU purchase information(token/id) or original external transaction id, not both.")
            }
            // The update parameters have no old purchase token, proration mode 0 and no
            // transaction id, so none of them counts as an extra parameter below and none adds a
            // Bundle key.
            val updateParams = UpdateParams(0)
            updateParams.oldPurchaseToken = null
            updateParams.prorationMode = 0
            updateParams.originalTransactionId = null
            flowParams.updateParams = updateParams
            flowParams.skuDetailsList = ArrayList<Any?>()
            flowParams.offerPersonalized = false
            // productParamsList receives e_2.C applied to paramsList. The flow block reads it back
            // as a List and casts each element to ProductParams.
            flowParams.productParamsList = com.google.android.gms.internal.play_billing.e_2.C(paramsList)
            val billingClient = activity.billingClientWrapper.billingClient
            // The labelled run block lets each failure branch return its result as the method's
            // value. Because the checks run in order, the first condition that holds decides the
            // result even when several hold at once.
            val result = run flow@{
                // With no broadcast manager or no listener on it, the event is logged under code
                // 12 and the result is returned without notifying any listener.
                if (billingClient.broadcastManager == null || billingClient.broadcastManager.listener == null) {
                    val noListener = BillingResults.listenerMissing
                    billingClient.logResponse(LogEvents.create(12, 2, noListener))
                    return@flow noListener
                }
                // A client that is not ready logs code 2, notifies the listener with
                // serviceDisconnected and stops before any request is built.
                if (!billingClient.isReady()) {
                    val disconnected = BillingResults.serviceDisconnected
                    billingClient.logResponse(LogEvents.create(2, 2, disconnected))
                    billingClient.notifyListener(disconnected)
                    return@flow disconnected
                }
                // flowParams.skuDetailsList was set to an empty list above, so the iterator has no
                // first element and the ClassCastException branch is not reached. Any non-null
                // entry would throw.
                val skuDetailsList = ArrayList<Any?>()
                skuDetailsList.addAll(flowParams.skuDetailsList as ArrayList<*>)
                val productParamsList = flowParams.productParamsList as List<*>
                // Sku details entries are not supported by this build
                val skuIterator = skuDetailsList.iterator()
                if ((if (skuIterator.hasNext()) skuIterator.next() else null) != null) {
                    throw ClassCastException()
                }
                // The buy intent calls take only the first product's id and type. Any further
                // products reach the request only as additionalSkus in the extra Bundle.
                val paramsIterator = productParamsList.iterator()
                val firstProductParams =
                    (if (paramsIterator.hasNext()) paramsIterator.next() else null) as ProductParams?
                val firstProduct = firstProductParams!!.product
                val productId = firstProduct.productId
                val productType = firstProduct.type
                // A subs product needs subscription support. This check runs before the
                // extra-params check, so a subs product on a client lacking both support flags
                // ends with subscriptionsNotSupported and log code 9.
                if (productType == "subs" && !billingClient.supportsSubscriptions) {
                    com.google.android.gms.internal.play_billing.o_2.f(
                        "BillingClient",
                        "Current client doesn't support subscriptions."
                    )
                    val unsupported = BillingResults.subscriptionsNotSupported
                    billingClient.logResponse(LogEvents.create(9, 2, unsupported))
                    billingClient.notifyListener(unsupported)
                    return@flow unsupported
                }
                val setUpdateParams = flowParams.updateParams as UpdateParams
                // An account or profile id, an original transaction id, a non-zero proration mode,
                // the package name flag or a personalized offer each counts as an extra parameter.
                // With the values set above only packageNameSet can be true, so a product whose
                // JSON has a packageName, on a client without extra-param support, ends here with
                // code 18.
                if ((flowParams.accountId as String? != null || flowParams.profileId as String? != null
                            || setUpdateParams.originalTransactionId != null || setUpdateParams.prorationMode != 0
                            || flowParams.packageNameSet || flowParams.offerPersonalized) && !billingClient.supportsExtraParams
                ) {
                    com.google.android.gms.internal.play_billing.o_2.f(
                        "BillingClient",
                        "Current client doesn't support extra params for buy intent."
                    )
                    val unsupported = BillingResults.extraParamsNotSupported
                    billingClient.logResponse(LogEvents.create(18, 2, unsupported))
                    billingClient.notifyListener(unsupported)
                    return@flow unsupported
                }
                // skuDetailsList is empty in this flow, so the multi-item check passes whatever
                // supportsMultiItem holds.
                if (skuDetailsList.size > 1 && !billingClient.supportsMultiItem) {
                    com.google.android.gms.internal.play_billing.o_2.f(
                        "BillingClient",
                        "Current client doesn't support multi-item purchases."
                    )
                    val unsupported = BillingResults.multiItemNotSupported
                    billingClient.logResponse(LogEvents.create(19, 2, unsupported))
                    billingClient.notifyListener(unsupported)
                    return@flow unsupported
                }
                // productParamsList always has one entry here, so a client without product details
                // support ends with productDetailsNotSupported and code 20.
                if (!productParamsList.isEmpty() && !billingClient.supportsProductDetails) {
                    com.google.android.gms.internal.play_billing.o_2.f(
                        "BillingClient",
                        "Current client doesn't support purchases with ProductDetails."
                    )
                    val unsupported = BillingResults.productDetailsNotSupported
                    billingClient.logResponse(LogEvents.create(20, 2, unsupported))
                    billingClient.notifyListener(unsupported)
                    return@flow unsupported
                }
                val future: Future<*>?
                val fallbackCode: Int
                // With extra-param support the request carries a Bundle and an API version chosen
                // below. Without it the plain BuyIntentCall is sent with the fixed argument 3.
                // fallbackCode records which path ran, for the log event used when no response
                // bundle comes back.
                if (billingClient.supportsExtraParams) {
                    val pendingEnabled = billingClient.pendingPurchasesEnabled
                    val alternativeEnabled = billingClient.alternativeBillingEnabled
                    val libraryVersion = billingClient.libraryVersion
                    // Keys are added only for values that are set, such as a non-zero proration
                    // mode, non-empty ids or true flags, so unset options are absent from the
                    // Bundle instead of stored as empty or zero values.
                    val extraParams = Bundle()
                    extraParams.putString("playBillingLibraryVersion", libraryVersion)
                    val prorationMode = (flowParams.updateParams as UpdateParams).prorationMode
                    if (prorationMode != 0) {
                        extraParams.putInt("prorationMode", prorationMode)
                    }
                    if (!TextUtils.isEmpty(flowParams.accountId as String?)) {
                        extraParams.putString("accountId", flowParams.accountId as String?)
                    }
                    if (!TextUtils.isEmpty(flowParams.profileId as String?)) {
                        extraParams.putString("obfuscatedProfileId", flowParams.profileId as String?)
                    }
                    if (flowParams.offerPersonalized) {
                        extraParams.putBoolean("isOfferPersonalizedByDeveloper", true)
                    }
                    if (!TextUtils.isEmpty(null)) {
                        val skusToReplace = Arrays.asList<String?>(null)
                        extraParams.putStringArrayList("skusToReplace", ArrayList(skusToReplace))
                    }
                    if (!TextUtils.isEmpty((flowParams.updateParams as UpdateParams).oldPurchaseToken)) {
                        extraParams.putString(
                            "oldSkuPurchaseToken",
                            (flowParams.updateParams as UpdateParams).oldPurchaseToken
                        )
                    }
                    if (!TextUtils.isEmpty(null)) {
                        extraParams.putString("oldSkuPurchaseId", null)
                    }
                    if (!TextUtils.isEmpty((flowParams.updateParams as UpdateParams).originalTransactionId)) {
                        extraParams.putString(
                            "originalExternalTransactionId",
                            (flowParams.updateParams as UpdateParams).originalTransactionId
                        )
                    }
                    if (!TextUtils.isEmpty(null)) {
                        extraParams.putString("paymentsPurchaseParams", null)
                    }
                    // The pending purchase and alternative billing flags are copied from the
                    // client, and each is added only when it is true.
                    if (pendingEnabled) {
                        extraParams.putBoolean("enablePendingPurchases", true)
                    }
                    if (alternativeEnabled) {
                        extraParams.putBoolean("enableAlternativeBilling", true)
                    }
                    // Every branch below sets withPackage to true. It falls back to false only
                    // when the first product has no packageName, and that rules out API version
                    // 15.
                    var withPackage: Boolean
                    // On the sku details path any entry throws before a token is collected, as in
                    // the earlier check. With the empty list set above, control always takes the
                    // product params branch.
                    if (!skuDetailsList.isEmpty()) {
                        val skuTokens = ArrayList<String>()
                        ArrayList<String>()
                        ArrayList<String>()
                        ArrayList<String>()
                        ArrayList<String>()
                        val skuIterator2 = skuDetailsList.iterator()
                        if (skuIterator2.hasNext()) {
                            if (skuIterator2.next() != null) {
                                throw ClassCastException()
                            }
                            throw NullPointerException()
                        }
                        if (!skuTokens.isEmpty()) {
                            extraParams.putStringArrayList("skuDetailsTokens", skuTokens)
                        }
                        if (skuDetailsList.size > 1) {
                            val additionalSkus = ArrayList<String>(skuDetailsList.size - 1)
                            val additionalSkuTypes = ArrayList<String>(skuDetailsList.size - 1)
                            if (1 < skuDetailsList.size) {
                                if (skuDetailsList[1] != null) {
                                    throw ClassCastException()
                                }
                                throw NullPointerException()
                            }
                            extraParams.putStringArrayList("additionalSkus", additionalSkus)
                            extraParams.putStringArrayList("additionalSkuTypes", additionalSkuTypes)
                            withPackage = true
                        } else {
                            withPackage = true
                        }
                    } else {
                        // The capacities are size minus 1 because the additional lists skip index
                        // 0. For products A and B, offerTokens gets both tokens, while
                        // additionalSkus and additionalSkuTypes get only B's id and type.
                        // detailsTokens and docIds skip empty values.
                        val additionalSkus = ArrayList<String>(productParamsList.size - 1)
                        val additionalSkuTypes = ArrayList<String>(productParamsList.size - 1)
                        val detailsTokens = ArrayList<String>()
                        val offerTokens = ArrayList<String>()
                        val docIds = ArrayList<String>()
                        for (index in 0 until productParamsList.size) {
                            val params = productParamsList[index] as ProductParams
                            val details = params.product
                            if (!details.detailsToken.isEmpty()) {
                                detailsTokens.add(details.detailsToken)
                            }
                            // One offer token is added per product with no emptiness check, so
                            // SKU_OFFER_ID_TOKEN_LIST stays aligned by index with the product
                            // list.
                            offerTokens.add(params.offerToken)
                            if (!TextUtils.isEmpty(details.serializedDocId)) {
                                docIds.add(details.serializedDocId)
                            }
                            if (index > 0) {
                                additionalSkus.add((productParamsList[index] as ProductParams).product.productId)
                                additionalSkuTypes.add((productParamsList[index] as ProductParams).product.type)
                            }
                        }
                        withPackage = true
                        // This key is always written on this path, so the offer token support
                        // check below applies to every product-params request.
                        extraParams.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerTokens)
                        if (!detailsTokens.isEmpty()) {
                            extraParams.putStringArrayList("skuDetailsTokens", detailsTokens)
                        }
                        if (!docIds.isEmpty()) {
                            extraParams.putStringArrayList("SKU_SERIALIZED_DOCID_LIST", docIds)
                        }
                        if (!additionalSkus.isEmpty()) {
                            extraParams.putStringArrayList("additionalSkus", additionalSkus)
                            extraParams.putStringArrayList("additionalSkuTypes", additionalSkuTypes)
                        }
                    }
                    // A client without offer id token support ends here with code 21. Because the
                    // product params branch always adds the key, that branch always meets this
                    // check.
                    if (extraParams.containsKey("SKU_OFFER_ID_TOKEN_LIST") && !billingClient.supportsOfferIdTokens) {
                        val unsupported = BillingResults.offerTokensNotSupported
                        billingClient.logResponse(LogEvents.create(21, 2, unsupported))
                        billingClient.notifyListener(unsupported)
                        return@flow unsupported
                    }
                    // The first product's package name goes into skuPackageName. When it is empty,
                    // withPackage becomes false.
                    if (!TextUtils.isEmpty(firstProductParams.product.json.optString("packageName"))) {
                        extraParams.putString(
                            "skuPackageName",
                            firstProductParams.product.json.optString("packageName")
                        )
                    } else {
                        withPackage = false
                    }
                    if (!TextUtils.isEmpty(null)) {
                        extraParams.putString("accountName", null)
                    }
                    // If the launching activity's intent carries PROXY_PACKAGE, the package name
                    // and its installed versionName are forwarded. An uninstalled package records
                    // "package not found" instead of failing the flow. A null intent is reported
                    // through o_2.f, and the flow continues without proxy keys.
                    val intent = activity.intent
                    if (intent == null) {
                        com.google.android.gms.internal.play_billing.o_2.f("BillingClient", "Activity's intent is null.")
                    } else if (!TextUtils.isEmpty(intent.getStringExtra("PROXY_PACKAGE"))) {
                        val proxyPackage = intent.getStringExtra("PROXY_PACKAGE")
                        extraParams.putString("proxyPackage", proxyPackage)
                        try {
                            extraParams.putString(
                                "proxyPackageVersion",
                                billingClient.context.packageManager.getPackageInfo(proxyPackage!!, 0).versionName
                            )
                        } catch (e: PackageManager.NameNotFoundException) {
                            extraParams.putString("proxyPackageVersion", "package not found")
                        }
                    }
                    // The first matching case wins: 17 for product details support with products,
                    // 15 for sku package support with a package name, 9 when pending purchases are
                    // enabled, and 6 otherwise. The product details check above has already
                    // returned when support is missing, and the list always has one product, so
                    // this flow always picks 17.
                    val apiVersion = if (billingClient.supportsProductDetails && !productParamsList.isEmpty()) {
                        17
                    } else if (billingClient.supportsSkuPackage && withPackage) {
                        15
                    } else if (billingClient.pendingPurchasesEnabled) {
                        9
                    } else {
                        6
                    }
                    // The call is handed to executeAsync with a 5000 ms timeout and the client's
                    // handler. A null future is treated below as a disconnected service under code
                    // 25.
                    future = billingClient.executeAsync(
                        BuyIntentExtraParamsCall(billingClient, apiVersion, productId, productType, flowParams, extraParams),
                        5000L,
                        null,
                        billingClient.handler
                    )
                    // The two paths use different codes, 78 and 80, so the log can show which
                    // request path returned no bundle.
                    fallbackCode = 78
                } else {
                    future = billingClient.executeAsync(
                        BuyIntentCall(billingClient, productId, productType, 3),
                        5000L,
                        null,
                        billingClient.handler
                    )
                    fallbackCode = 80
                }
                try {
                    if (future == null) {
                        val disconnected = BillingResults.serviceDisconnected
                        billingClient.logResponse(LogEvents.create(25, 2, disconnected))
                        billingClient.notifyListener(disconnected)
                        return@flow disconnected
                    }
                    // get blocks the calling thread for up to 5000 ms. A timeout or a cancellation
                    // goes to the catch as serviceTimeout, and any other exception as
                    // serviceDisconnected.
                    val response = future.get(5000L, TimeUnit.MILLISECONDS) as Bundle?
                    val responseCode = com.google.android.gms.internal.play_billing.o_2.a(response, "BillingClient")
                    val debugMessage = com.google.android.gms.internal.play_billing.o_2.d(response, "BillingClient")
                    // A non-zero code becomes the result along with its debug message. The log
                    // event is 23 when a bundle came back and fallbackCode (78 or 80) when it did
                    // not.
                    if (responseCode != 0) {
                        com.google.android.gms.internal.play_billing.o_2.f(
                            "BillingClient",
                            "Unable to buy item, Error response code: $responseCode"
                        )
                        val failure = BillingResults.of(responseCode, debugMessage)
                        billingClient.logResponse(
                            LogEvents.create(if (response != null) 23 else fallbackCode, 2, failure)
                        )
                        billingClient.notifyListener(failure)
                        return@flow failure
                    }
                    // On success the PendingIntent stored under BUY_INTENT is passed to
                    // ProxyBillingActivity, which the purchase activity starts. A zero code with a
                    // null bundle makes response!! throw, and the catch turns that into
                    // serviceDisconnected.
                    val proxyIntent = Intent(activity, ProxyBillingActivity::class.java)
                    proxyIntent.putExtra("BUY_INTENT", response!!.getParcelable<PendingIntent>("BUY_INTENT"))
                    activity.startActivity(proxyIntent)
                } catch (e: Exception) {
                    // TimeoutException comes from the bounded get, and CancellationException comes
                    // from a cancelled future. Both give serviceTimeout with code 4, and every
                    // other exception gives serviceDisconnected with code 5.
                    if (e is TimeoutException || e is CancellationException) {
                        com.google.android.gms.internal.play_billing.o_2.g(
                            "BillingClient",
                            "Time out while launching billing flow. Try to reconnect",
                            e
                        )
                        val timeout = BillingResults.serviceTimeout
                        billingClient.logResponse(LogEvents.create(4, 2, timeout))
                        billingClient.notifyListener(timeout)
                        return@flow timeout
                    }
                    com.google.android.gms.internal.play_billing.o_2.g(
                        "BillingClient",
                        "Exception while launching billing flow. Try to reconnect",
                        e
                    )
                    val disconnected = BillingResults.serviceDisconnected
                    billingClient.logResponse(LogEvents.create(5, 2, disconnected))
                    billingClient.notifyListener(disconnected)
                    return@flow disconnected
                }
                BillingResults.ok
            }
        return result
    }

    /**
     * Nothing is returned on either path, so the caller gets no task to observe.
     */
    private fun completeUpdate(appUpdateManager: com.google.android.play.core.appupdate.AppUpdateManager) {
                val packageName = appUpdateManager.context.packageName
                val updateService = appUpdateManager.service
                val connection = updateService.connection
                if (connection == null) {
                    val args = arrayOf<Any>(-9)
                    val logger = UpdateService.logger
                    // Level 6 is Log.ERROR, so the message is formatted only when error logging is
                    // enabled for the PlayCore tag.
                    if (Log.isLoggable("PlayCore", 6)) {
                        Log.e("PlayCore", FormatLogger.format(logger.tag, "onError(%d)", args))
                    }
                    // The -9 code passed to the log arguments is the same one wrapped in the
                    // InstallException.
                    TaskFactory.forException(InstallException(-9))
                } else {
                    UpdateService.logger.info("completeUpdate(%s)", packageName)
                    // One CompletionHandler is passed twice to each task. updateTask, built with
                    // 1, is passed into connectionTask, built with 2, and only connectionTask is
                    // posted to the connection's handler.
                    val taskWrapper = CompletionHandler()
                    val updateTask = UpdateTask(updateService, taskWrapper, taskWrapper, packageName, 1)
                    val connectionTask = UpdateTask(connection, taskWrapper, taskWrapper, updateTask, 2)
                    connection.handler().post(connectionTask)
                }
    }

    /**
     * Each branch returns right after its work. Any kind other than 1, 20, 21 or 22 casts target
     * to ClosableDialog, so a target of another type throws ClassCastException.
     */
    fun onClick(view: View) {
        when (kind) {
            1 -> {
                val constraintsBuilderOneDialog =
                    target as com.google.android.material.datepicker.m_2
                constraintsBuilderOneDialog.e0()
                return
            }

            20 -> {
                // Nothing happens when the input has no EditText. A null text skips the clearing,
                // but the icon state is still refreshed.
                val input = target as ClearableInput
                val editText = input.editText
                if (editText != null) {
                    val text = editText.text
                    if (text != null) {
                        text.clear()
                    }
                    input.refreshIconState()
                }
                return
            }

            21 -> {
                val input = target as DropdownField
                input.toggleDropdown()
                return
            }

            22 -> {
                // The cursor end is read before the transformation method changes and is restored
                // afterwards. TextView returns -1 when there is no selection, and that value is
                // not restored.
                val input = target as PasswordToggleInput
                if (input.editText != null) {
                    val selectionEnd = input.editText.selectionEnd
                    // A PasswordTransformationMethod means the text is masked, so removing it
                    // shows plain text. Any other method, including none, is replaced by the
                    // password mask, so repeated clicks alternate between the two states.
                    if (input.editText != null && input.editText.transformationMethod is PasswordTransformationMethod) {
                        input.editText.transformationMethod = null
                    } else {
                        input.editText.transformationMethod = PasswordTransformationMethod.getInstance()
                    }
                    if (selectionEnd >= 0) {
                        input.editText.setSelection(selectionEnd)
                    }
                    input.refreshIconState()
                }
                return
            }

            else -> {
                // Every other kind closes a dialog, and this branch cancels it instead of
                // dismissing it.
                val dialog = target as ClosableDialog
                dialog.cancel()
                return
            }
        }
    }
}
