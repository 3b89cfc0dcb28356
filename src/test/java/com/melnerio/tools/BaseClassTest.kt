/*
 * Checks that Robolectric creates the manifest's application as BaseClass and that starting it
 * stores that same instance in the static BaseClass.appContext.
 */
package com.melnerio.tools

import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BaseClassTest {

    @Test
    fun startingTheAppSetsTheAppContext() {
        val application = RuntimeEnvironment.getApplication()
        assertSame(BaseClass::class.java, application.javaClass)
        assertSame(application, BaseClass.appContext)
    }
}
