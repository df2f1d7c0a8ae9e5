/*
 * Robolectric tests that launch MainActivity, switch bottom-navigation tabs and read Robolectric's
 * record of shown dialogs and started activities. They cover the mailed log, the premium purchase
 * against a BillingClient whose owned products the test sets through a shared ownedSkus set, and
 * the number of actions that brings the full screen ad. They also cover the rating and promotion
 * dialogs on the third launch.
 */
package com.zk.evpanalyser

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.android.billingclient.api.BillingClient
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.vorlonsoft.android.rate.AppRate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Settings, the full screen ad and the rating and promotion dialogs, from MainActivity. */
@RunWith(RobolectricTestRunner::class)
class SettingsAdsRatingTest {
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * Each launch runs a new MainActivity through its whole start-up and then drains the looper,
     * so dialogs queued at start are already shown.
     */
    private fun launch() = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }
    private fun openTab(main: MainActivity, id: Int) {
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation_view).selectedItemId = id
        idle()
    }
    /**
     * Only dialogs whose class is exactly Dialog count as interstitials; subclasses such as
     * AlertDialog are left out.
     */
    private fun interstitialsShown() = ShadowDialog.getShownDialogs().count { it.javaClass == Dialog::class.java }

    /**
     * Alternates between files and recorder, starting with files, so every step is a real change
     * of destination after the settings tab.
     */
    private fun changeTabs(main: MainActivity, times: Int) =
        repeat(times) { openTab(main, if (it % 2 == 0) R.id.filesFragment else R.id.recorderFragment) }

    /**
     * ownedSkus outlives a single test, so it is emptied afterwards to keep a purchase from
     * carrying into the next test.
     */
    @After
    fun unpaid() = BillingClient.ownedSkus.clear()

    @Test
    fun sendLogsMailsWhatTheAppLogged() {
        val main = launch()
        openTab(main, R.id.settingsFragment)
        main.findViewById<View>(R.id.btn_send_logs).performClick()
        // The started activity is the chooser, and the mail intent travels inside it as
        // EXTRA_INTENT.
        val mail = shadowOf(main).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("message/rfc822", mail.type)
        // Opening the settings tab just before logged this line, so the mail must carry the
        // current run's log.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT)!!.contains("new destination is Settings"))
    }

    @Test
    fun buyingPremiumFromTheStandInLeavesTheAppUnpaidAndTheTenthActionShowsAnInterstitial() {
        val main = launch()
        openTab(main, R.id.settingsFragment)
        // With no owned product set, the purchase flow ends without premium.
        main.findViewById<View>(R.id.btn_buy_premium).performClick()
        idle()
        assertEquals(false, main.billingUtility.isPurchasedApp)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.btn_buy_premium).visibility)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.adView).visibility)
        // Seven changes plus the two earlier actions make nine, still one short of the
        // interstitial.
        changeTabs(main, 7)
        assertEquals(0, interstitialsShown())
        changeTabs(main, 1) // the 10th action, the start destination and the settings tab being two
        assertEquals(1, interstitialsShown())
    }

    @Test
    fun aPurchaseHidesThePremiumButtonTheBannerAndTheInterstitials() {
        val main = launch()
        openTab(main, R.id.settingsFragment)
        // Marking the premium product as owned before the click makes the purchase flow end paid.
        BillingClient.ownedSkus.add("com.zk.evpanalyser.premium")
        main.findViewById<View>(R.id.btn_buy_premium).performClick()
        idle()
        assertEquals(View.GONE, main.findViewById<View>(R.id.btn_buy_premium).visibility)
        assertEquals(View.GONE, main.findViewById<View>(R.id.adView).visibility)
        // Eight changes reach the tenth action, as in the unpaid test, yet a paid app must show no
        // interstitial.
        changeTabs(main, 8)
        assertEquals(0, interstitialsShown())
    }

    @Test
    fun theThirdLaunchShowsTheRateDialogThenThePromotionWhoseVisitOpensTheStore() {
        // AppRate keeps a static singleton; clearing it by reflection lets this test's first
        // launch set AppRate up afresh.
        AppRate::class.java.getDeclaredField("singleton").apply { isAccessible = true }.set(null, null)
        // The first two launches stay below the rating threshold and show no dialog.
        launch()
        launch()
        assertEquals(0, ShadowDialog.getShownDialogs().size)
        val main = launch()
        // The third launch shows the rating prompt first and the promotion second.
        val (rate, promotion) = ShadowDialog.getShownDialogs()
        assertEquals(main.getString(R.string.rate_dialog_title_custome), shadowOf(rate).title)
        (promotion as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // The promotion's positive button opens the app's store page through a view intent built
        // from the package name.
        val visit = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, visit.action)
        assertEquals("https://play.google.com/store/apps/details?id=com.zk.evpanalyser", visit.dataString)
    }
}
