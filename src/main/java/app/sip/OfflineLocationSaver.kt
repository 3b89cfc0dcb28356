package app.sip

import com.melnerio.ui.OfflineCalling

/** Stores the current location in the offline calling preferences. */
class OfflineLocationSaver(val calling: OfflineCalling) {
    operator fun invoke() {
        val curIso = calling.countriesManager.getCurrentLocation(calling)
        // Mode 0 equals Context.MODE_PRIVATE, as the other handlers use for this file.
        calling.getSharedPreferences("offline_calling", 0).edit().putString("current_location", curIso).apply()
    }
}
