/*
 * Saves an int under "total_notifications" in "more_menu" and reads it back with getValue's fourth
 * argument 1. A never-saved boolean key read with 3 returns its default, true.
 */
package prefs

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PreferencesUtilTest {

    @Test
    fun valuesAreReadInTheTypeTheyWereSavedIn() {
        val app = RuntimeEnvironment.getApplication()
        // OfflineCalling resets the count that MainActivity reads; Settings reads a missing flag.
        PreferencesUtil.saveValue(app, "more_menu", 3, "total_notifications")
        assertEquals(3, PreferencesUtil.getValue(app, "more_menu", "total_notifications", 1, null))
        assertEquals(true, PreferencesUtil.getValue(app, "settings", "dial_pad_sound", 3, true))
    }
}
