/*
 * Asks the server whether app indexing is enabled for the application id in payload, and stores
 * the answer in IndexingManager. It posts the device session id and an "extinfo" JSON array made
 * of the model, a published value, "0", a "1"/"0" flag and the locale. Depending on the answer it
 * then schedules indexing or clears the device session.
 */
package app.background

import android.os.Build
import android.os.Bundle

import g2.o_2
import g2.v_2
import g2.z_2

import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean

import org.json.JSONArray
import org.json.JSONObject

/** Library mode 0 moved out of IndexingDtmfTask; kept out of the build. */
internal class IndexingDtmfTaskLibraryKinds (val payload: String?, val mode: Int) : Runnable {
    override fun run () {
        when (mode) {
            0 -> {
                val contextApplicationId = payload
                // Does nothing when E2.a_2.b returns true for IndexingManager.
                if (E2.a_2.b(IndexingManager::class.java)) return
                try {
                    val param = Bundle()
                    val publishParams = z2.h_2.b(o_2.a())
                    val deviceInfo = JSONArray()
                    deviceInfo.put(Build.MODEL ?: "")
                    // A missing value becomes an empty string, so each entry stays at its fixed
                    // position in the array.
                    if (publishParams?.a() != null) {
                        deviceInfo.put(publishParams.a())
                    } else {
                        deviceInfo.put("")
                    }
                    deviceInfo.put("0")
                    deviceInfo.put(if (t2.d_2.j()) "1" else "0")
                    @Suppress("DEPRECATION")
                    val locale: Locale =
                        try {
                            // A failure here or a null locale falls back to Locale.getDefault().
                            o_2.a().resources.configuration.locale
                        } catch (e: java.lang.Exception) {
                            null
                        }
                        ?: Locale.getDefault()
                    // Example: language "en" with country "US" gives "en_US".
                    deviceInfo.put(locale.language + "_" + locale.country)
                    val extinfoParam = deviceInfo.toString()
                    param.putString("device_session_id", IndexingManager.deviceSessionId())
                    param.putString("extinfo", extinfoParam)
                    // Posts to "<payload>/app_indexing_session", formatted with Locale.US.
                    val response: JSONObject? =
                        v_2(
                            null,
                            java.lang.String.format(
                                Locale.US,
                                "%s/app_indexing_session",
                                *arrayOf<Any?>(contextApplicationId),
                            ),
                            param,
                            z_2.POST,
                            null,
                        )
                            .c()
                            .b
                    val appIndexingEnabled: AtomicBoolean = IndexingManager.appIndexingEnabled
                    // A missing response or a missing key counts as disabled.
                    appIndexingEnabled.set(response?.optBoolean("is_app_indexing_enabled", false) ?: false)
                    if (!appIndexingEnabled.get()) {
                        IndexingManager.deviceSession = null
                    } else {
                        val indexer = IndexingManager.indexer
                        indexer?.scheduleIndexing()
                    }
                    // Cleared only when nothing is thrown; a Throwable goes to E2.a_2.a instead.
                    IndexingManager.isCheckingSession = false
                } catch (t: Throwable) {
                    E2.a_2.a(t, IndexingManager::class.java)
                    return
                }
            }
        }
    }
}
