package com.obvaria.signage.power

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.obvaria.signage.SignageApp

/** Fired by the wake alarm at the next power boundary: wakes the power loop, which turns the screen on. */
class WakeReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        (context.applicationContext as SignageApp).appController.get().scheduler.updateChannel.trySend(Unit)
    }
}
