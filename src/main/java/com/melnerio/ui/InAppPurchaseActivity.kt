/*
 * Shows a list of in-app voice products and reports purchase outcomes. onCreate starts loading the
 * products and the backend purchase status through InAppPurchaseViewModel, observes its LiveData
 * to fill CountryVoiceAdapter and remember the selected product, and registers this activity as
 * the static BillingClientWrapper listener. Billing callbacks such as onPurchaseUpdated and
 * onOrderCreated post into the view model's LiveData, and the observer set up in onCreate logs the
 * result or shows a toast. stopLoading, clearPurchase and showProducts let outside code close the
 * order dialog, drop the selection or redraw the list.
 */
package com.melnerio.ui

import app.ui.calls.CountryVoiceAdapter
import app.ui.calls.ProductSelectionListener
import app.analytics.GtmUtils
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.melnerio.databinding.ActivityInAppPurchaseBinding
import com.melnerio.model.IAPTrackingObj
import com.melnerio.model.PurchaseResult
import com.melnerio.model.ResultCreateGoogleOrder
import com.melnerio.model.VoiceProduct
import com.melnerio.retrofit.ApiCallsRef
import com.melnerio.ui.viewmodels.InAppPurchaseViewModel
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.AppLogger
import purchases.PurchaseManager
import app.billing.BillingClientWrapper
import app.billing.BillingListener
import app.billing.SessionHelper
import app.sip.ProcessOrderDialog
import di.AppComponent
import di.AppInjector

@AndroidEntryPoint
class InAppPurchaseActivity : AppCompatActivity(),
    ProductSelectionListener,
    BillingListener {

    /**
     * Scoped to this activity and kept across configuration changes, while the activity's own
     * fields are rebuilt.
     */
    val viewModel: InAppPurchaseViewModel by viewModels()

    @Inject
    lateinit var useful: SessionHelper


    @Inject
    lateinit var writeLog: AppLogger

    @Inject
    lateinit var gtmUtils: GtmUtils
    @Inject
    lateinit var apiCallsRef: ApiCallsRef
    @Inject
    lateinit var billingClientWrapper: BillingClientWrapper

    @Inject
    lateinit var purchaseManager: PurchaseManager
    lateinit var productsAdapter: CountryVoiceAdapter
    /**
     * Handed to the adapter when it is built; setProducts later assigns the adapter's items
     * instead of filling this list.
     */
    private val productList = ArrayList<ProductDetails>()
    private val iapTrackingObj = IAPTrackingObj()

    /**
     * Holds the product last published through onProductLiveData, or null after clearPurchase.
     */
    var billingBinding: ProductDetails? = null

    lateinit var binding: ActivityInAppPurchaseBinding
    /**
     * Registered in onCreate, before the activity is started, as the Activity Result API requires;
     * its callback is empty, so the billing info screen's result is not read here.
     */
    lateinit var mResultLauncher: ActivityResultLauncher<Intent>

    /** The order dialog of the latest purchase result, shown by InAppPurchaseHandler. */
    var processOrderDialog: ProcessOrderDialog? = null

    init {
        // The injected fields come from the application's component once the context is there.
        addOnContextAvailableListener {
            // Context-available listeners run inside super.onCreate, so these fields are set
            // before gtmUtils is used in onCreate.
            val component = AppInjector.get(this) as AppComponent
            useful = component.useful()
            writeLog = component.writeLog()
            gtmUtils = component.gtmUtils()
            apiCallsRef = component.apiCallsRefProvider.get()
            billingClientWrapper = component.billingClientWrapperProvider.get()
            // Unlike the other fields, this one is not taken from the component; each activity
            // instance builds its own PurchaseManager.
            purchaseManager = PurchaseManager()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityInAppPurchaseBinding.inflate(layoutInflater)
        setContentView(binding.root)
        gtmUtils.logEvent(this, "open_IAP")

        // load the in-app products in the background
        CoroutineScope(Dispatchers.IO).launch {
            viewModel.loadProducts()
        }
        mResultLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { }
        // attach the listener to the wrapper
        BillingClientWrapper.listener = this@InAppPurchaseActivity
        // Built before the observers below attach, because setProducts and showProducts
        // dereference this lateinit field.
        productsAdapter = CountryVoiceAdapter(this, productList, this)
        CoroutineScope(Dispatchers.Main).launch {
            purchaseManager.observePurchases(this@InAppPurchaseActivity)
        }

        // fetch access token (sessionToken)
        val sessionToken = SessionHelper.getSessionToken(this)
        // Without a session token the backend purchase status is never requested.
        if (sessionToken != null) {
            // fetch BE customer purchases (IAB products)
            viewModel.viewModelScope.launch {
                viewModel.loadPurchaseStatus(sessionToken, this@InAppPurchaseActivity)
            }
        }

        // populate products list
        val productsMediatorLiveData = viewModel.productsLiveData.switchMap { viewModel.mapProducts(it) }

        // switchMap re-runs mapProducts on each productsLiveData change and drops the previous
        // mapped source, so every emission here replaces the whole list.
        productsMediatorLiveData.observe(this) {
            setProducts(it)
        }

        // remember the selected product
        viewModel.onProductLiveData.observe(this) { product ->
            billingBinding = product
        }

        // Only Error gives the user feedback; Success and Loading only log, and Default does
        // nothing. onPurchaseUpdated is what posts these values.
        viewModel.purchaseResultLiveData.observe(this) { purchaseResult ->
            when (purchaseResult) {

                is PurchaseResult.Success -> {
                    writeLog.d("InAppPurchaseActivity", "onCreate: PURCHASE SUCCESS" )
                }

                is PurchaseResult.Loading -> {
                    writeLog.d("InAppPurchaseActivity", "onCreate: PURCHASE LOADING" )
                }

                is PurchaseResult.Error -> {
                    writeLog.d("InAppPurchaseActivity", "onCreate: PURCHASE FAILED" )
                    Toast.makeText(this, "Purchase Failed!", Toast.LENGTH_LONG).show()
                }

                is PurchaseResult.Default -> {
                }
            }
        }

        // This button only closes the screen; it does not start a purchase.
        binding.iabButton.setOnClickListener {
            finish()
        }
    }



    /**
     * Sets the layout manager and adapter again on every call, so the first emission also attaches
     * the list; notifyDataSetChanged redraws all rows.
     */
    private fun setProducts(itemList: List<VoiceProduct>) {
        productsAdapter.items = itemList
        productsAdapter.notifyDataSetChanged()
        binding.rvIABLIst.setHasFixedSize(true)
        binding.rvIABLIst.layoutManager = LinearLayoutManager(this)
        binding.rvIABLIst.adapter = productsAdapter
    }

    /**
     * Without stored billing info, opens BillingInfoActivity and records the product. With billing
     * info, it only logs the phone. In both cases the product ends up in onProductLiveData, whose
     * observer copies it into billingBinding.
     */
    override fun onProductClicked(product: ProductDetails?) {
        val billingInfo = SessionHelper.getBillingInfo(this)
        if (billingInfo == null){
            val intent = Intent(this, BillingInfoActivity::class.java)
            mResultLauncher.launch(intent)
            // store product
            viewModel.onProductLiveData.value = product
        }
        else {
            Log.d("InAppPurchaseActivity", "onProductClicked: BillingInfo number is ${billingInfo.phone}")
        }
        viewModel.onProductLiveData.value = product

    }

    /**
     * postValue can be called from any thread and delivers the value to observers on the main
     * thread.
     */
    override fun onOrderCreated(response: ResultCreateGoogleOrder) {
        viewModel.orderGoogleLiveData.postValue(response)
    }

    /**
     * Maps the purchase state onto PurchaseResult. PURCHASED becomes Success and PENDING becomes
     * Loading. Any other state becomes an Error carrying the state number: UNSPECIFIED_STATE, for
     * example, gives "Unspecified state - 0", which the observer in onCreate turns into a toast.
     */
    override fun onPurchaseUpdated(purchase: Purchase) {
        when(purchase.purchaseState){
            Purchase.PurchaseState.PURCHASED -> {
                Log.d("InAppPurchaseActivity", "onPurchaseSuccess: INTERFACE METHOD CALLED - PURCHASED " )
                Log.d("InAppPurchaseViewModel", "setPurchaseResultSuccess: ConsumePurchase SUCCESS ")
                viewModel.purchaseResultLiveData.postValue(PurchaseResult.Success(purchase))
            }

            Purchase.PurchaseState.PENDING -> {
                Log.d("InAppPurchaseActivity", "onPurchaseSuccess: INTERFACE METHOD CALLED - PENDING " )
                Log.d("InAppPurchaseViewModel", "setPurchaseResultLoading: ConsumePurchase PENDING ")
                viewModel.purchaseResultLiveData.postValue(PurchaseResult.Loading(purchase))
            }

            else -> {
                viewModel.purchaseResultLiveData.postValue(
                    PurchaseResult.Error("Unspecified state - ${purchase.purchaseState}")
                )

            }
        }
    }

    /**
     * Shows the toast directly instead of posting to purchaseResultLiveData, so the observer in
     * onCreate never sees this failure.
     */
    override fun onPurchaseFailed(billingResult: BillingResult) {
        Log.d("InAppPurchaseActivity", "onPurchaseFailure: BillingResult is $billingResult")
        Toast.makeText(this, "Google purchase failed!", Toast.LENGTH_SHORT).show()
    }

    override fun onResume() {
        super.onResume()
        gtmUtils.logScreenView(this, "in_app_purchase_activity", false)
    }

    /** Closes the order dialog once the server has answered. */
    fun stopLoading() {
        // The field is copied to a local, so the null check and the dismiss act on the same
        // instance. isAdded skips a dialog that is not attached, and dismissAllowingStateLoss
        // still works after onSaveInstanceState.
        val dialog = processOrderDialog
        if (dialog != null && dialog.isAdded) {
            dialog.dismissAllowingStateLoss()
        }
        // Cleared whether or not a dialog was dismissed.
        processOrderDialog = null
    }

    /** Forgets the selected product, which disables the purchase button. */
    fun clearPurchase() {
        // Set directly because the onProductLiveData observer only receives the null while the
        // activity is at least started.
        billingBinding = null
        viewModel.onProductLiveData.value = null
    }

    companion object {
        /** Shows the products, the selected one marked, in the product list. */
        fun showProducts(activity: InAppPurchaseActivity, products: List<*>) {
            // items takes a List<*>, so element types are not checked here. Only the change
            // notification is sent, so the list shows the result only if setProducts has already
            // attached this adapter; before onCreate, the lateinit adapter throws.
            activity.productsAdapter.items = products
            activity.productsAdapter.notifyDataSetChanged()
        }
    }

}
