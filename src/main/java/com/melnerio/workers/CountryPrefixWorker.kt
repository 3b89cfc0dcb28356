package com.melnerio.workers

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import di.AppComponent
import di.AppInjector
import logging.AppLogger

/**
 * Refreshes the stored country codes through ApiCalls.getAllCountryCodes. OnErrorHandler's default kind
 * names it for the failures of that request. Nothing schedules it: SplashScreen loads the list itself
 * once the stored one has expired.
 */
class CountryPrefixWorker(context: Context, params: WorkerParameters) : Worker(context, params) {
    val logger = AppLogger()

    override fun doWork(): Result {
        (AppInjector.get(applicationContext) as AppComponent).apiCallsProvider.get().getAllCountryCodes(applicationContext)
        return Result.success()
    }
}
