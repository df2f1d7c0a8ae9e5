/*
 * Wraps a Play Billing client for one in-app product and tracks whether it is owned. Constructing
 * it starts the connection. Once setup succeeds, it loads the product's details, checks the
 * client's purchases to set isPurchasedApp, and calls onPurchased if the product is owned.
 * purchaseItem opens the purchase flow from the loaded details, and onPurchasesUpdated then
 * acknowledges completed purchases and sets the same flag.
 */
package com.zk.evpanalyser.utils

import android.app.Activity

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams

/**
 * onPurchased can run from setup and again from onPurchasesUpdated, so it may fire more than once
 * per instance.
 */
class BillingUtility(val context: Activity,val onPurchased:()-> Unit) : PurchasesUpdatedListener {
    private var billingClient: BillingClient? = null
    private var mSkuDetails: SkuDetails? = null
    private val skuList = listOf(
            "com.zk.evpanalyser.premium"
    )
    /**
     * Stays false until billing setup finishes, so reads made right after construction see false
     * even for owners.
     */
    var isPurchasedApp = false
    init {
        setupBillingClient()
    }

    private fun setupBillingClient() {
        billingClient = BillingClient.newBuilder(context)
            .enablePendingPurchases()
            .setListener(this)
            .build()
        billingClient?.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    loadAllSKUs()
                    isPurchasedApp = isPurchased()
                    if(isPurchased())
                        onPurchased.invoke()
                }
            }

            override fun onBillingServiceDisconnected() {

            }
        })
    }

    /**
     * The last entry in the result list ends up in mSkuDetails, which with the one SKU here is
     * that product. An empty or failed result leaves it null, and purchaseItem then does nothing.
     */
    private fun loadAllSKUs() = if (billingClient?.isReady == true) {
        val params = SkuDetailsParams
            .newBuilder()
            .setSkusList(skuList)
            .setType(BillingClient.SkuType.INAPP)
            .build()
        billingClient?.querySkuDetailsAsync(params) { billingResult, skuDetailsList ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {

                if (skuDetailsList.isEmpty()) {
                    //do nothing
                } else {
                    for (skuDetails in skuDetailsList) {
                        this.mSkuDetails = skuDetails
                    }
                }
            }
        }
    } else {
        println("Billing Client not ready")
    }

    /**
     * Only the first SKU in the PURCHASED state counts, so a pending purchase returns false.
     */
    private fun isPurchased(): Boolean {
        val purchasesResult =
                billingClient?.queryPurchases(BillingClient.SkuType.INAPP)
        purchasesResult?.purchasesList?.forEach { purchase ->
            if(purchase.sku == skuList[0] && purchase.purchaseState == Purchase.PurchaseState.PURCHASED)
                return true
        }
      return false
    }

    /**
     * Play Billing refunds purchases that are never acknowledged, so each completed purchase
     * passes through here.
     */
    private fun acknowledgePurchase(purchaseToken: String) {
        val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
            .setPurchaseToken(purchaseToken)
            .build()
        billingClient?.acknowledgePurchase(
            acknowledgePurchaseParams
        ) { billingResult ->
            val responseCode = billingResult.responseCode
            val debugMessage = billingResult.debugMessage
        }
    }

    /**
     * launchBillingFlow only opens the flow. Its outcome arrives in onPurchasesUpdated.
     */
    fun purchaseItem() {
        if (mSkuDetails != null) {
            val billingFlowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(mSkuDetails!!)
                .build()
            billingClient?.launchBillingFlow(context, billingFlowParams)
        }
    }


    /**
     * Pending purchases are skipped, and each PURCHASED one is acknowledged. The flag and callback
     * fire at most once per update. ITEM_ALREADY_OWNED also counts as owned, while any other code,
     * such as a user cancel, changes nothing.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            var purchased = false
            for (purchase in purchases) {
                if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED)
                    continue
                val purchaseToken =
                    purchase.purchaseToken
                acknowledgePurchase(purchaseToken)
                purchased = true
            }
            if (purchased) {
                isPurchasedApp = true
                onPurchased.invoke()
            }
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            isPurchasedApp = true
            onPurchased.invoke()
        }
    }

}
