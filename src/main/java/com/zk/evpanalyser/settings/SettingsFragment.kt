/*
 * Shows the settings screen, whose send-logs and buy-premium buttons hand off to Helper and the
 * host MainActivity, and hides the premium button once the activity's billing utility reports the
 * app as purchased.
 */
package com.zk.evpanalyser.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.google.android.material.button.MaterialButton
import com.zk.evpanalyser.MainActivity
import com.zk.evpanalyser.R
import com.zk.evpanalyser.utils.Helper

class SettingsFragment : Fragment(){

        override fun onCreateView(
                inflater: LayoutInflater,
                container: ViewGroup?,
                savedInstanceState: Bundle?
        ): View? {
            // Inflate the layout for this fragment
            return inflater.inflate(R.layout.fragment_settings, container, false)
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<MaterialButton>(R.id.btn_send_logs).setOnClickListener { Helper.sendEmail(requireContext()) }
       // The safe cast turns this button into a no-op when the fragment's host is not
       // MainActivity.
       requireView().findViewById<MaterialButton>(R.id.btn_buy_premium).setOnClickListener { (context as? MainActivity)?.startPurchaseFlow() }

        setPremiumButton()
    }

    /**
     * This only ever hides the button. isPurchasedApp is set asynchronously once billing setup
     * finishes, so a call made earlier leaves the button visible.
     */
    fun setPremiumButton() {
        (context as? MainActivity)?.billingUtility?.let {
            if(it.isPurchasedApp){
                requireView().findViewById<MaterialButton>(R.id.btn_buy_premium).visibility = View.GONE
            }
        }
    }

}
