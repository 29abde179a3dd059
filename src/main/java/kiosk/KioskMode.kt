package kiosk

import android.app.Activity
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import app.power.PowerUtils
import com.obvaria.signage.power.AdminReceiver

/** Lock-task (kiosk) support through the device policy manager. */
object KioskMode {
    /** As device owner, allow this package to enter lock task without asking; otherwise nothing. */
    fun prepare(activity: Activity) {
        if (PowerUtils.isDeviceOwner(activity)) runCatching {
            (activity.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager)
                .setLockTaskPackages(ComponentName(activity, AdminReceiver::class.java), arrayOf(activity.packageName))
        }
    }

    /** Whether this package may enter lock task directly. */
    fun isEnabled(ctx: Context): Boolean =
        (ctx.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager).isLockTaskPermitted(ctx.packageName)
}
