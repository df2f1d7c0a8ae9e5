package com.zk.evpanalyser

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.findNavController
import androidx.navigation.ui.setupWithNavController
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.android.play.core.tasks.Task
import com.vorlonsoft.android.rate.AppRate
import com.zk.evpanalyser.databinding.ActivityMainBinding
import com.zk.evpanalyser.files.FileModel
import com.zk.evpanalyser.settings.SettingsFragment
import com.zk.evpanalyser.utils.BillingUtility
import com.zk.evpanalyser.utils.Helper
import com.zk.evpanalyser.utils.LogUtils

class MainActivity : AppCompatActivity() {
    /**
     * Resolved on first use, which happens after setContentView, so the nav host is in the layout
     * by then.
     */
    private val navController: NavController by lazy {
        findNavController(R.id.nav_host_fragment)
    }
    /**
     * -1 means no destination has been seen yet, so it never matches the analyser id.
     */
    private var mCurrentDestination = -1
    private var mActionCount = 0
    lateinit var billingUtility: BillingUtility
    private lateinit var mInterstitialAd: InterstitialAd
    var mSelectedFile: FileModel? = null
    private lateinit var mBinding: ActivityMainBinding
    private var reviewManager: ReviewManager? = null
    var isDirty = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //initilize google ads
        MobileAds.initialize(this)

        //initilize reviewManager
        reviewManager = ReviewManagerFactory.create(this)

        // Must run before loadAds and the bottom navigation setup, since both use mBinding.
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_main)

        //setup the bottom navigation
        mBinding.bottomNavigationView.setupWithNavController(navController)

        loadAds()

        //listing to bottom navigation changes to apply some logic
        navController.addOnDestinationChangedListener { _, destination, _ ->
            if (mCurrentDestination == R.id.analyserFragment) {
                if (isDirty)
                //show the review form when leaving the analyser
                    showRateApp()
            }
            mCurrentDestination = destination.id
            // Every destination change counts as an action, so tab switches also move toward the
            // next full screen ad.
            onDestinationChanged(destination)
        }

        //initialize billing util
        billingUtility = BillingUtility(this) {
            //get AdView instance by id
            val adView = findViewById<AdView>(R.id.adView)
            //hide the ad view
            adView.visibility = View.GONE

            //getting the current fragment of nav_host_fragment fragment
            supportFragmentManager.findFragmentById(R.id.nav_host_fragment)
                ?.childFragmentManager?.primaryNavigationFragment?.let {
                    // Only the settings screen reacts to a purchase; any other visible fragment is
                    // left as it is.
                    if (it is SettingsFragment)
                        it.setPremiumButton()
                }
        }

        //will open the rate dialog if meets its condition
        showRatingDialogInternal()
    }

    /** start purchase flow for premium */
    fun startPurchaseFlow() { billingUtility.purchaseItem() }

    /** load add for app */
    private fun loadAds() {
        //get AdRequest instance
        val  adRequest = AdRequest.Builder().build()

        //load ad request to bottom Ad view
        mBinding.adView.loadAd(adRequest)

        // create the instance
        mInterstitialAd = InterstitialAd(this)
        // set the ad unit ID
        mInterstitialAd.adUnitId = "ca-app-pub-0000000000000000/0000000000"
        //load ad request to interstitial ad
        mInterstitialAd.loadAd(AdRequest.Builder().build())
    }

    /** counts an action and may show a full screen ad */
    fun actionPerformed() {
        // No upper bound; the modulo check below only needs the count to step by one.
        mActionCount++
        //show full screen ad if mActionCount meets the condition
        showFullScreenAd()
    }

    private fun showDialogPromotion() {
        AlertDialog.Builder(this)
            .setMessage("If you like our EVP Hunter APP maybe you would be interested in our New VERSION Release with Integrated EMF Sensor Reader  -  Ghost Hunter APP  at our Store ")
            .setPositiveButton("Visit") { _, _ ->
                Helper.openLink(this)
            }.show()
    }

    private fun showRatingDialogInternal() {
        AppRate.with(this)
            .setInstallDays(0).setLaunchTimes(3).setRemindInterval(1).setRemindLaunchesNumber(1)
            .setTitle(R.string.rate_dialog_title_custome)
            .setMessage(R.string.rate_dialog_message_class)
            .monitor()
        // Show a dialog if criteria is satisfied, then the promotion
        if (AppRate.showRateDialogIfMeetsConditions(this)) {
            showDialogPromotion()
        }
    }

    /** shows the in-app review flow, called when leaving the
     * analyser while isDirty is set */
    private fun showRateApp() {
        Log.d("XD", "showRateApp: showing feedback form")
        try {
            // Bails out quietly, because the review flow is optional.
            if (reviewManager == null) return
            val request = reviewManager!!.requestReviewFlow()
            request
                ?.addOnCompleteListener {
                    if (reviewManager == null) return@addOnCompleteListener
                    //the result is only available for a successful request
                    if (!it.isSuccessful) return@addOnCompleteListener
                    // it.result is only read after the success check above.
                    val flow: Task<Void>? = reviewManager!!.launchReviewFlow(this, it.result)
                    flow?.addOnCompleteListener { _ -> }
                }
        } catch (ex: Exception) {
            // Failures are logged and swallowed so a review problem never interrupts navigation.
            ex.printStackTrace()
        }
    }

    //show full screen add if needed based on some logic
    private fun showFullScreenAd() {
        // Shows on counts 10, 20, 30 and so on. If the ad is not loaded at count 10, nothing shows
        // until count 20.
        if (mInterstitialAd.isLoaded && mActionCount % 10 == 0) {
            //if user didn't purchase the app full screen ad should show up
            if (!billingUtility.isPurchasedApp) mInterstitialAd.show()
        }
        // Reloads after a shown ad is consumed or a load failed, so the next tenth action has an
        // ad ready.
        if (!mInterstitialAd.isLoaded) mInterstitialAd.loadAd(AdRequest.Builder().build())
    }


    //applied when current destination changed to another
    private fun onDestinationChanged(destination: NavDestination) {
        actionPerformed()
        LogUtils.d("new destination is ${destination.label}")
    }

    /** Analyse the selected audio file passed as param
     * basically it will switch in the bottom navigation view to
     * the analyser fragment and work will be done there*/
    fun selectAudioForAnalysis(file: FileModel) {
        // Set before switching tabs so the analyser finds the file when it opens.
        mSelectedFile = file
        mBinding.bottomNavigationView.selectedItemId = R.id.analyserFragment
    }

    //switch to audio file form can be called from another frag.
    fun toFilesFragment() { mBinding.bottomNavigationView.selectedItemId = R.id.filesFragment }
}
