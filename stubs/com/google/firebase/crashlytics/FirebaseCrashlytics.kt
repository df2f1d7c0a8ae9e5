package com.google.firebase.crashlytics

import android.util.Log

/** Stand-in for Firebase Crashlytics (a crash reporting service, not rebuilt): writes to the log. */
class FirebaseCrashlytics private constructor() {
    fun log(message: String) {
        Log.w("Crashlytics", message)
    }

    companion object {
        private val instance = FirebaseCrashlytics()

        @JvmStatic
        fun getInstance() = instance
    }
}
