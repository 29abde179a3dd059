package app.power

import android.app.AlarmManager
import android.app.KeyguardManager
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import app.signage2.ContentRef
import app.signage2.DisplayControl
import app.signage2.FitMode
import app.signage2.Item
import app.signage2.Manifest
import app.signage2.Playlist
import app.signage2.PowerState
import app.signage2.PowerWindow
import app.signage2.Screen
import app.signage2.Transition
import app.signage3.SignageService
import com.obvaria.signage.SignageApp
import com.obvaria.signage.power.AdminReceiver
import com.obvaria.signage.power.WakeReceiver
import com.obvaria.signage.ui.MainActivity
import java.time.Instant
import java.time.ZoneOffset
import java.time.temporal.ChronoUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import standin.DisplayServer
import util.PowerUtils

/** The power loop as MainActivity starts the service, with the manifest set on the service. */
@RunWith(RobolectricTestRunner::class)
class PowerTest {
    private val display = DisplayServer()
    /**
     * Taken once per test object, so every hhmm and window value in one test is counted from the
     * same instant.
     */
    private val base: Instant = Instant.now()
    private lateinit var app: SignageApp
    private lateinit var activity: ActivityController<MainActivity>

    @Before
    fun setUp() {
        // The cast needs the test application to be SignageApp, whose appController supplies the
        // service.
        app = RuntimeEnvironment.getApplication() as SignageApp
        // No API server: the pairing loop just fails; no update check is due.
        prefs().edit().putString("baseUrl", "http://127.0.0.1:9").putLong("updAt", System.currentTimeMillis()).commit()
    }

    @After
    fun tearDown() = display.close()

    private fun prefs() = app.getSharedPreferences("signage", Context.MODE_PRIVATE)

    /**
     * Formats base plus the given hours as UTC "HH:mm". For example, base 10:37:42Z with hours -1
     * gives "09:37:42", and take(5) cuts it to "09:37".
     */
    private fun hhmm(hours: Long) = base.plus(hours, ChronoUnit.HOURS).atZone(ZoneOffset.UTC).toLocalTime().toString().take(5)

    /** A clock, on in a daily window from [from] to [to] hours off now (UTC); "always" when [from] is null. */
    private fun manifest(from: Long?, to: Long = 0, dc: DisplayControl? = null) = Manifest(
        Screen("s", "", 0, PowerState(if (from == null) "always" else "schedule", arrayListOf(PowerWindow(127, from?.let(::hhmm), hhmm(to)))), dc, 100),
        "UTC", null, ContentRef("playlist", "p"), emptyList(), mapOf("p" to Playlist("p", arrayListOf(Item("clock", null, 0, FitMode.CONTAIN, Transition.NONE, 0)))),
        emptyMap(), emptyMap())

    /**
     * The 5 is the panel id carried in the commands checked below, as in "mdc 5 0" and "ka 05 01".
     */
    private fun panel(protocol: String) = DisplayControl(display.port(), 5, protocol, "127.0.0.1")

    /**
     * The manifest is set before the activity is built, so the service already holds it when
     * MainActivity starts it.
     */
    private fun start(m: Manifest?): SignageService = app.appController.get().also {
        it.manifest = m
        activity = Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    /**
     * First child of the content view; dark() reads its child 3 as the power overlay, and the
     * overlay test reads the stage under child 0.
     */
    private val root get() = activity.get().findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup
    private val window get() = activity.get().window

    /** MainActivity's power overlay is up and the window at its lowest brightness. */
    private fun dark() = root.getChildAt(3).visibility == View.VISIBLE && window.attributes.screenBrightness == 0f

    /**
     * Polls for at most the given seconds and fails with an AssertionError naming what was
     * awaited.
     */
    private fun await(what: String, seconds: Int = 8, ok: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (!ok()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            // Runs posted main-thread work, so changes the service posts to the UI become visible
            // to the check.
            shadowOf(Looper.getMainLooper()).idle()
            // The short sleep leaves time for work off the main thread between checks.
            Thread.sleep(20)
        }
    }

    /**
     * The instant hours from base, cut to the minute to match the HH:mm precision of the windows.
     * For example, base 10:37:42Z gives window(2) = 12:37:00Z, which is where the window from
     * manifest(x, 2) ends.
     */
    private fun window(hours: Long) = base.plus(hours, ChronoUnit.HOURS).truncatedTo(ChronoUnit.MINUTES)

    @Test
    fun scheduleWindowsTurnTheScreenOnAndOff() {
        // The window runs from an hour ago to an hour ahead, so the screen should be on now.
        val s = start(manifest(-1, 1))
        // Waits for both the scheduler's last state and the overlay, because one can change before
        // the other.
        await("on") { s.scheduler.lastPowerState == true && !dark() }
        // A window two to three hours ahead makes now fall outside it, so the screen goes off.
        s.storeManifest(manifest(2, 3))
        await("off") { dark() }
        assertFalse(s.scheduler.powerOn)
        // Nothing else is set up, so with no display control and no device owner the loop falls
        // back to the overlay.
        assertEquals("overlay", s.scheduler.powerMethod)
        // A null from gives the "always" mode.
        s.storeManifest(manifest(null))
        await("no schedule = on") { !dark() }
    }

    @Test
    fun overrideBeatsTheScheduleUntilItExpires() {
        val s = start(manifest(-1, 2))
        await("on") { s.scheduler.lastPowerState == true }
        // Forces the screen off against a schedule that says on.
        s.scheduler.savePowerOverride(false)
        await("override at once", seconds = 3) { dark() }
        // The override is stored as "state|expiry epoch ms" and expires at window(2), the end of
        // the current window, two hours from base.
        assertEquals("off|${window(2).toEpochMilli()}", prefs().getString("powerOv", null))
        // Rewrites the expiry to 200 ms from now; the 300 ms sleep that follows makes sure it has
        // passed.
        prefs().edit().putString("powerOv", "off|${System.currentTimeMillis() + 200}").commit()
        Thread.sleep(300)
        // Nudges the loop so it checks again now instead of at the next boundary.
        s.scheduler.updateChannel.trySend(Unit)
        await("expired override dropped", seconds = 3) { !dark() }
        // The loop removes the expired override from prefs.
        assertNull(prefs().getString("powerOv", null))
    }

    @Test
    fun displayControlDrivesMdcAndKaPanels() {
        // The panel uses the Samsung MDC protocol and the window is off now.
        val s = start(manifest(2, 3, panel("samsung-mdc")))
        await("mdc") { s.scheduler.powerMethod == "display-control" }
        // Exactly one command has gone out: id 5, power 0.
        assertEquals(listOf("mdc 5 0"), display.commands)
        assertEquals(false, display.power)
        assertTrue("display-control" in s.scheduler.getAvailablePowerMethods())
        s.storeManifest(manifest(-1, 1, panel("lg")))
        // The switch to LG with an on window sends the second command; the command list keeps all
        // commands across manifests.
        await("ka") { display.power == true }
        assertEquals("ka 05 01", display.commands[1])
    }

    @Test
    fun panelThatGivesNoOrAWrongAnswerIsBlockedAndTheLoopFallsBack() {
        // The loop starts with the display acknowledged, so each fault below breaks a working
        // route.
        val s = start(manifest(2, 3, panel("samsung-mdc")))
        await("acknowledged") { s.scheduler.powerMethod == "display-control" }
        var on = true
        for ((protocol, bad) in listOf("samsung-mdc" to DisplayServer::silent, "lg" to DisplayServer::refuse)) {
            bad.set(display, true)
            // The flag on flips after every stored manifest, so each manifest asks for the
            // opposite state from the one before. On the first pass the loop goes from off (window
            // 2..3) to on (window -1..1).
            s.storeManifest(manifest(if (on) -1 else 2, if (on) 1 else 3, panel(protocol)))
            await("$protocol fallback") { s.scheduler.powerMethod == "overlay" }
            assertTrue(s.scheduler.displayControlBlocked)
            // While display control is blocked, the overlay is the only method offered.
            assertEquals(listOf("overlay"), s.scheduler.getAvailablePowerMethods())
            bad.set(display, false)
            on = !on
            s.storeManifest(manifest(if (on) -1 else 2, if (on) 1 else 3, panel(protocol)))
            // With the fault cleared and the state changed again, display control is acknowledged
            // and the block is lifted.
            await("$protocol acknowledged again") { s.scheduler.powerMethod == "display-control" }
            assertFalse(s.scheduler.displayControlBlocked)
            on = !on
        }
    }

    @Test
    fun deviceOwnerLocksWithAWakeAlarmThatWakesTheLoop() {
        // Makes the app device owner through the shadow, with AdminReceiver as its admin
        // component.
        shadowOf(app.getSystemService(DevicePolicyManager::class.java)).setDeviceOwner(ComponentName(app, AdminReceiver::class.java))
        val s = start(manifest(2, 3))
        val keyguard = app.getSystemService(KeyguardManager::class.java)!!
        // As device owner, the loop locks the device instead of using the overlay.
        await("locked") { s.scheduler.powerMethod == "device-owner" && keyguard.isDeviceLocked }
        Thread.sleep(100)
        val am = shadowOf(app.getSystemService(AlarmManager::class.java))
        // single() also checks that exactly one alarm is scheduled.
        val alarm = am.scheduledAlarms.single()
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type)
        // The screen is off until the window starts at base plus two hours, so the wake alarm is
        // set for window(2).
        assertEquals(window(2).toEpochMilli(), alarm.triggerAtTime)
        // The PendingIntent uses request code 7 and is aimed at WakeReceiver.
        assertEquals(7, shadowOf(alarm.operation).requestCode)
        assertEquals(WakeReceiver::class.java.name, shadowOf(alarm.operation).savedIntent.component!!.className)
        // The manifest is assigned instead of stored, and the alarm firing below is what is
        // expected to bring the screen on.
        s.manifest = manifest(-1, 1)
        // Delivers the alarm's broadcast to WakeReceiver at once.
        am.fireAlarm(alarm)
        await("woken", seconds = 3) { s.scheduler.powerOn && !dark() }
        // Waking also starts MainActivity, to bring the display to the front.
        await("brought to front") { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun overlayBlacksOutAndEmptiesTheStageWhenNoOtherRouteIsThere() {
        // Without display control or device owner, the overlay is the only route.
        val s = start(manifest(2, 3))
        val stage = (root.getChildAt(0) as ViewGroup).getChildAt(0) as ViewGroup
        val keepOn = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        await("black") { s.scheduler.powerMethod == "overlay" && dark() }
        // While off, the stage holds no views.
        assertEquals(0, stage.childCount)
        // The pause and resume cycle must not turn keep-screen-on back on while the screen is off.
        activity.pause().resume()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, window.attributes.flags and keepOn)
        s.storeManifest(manifest(-1, 1))
        // A brightness of -1f means the window no longer overrides brightness, and the overlay is
        // GONE again.
        await("lit") { window.attributes.screenBrightness == -1f && root.getChildAt(3).visibility == View.GONE }
        assertTrue(s.scheduler.powerOn)
        // The stage gets back one view, for the single clock item.
        assertEquals(1, stage.childCount)
        assertEquals(keepOn, window.attributes.flags and keepOn)
    }

    @Test
    fun windowsAndBoundariesFollowDaysOvernightAndTimeZone() {
        fun at(s: String) = Instant.parse(s)
        // Friday 22:00 to 06:00; 2024-03-01 is a Friday.
        val night = PowerState("schedule", arrayListOf(PowerWindow(1 shl 4, "22:00", "06:00")))
        // Friday 21:00 is before the window starts, so the screen is off.
        assertFalse(PowerUtils.computeIsScheduledOn(night, at("2024-03-01T21:00:00Z"), "UTC"))
        // From 21:00:30 the next boundary is the window's start, 22:00 the same day.
        assertEquals(at("2024-03-01T22:00:00Z"), PowerUtils.nextBoundary(night, at("2024-03-01T21:00:30Z"), "UTC"))
        // Saturday 03:00 is inside Friday's overnight window.
        assertTrue(PowerUtils.computeIsScheduledOn(night, at("2024-03-02T03:00:00Z"), "UTC"))
        // From inside the overnight window, the next boundary is its end at 06:00.
        assertEquals(at("2024-03-02T06:00:00Z"), PowerUtils.nextBoundary(night, at("2024-03-02T03:00:00Z"), "UTC"))
        // Sunday 03:00 would belong to Saturday night, which is not in the mask.
        assertFalse(PowerUtils.computeIsScheduledOn(night, at("2024-03-03T03:00:00Z"), "UTC"))
        // After midnight only the previous day's bit counts.
        val saturday = PowerState("schedule", arrayListOf(PowerWindow(1 shl 5, "22:00", "06:00")))
        // With only Saturday's bit set, Saturday 03:00 still belongs to Friday night, so the
        // screen is off.
        assertFalse(PowerUtils.computeIsScheduledOn(saturday, at("2024-03-02T03:00:00Z"), "UTC"))
        // start == end is the whole day; no end (as rules give it) runs to midnight.
        for (w in listOf(PowerWindow(1 shl 4, "08:00", "08:00"), PowerWindow(1 shl 4, "12:00", null)))
            // At Friday 23:59 both windows are on: 08:00 to 08:00 covers the whole day, and 12:00
            // with no end runs to midnight.
            assertTrue(PowerUtils.computeIsScheduledOn(PowerState("schedule", arrayListOf(w)), at("2024-03-01T23:59:00Z"), "UTC"))
        // After Saturday's 06:00 end, the next start is the following Friday, seven days after
        // 2024-03-01.
        assertEquals(at("2024-03-08T22:00:00Z"), PowerUtils.nextBoundary(night, at("2024-03-02T07:00:00Z"), "UTC"))
        // 09:00 Berlin is 08:00Z before and 07:00Z after the change to summer time on 2024-03-31.
        val day = PowerState("schedule", arrayListOf(PowerWindow(127, "09:00", "17:00")))
        // On 03-30 Berlin is UTC+1, so from 06:00Z (07:00 local) the next boundary is that day's
        // 09:00 local start, 08:00Z.
        assertEquals(at("2024-03-30T08:00:00Z"), PowerUtils.nextBoundary(day, at("2024-03-30T06:00:00Z"), "Europe/Berlin"))
        // From 20:00Z (21:00 local, after the 17:00 end), the next start is 09:00 on 03-31, by
        // then UTC+2, so 07:00Z.
        assertEquals(at("2024-03-31T07:00:00Z"), PowerUtils.nextBoundary(day, at("2024-03-30T20:00:00Z"), "Europe/Berlin"))
        // No schedule, a window that never ends and one that never starts: no boundary.
        val now = at("2024-03-01T12:00:00Z")
        // A null power state counts as on.
        assertTrue(PowerUtils.computeIsScheduledOn(null, now, "UTC"))
        assertNull(PowerUtils.nextBoundary(null, now, "UTC"))
        // Whole-day windows on all seven days never change state, so there is no boundary.
        assertNull(PowerUtils.nextBoundary(PowerState("schedule", arrayListOf(PowerWindow(127, "00:00", "00:00"))), now, "UTC"))
        // A days mask of 0 selects no day, so the screen is never on and there is never a
        // boundary.
        assertFalse(PowerUtils.computeIsScheduledOn(PowerState("schedule", arrayListOf(PowerWindow(0, "09:00", "17:00"))), now, "UTC"))
        assertNull(PowerUtils.nextBoundary(PowerState("schedule", arrayListOf(PowerWindow(0, "09:00", "17:00"))), now, "UTC"))
    }
}
