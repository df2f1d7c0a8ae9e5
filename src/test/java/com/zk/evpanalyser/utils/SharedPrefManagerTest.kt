/*
 * Writes one value of each type under its own key through the SharedPrefManager singleton, reads
 * them back, then checks that clearPreferences leaves every getter on its default: false, null, -1
 * and 0L.
 */
package com.zk.evpanalyser.utils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Typed preferences by key. */
@RunWith(RobolectricTestRunner::class)
class SharedPrefManagerTest {
    @Test
    fun storesEachTypeByKeyGivesDefaultsForMissingKeysAndClears() {
        val prefs = SharedPrefManager.getInstance(RuntimeEnvironment.getApplication())
        prefs.setBooleanForKey(true, "b")
        // An empty string is stored and read back as empty, distinct from the null that a missing
        // key gives.
        prefs.setStringForKey("", "s")
        prefs.setIntegerForKey(7, "i")
        prefs.setLongForKey(8L, "l")
        assertEquals(listOf(true, "", 7, 8L), listOf(prefs.getBooleanByKey("b"), prefs.getStringByKey("s"), prefs.getIntegerByKey("i"), prefs.getLongByKey("l")))

        prefs.clearPreferences()
        assertEquals(listOf(false, null, -1, 0L), listOf(prefs.getBooleanByKey("b"), prefs.getStringByKey("s"), prefs.getIntegerByKey("i"), prefs.getLongByKey("l")))
    }
}
