package com.zk.evpanalyser

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class Splash : AppCompatActivity() {
    /** to run actions in coroutine scope */
    private val activityScope = CoroutineScope(Dispatchers.Main)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
    }

    override fun onResume() {
        super.onResume()
        //after 3 second from now switch to MainActivity
        activityScope.launch { delay(3000); startActivity(Intent(this@Splash, MainActivity::class.java)); finish() }
    }

    /**
     * Cancelling stops the delayed switch from opening MainActivity while the splash is no longer
     * in the foreground; onResume starts it again.
     */
    override fun onPause() {
        //cancel the pending switch when the activity is paused
        activityScope.coroutineContext.cancelChildren()
        super.onPause()
    }
}
