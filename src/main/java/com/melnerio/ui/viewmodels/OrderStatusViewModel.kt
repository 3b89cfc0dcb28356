/*
 * Checks an order's status by calling orderStatusLoader with this view model, which also provides
 * the API client, session helper and logger.
 */
package com.melnerio.ui.viewmodels

import android.app.Application
import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.billing.SessionHelper
import app.viewmodel.tasks.orderStatusLoader
import com.melnerio.model.ResultGetOrderStatus
import com.melnerio.retrofit.ApiCallsRef
import logging.AppLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class OrderStatusViewModel (
    application: Application,
    val apiCallsRef: ApiCallsRef,
    val sessionHelper: SessionHelper,
    val writeLog: AppLogger,
) : ViewModel() {

    @JvmField val statusLiveData: MutableLiveData<ResultGetOrderStatus?> = MutableLiveData()

    fun checkOrderStatus(context: Context, orderId: String?) {
        // Starts on the main dispatcher in its own scope, so the check is not cancelled when the
        // view model is cleared.
        CoroutineScope(Dispatchers.Main).launch {
            orderStatusLoader(context, this@OrderStatusViewModel, orderId)
        }
    }
}
