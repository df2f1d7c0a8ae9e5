package com.google.android.gms.ads

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.widget.TextView

/*
 * Stand-ins for Google Mobile Ads (an ad service, not rebuilt): no network and no real ads. A
 * banner shows a plain "Ad" box; an interstitial, once loaded, shows a plain full screen "Ad"
 * dialog that a tap closes.
 */

object MobileAds {
    fun initialize(context: Context) {
        Log.i("MobileAds", "stand-in initialized for ${context.packageName}")
    }
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

class AdView(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {
    fun loadAd(request: AdRequest) {
        text = "Ad"
        gravity = Gravity.CENTER
        setTextColor(Color.BLACK)
        setBackgroundColor(Color.LTGRAY)
    }
}

class InterstitialAd(private val context: Context) {
    var adUnitId: String? = null
    var isLoaded = false
        private set

    fun loadAd(request: AdRequest) {
        isLoaded = true
    }

    fun show() {
        if (!isLoaded) return
        isLoaded = false
        val dialog = Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        dialog.setContentView(TextView(context).apply {
            text = "Ad"
            gravity = Gravity.CENTER
            setOnClickListener { dialog.dismiss() }
        })
        dialog.show()
    }
}
