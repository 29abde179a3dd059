package com.obvaria.signage.power

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.PowerManager
import com.obvaria.signage.SignageApp
import com.obvaria.signage.ui.MainActivity

/** Fired by the wake alarm at the next power boundary: wakes the screen, brings the player to front and wakes the power loop. */
class WakeReceiver : BroadcastReceiver() {
  override fun onReceive(context: Context, intent: Intent) {
    val pm = context.getSystemService(Context.POWER_SERVICE) as PowerManager
    pm.newWakeLock(
      PowerManager.FULL_WAKE_LOCK or PowerManager.ACQUIRE_CAUSES_WAKEUP or PowerManager.ON_AFTER_RELEASE,
      "signage:wake"
    ).acquire(10000L)
    context.startActivity(
      Intent(context, MainActivity::class.java)
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
    )
    (context.applicationContext as SignageApp).appController.get().scheduler.updateChannel.trySend(Unit)
  }
}
