/*
 * Answers every call itself with no Play service behind it, unlike the library: setup always
 * succeeds and never reports a disconnect, every queried product comes back on sale, and
 * queryPurchases ignores its type and lists the entries of ownedSkus.
 */
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log

/*
 * Stand-in for Google Play Billing (a billing service, not rebuilt), with the members that the app
 * calls. It answers unpaid: a purchase flow ends cancelled and nothing is owned, unless a test's
 * own call puts a product in BillingClient.ownedSkus. Results come on the main thread, as the real
 * client's do.
 */

class BillingResult(val responseCode: Int, val debugMessage: String = "")

class SkuDetails(val sku: String)

class Purchase(val sku: String, val purchaseState: Int, val purchaseToken: String) {
    object PurchaseState {
        const val PURCHASED = 1
    }

    class PurchasesResult(val purchasesList: List<Purchase>)
}

interface BillingClientStateListener {
    fun onBillingSetupFinished(billingResult: BillingResult)
    fun onBillingServiceDisconnected()
}

fun interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?)
}

fun interface SkuDetailsResponseListener {
    fun onSkuDetailsResponse(billingResult: BillingResult, skuDetailsList: MutableList<SkuDetails>?)
}

fun interface AcknowledgePurchaseResponseListener {
    fun onAcknowledgePurchaseResponse(billingResult: BillingResult)
}

class SkuDetailsParams(val skus: List<String>, val type: String) {
    class Builder {
        private var skus = listOf<String>()
        private var type = ""
        fun setSkusList(skus: List<String>) = apply { this.skus = skus }
        fun setType(type: String) = apply { this.type = type }
        fun build() = SkuDetailsParams(skus, type)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class AcknowledgePurchaseParams(val purchaseToken: String) {
    class Builder {
        private var token = ""
        fun setPurchaseToken(token: String) = apply { this.token = token }
        fun build() = AcknowledgePurchaseParams(token)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class BillingFlowParams(val skuDetails: SkuDetails) {
    class Builder {
        private var skuDetails: SkuDetails? = null
        fun setSkuDetails(skuDetails: SkuDetails) = apply { this.skuDetails = skuDetails }
        fun build() = BillingFlowParams(skuDetails!!)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class BillingClient private constructor(private val listener: PurchasesUpdatedListener) {
    object BillingResponseCode {
        const val OK = 0
        const val USER_CANCELED = 1
        const val ITEM_ALREADY_OWNED = 7
    }

    object SkuType {
        const val INAPP = "inapp"
    }

    private val main = Handler(Looper.getMainLooper())
    var isReady = false
        private set

    fun startConnection(stateListener: BillingClientStateListener) {
        main.post {
            isReady = true
            stateListener.onBillingSetupFinished(BillingResult(BillingResponseCode.OK))
        }
    }

    /** Every product asked for is on sale. */
    fun querySkuDetailsAsync(params: SkuDetailsParams, listener: SkuDetailsResponseListener) {
        main.post {
            listener.onSkuDetailsResponse(BillingResult(BillingResponseCode.OK), params.skus.map(::SkuDetails).toMutableList())
        }
    }

    fun queryPurchases(skuType: String) =
        Purchase.PurchasesResult(ownedSkus.map { Purchase(it, Purchase.PurchaseState.PURCHASED, "token-$it") })

    fun acknowledgePurchase(params: AcknowledgePurchaseParams, listener: AcknowledgePurchaseResponseListener) {
        main.post { listener.onAcknowledgePurchaseResponse(BillingResult(BillingResponseCode.OK)) }
    }

    /** Nothing is sold: an owned product answers as already owned, any other as cancelled. */
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        // Unlike the library, no purchase screen opens and no purchase can succeed; the returned
        // code is also posted to the purchases listener, with a null list.
        val sku = params.skuDetails.sku
        val result = BillingResult(
            if (sku in ownedSkus) BillingResponseCode.ITEM_ALREADY_OWNED else BillingResponseCode.USER_CANCELED
        )
        Log.i("BillingClient", "purchase flow for $sku answered ${result.responseCode}")
        main.post { listener.onPurchasesUpdated(result, null) }
        return result
    }

    class Builder {
        private var listener: PurchasesUpdatedListener? = null
        fun enablePendingPurchases() = this
        fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }
        fun build() = BillingClient(listener!!)
    }

    companion object {
        /** The products the user owns: none, unless a test's own call adds one. */
        @JvmField
        val ownedSkus = mutableSetOf<String>()

        @JvmStatic
        fun newBuilder(context: Context) = Builder()
    }
}
