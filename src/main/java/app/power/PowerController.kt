/*
 * Keeps the power state shared by the reconcile loop and its callers, stores the manual override
 * in shared preferences, and lists which power routes the device can use now. savePowerOverride
 * writes the override and signals updateChannel; the loop reads it back through loadPowerOverride
 * and updates lastPowerState, powerOn, powerMethod and displayControlBlocked, which
 * getAvailablePowerMethods consults.
 */
package app.power

import android.app.admin.DevicePolicyManager
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager

import app.signage.SignageBridge
import app.signage2.PowerOverride
import app.signage3.AppSettingsHolder

import kotlinx.coroutines.channels.Channel

import java.time.Instant

import util.PowerUtils

/**
 * Holds the live power state and the saved power override used by the reconcile loop that powers the display on and off
 * and arms the wake alarm.
 *
 * The loop uses the best control the device+display can do, in order:
 *  1. the display's own control port over the network (Samsung MDC or the "ka" text command);
 *  2. HDMI-CEC to wake/sleep the TV;
 *  3. the device-owner DevicePolicyManager to lock/wake the *device*;
 * and otherwise the overlay. [powerMethod] surfaces which route was used last.
 */
class PowerController(
  val context: Context,
  val prefs: SignageBridge,
  val settings: AppSettingsHolder,
) {
  // Null until the first reconcile cycle runs, so the first cycle always applies the power state.
  var lastPowerState: Boolean? = null

  // Set when the last display-control attempt failed; hides "display-control" from the available methods.
  var displayControlBlocked = false

  /** Told on each power transition whether the screen is now off. */
  @Volatile var stateFlow: (Boolean) -> Unit = {}

  /** Latest computed screen power (scheduled or override). */
  @Volatile var powerOn = true

  /** Which power route was used last. */
  @Volatile var powerMethod = "overlay"

  // Signalled to wake the power loop before its 15-second wait ends.
  val updateChannel = Channel<Unit>(Channel.CONFLATED)

  /** The power routes this device can actually use right now. */
  fun getAvailablePowerMethods(): ArrayList<String> {
    // Routes are added in the loop's order of preference, with overlay last.
    val methods = ArrayList<String>()
    // A configured display control port: listed unless the last attempt to reach it failed.
    if (settings.manifest?.screen?.displayControl != null && !displayControlBlocked) methods.add("display-control")
    // HDMI-CEC needs the HDMI_CEC permission; the HdmiControlManager is reached via reflection.
    if (context.checkSelfPermission("android.permission.HDMI_CEC") == PackageManager.PERMISSION_GRANTED) {
      try {
        val mgr = context.getSystemService("hdmi_control")
        // A non-null result from getPlaybackClient is taken as CEC being usable; any reflection
        // error just leaves cec out.
        if (mgr != null) mgr.javaClass.getMethod("getPlaybackClient").invoke(mgr)?.let { methods.add("cec") }
      } catch (_: Throwable) {}
    }
    // Locking/waking the device through DevicePolicyManager is only allowed once this app is the device owner.
    if (isDeviceOwner()) methods.add("device-owner")
    // The overlay needs no permission and is always available.
    methods.add("overlay")
    return methods
  }

  /** Save an override to [on] until the next scheduled boundary. */
  fun savePowerOverride(on: Boolean) {
    val manifest = settings.manifest
    val now = Instant.now()
    val until = PowerUtils.nextBoundary(manifest?.screen?.power, now, manifest?.timezone ?: "UTC")
    (prefs.preferences as SharedPreferences).edit()
      .putString("powerOv", "${if (on) "on" else "off"}|${until?.toEpochMilli() ?: 0L}").apply()
    updateChannel.trySend(Unit)  // force a re-evaluation
  }

  /** The locally-saved power override, if one is stored. */
  fun loadPowerOverride(): PowerOverride? {
    val raw = (prefs.preferences as SharedPreferences).getString("powerOv", null) ?: return null
    // Anything without exactly one separator is treated as no override.
    val parts = raw.split("|").takeIf { it.size == 2 } ?: return null
    // Zero, negative or unparsable millis give a null until, so "on|0" reads as on with no end.
    val until = parts[1].toLongOrNull()?.takeIf { it > 0 }?.let(Instant::ofEpochMilli)
    // Any first field other than "on" reads as off.
    return PowerOverride(parts[0] == "on", until)
  }

  /**
   * Any exception from the policy service is reported as not device owner.
   */
  internal fun isDeviceOwner(): Boolean = try {
    (context.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager).isDeviceOwnerApp(context.packageName)
  } catch (_: Exception) { false }
}
