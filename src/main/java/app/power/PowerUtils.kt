package app.power

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.os.Build
import com.obvaria.signage.power.AdminReceiver

object PowerUtils {
  /** Any exception from the policy service is reported as not device owner. */
  fun isDeviceOwner(ctx: Context): Boolean = try {
    policy(ctx).isDeviceOwnerApp(ctx.packageName)
  } catch (_: Exception) { false }

  /** DevicePolicyManager.reboot needs API 24 and the device owner. */
  fun canReboot(ctx: Context): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isDeviceOwner(ctx)

  fun reboot(ctx: Context) = policy(ctx).reboot(ComponentName(ctx, AdminReceiver::class.java))

  private fun policy(ctx: Context) = ctx.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager
}
