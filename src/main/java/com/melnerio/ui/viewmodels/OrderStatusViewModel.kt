package com.melnerio.ui.viewmodels

import android.app.Application
import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.billing.SessionHelper
import app.viewmodel.tasks.OrderStatusLoader
import com.melnerio.retrofit.ApiCallsRef
import logging.AppLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class OrderStatusViewModel (
    application: Application,
    val apiCalls: ApiCallsRef,
    val sessionHelper: SessionHelper,
    private val appLogger: AppLogger,
) : ViewModel() {

    private val statusLiveData: MutableLiveData<Any> = MutableLiveData()

    /**
     * Starts OrderStatusLoader on the main dispatcher and returns at once. orderId may be null and
     * is passed through unchanged.
     */
    fun checkOrderStatus(context: Context, orderId: String?) {
        CoroutineScope(Dispatchers.Main).launch {
            val task = OrderStatusLoader(context, this@OrderStatusViewModel, orderId)
            task.execute()
        }
    }
}
