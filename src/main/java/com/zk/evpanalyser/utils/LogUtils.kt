package com.zk.evpanalyser.utils

import android.util.Log

object LogUtils {
    /** What the app logged in this run; the settings screen's "send logs" mails it. */
    val logs = StringBuilder()

    fun d(message: String) {
        Log.d("EVPAnalyser", message)
        logs.append(message).append('\n')
    }
}
