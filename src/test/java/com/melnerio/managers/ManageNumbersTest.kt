/*
 * Checks ManageNumbers, as the DI graph provides it, under an en-US locale. formatNumber turns a
 * 00 prefix into + and drops punctuation. normalizeNumber drops the + as well. getFinalNumber
 * returns an empty string for an invalid number. The display forms are international.
 */
package com.melnerio.managers

import com.melnerio.tools.BaseClass
import di.AppComponent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "en-rUS")
class ManageNumbersTest {

    // As the screens and SessionHelper.placeCall get it.
    private val numbers = ((RuntimeEnvironment.getApplication() as BaseClass).generatedComponent() as AppComponent)
        .manageNumbersProvider.get()

    @Test
    fun numbersAreDialledWithoutFormattingAndWithPlusForTheInternationalPrefix() {
        // 0049 becomes +49, and the spaces, brackets and dashes are dropped.
        assertEquals("+49301234567", numbers.formatNumber("0049 (30) 123-45 67"))
        // Only the digits remain, without the plus.
        assertEquals("15550100199", numbers.normalizeNumber("+1 (555) 010-0199"))
        // The static form the screens also use gives the same.
        assertEquals("+15550100199", ManageNumbers.formatNumber("+1 555 010 0199"))
    }

    @Test
    fun onlyAValidNumberHasAFinalNumber() {
        assertEquals("+442079460958", numbers.getFinalNumber("+44 20 7946 0958"))
        // 12 is not a valid number, so the result is an empty string rather than null.
        assertEquals("", numbers.getFinalNumber("12"))
    }

    @Test
    fun numbersOfTheDeviceRegionAreShownInTheInternationalForm() {
        // A US number without a country code is read in the device region and shown with +1.
        assertEquals("+1 650-253-0000", numbers.formatForDisplay("(650) 253-0000"))
        assertEquals("+44 20 7946 0958", numbers.formatAccessNumber("442079460958"))
    }
}
