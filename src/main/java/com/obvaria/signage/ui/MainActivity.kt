/*
 * Runs the full-screen signage screen and acts as the app controller's display host. onCreate
 * builds a fixed view stack (rotating stage, pairing view, offline badge, black power overlay,
 * info overlay), creates the ScreenBuilder, and only then registers the activity with the
 * controller and starts it, because the show* callbacks use those views. The controller then
 * drives the screen through showState, showPairing, showUnpaired and showOffline, and the power
 * scheduler drives it through setPowerOverlay. renderStage chooses the content from the manifest
 * and rebuilds the stage only when that choice's key changes or a redraw is forced. Key and touch
 * gestures open the info overlay, and onResume reapplies immersive mode and lock-task pinning.
 */
package com.obvaria.signage.ui

import android.app.Activity
import android.app.ActivityManager
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.WindowManager
import android.widget.FrameLayout
import com.obvaria.signage.R
import com.obvaria.signage.SignageApp
import app.signage2.Content
import app.signage2.ContentFallback
import app.signage2.ContentPlaceholder
import app.signage2.Manifest
import app.signage2.PriorityComparator
import control.ActivityHost
import codec.Device
import app.display.OfflineBanner
import app.display.PairingOverlay
import app.display.PairingView
import app.gallery.BoundsLayout
import app.gallery.RotatingLayout
import app.gallery.ScreenBuilder
import gesture.ExitGesture
import java.io.ByteArrayOutputStream
import java.time.Instant
import kiosk.KioskMode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.withContext
import app.net.Pairing
import schedule.ScheduleUtils

class MainActivity : Activity(), ActivityHost {
    /**
     * A getter, so every access goes through the application's controller again instead of caching
     * a reference.
     */
    private val appState get() = (application as SignageApp).appController.get()

    private lateinit var rotated: RotatingLayout
    private lateinit var stageRoot: FrameLayout
    private lateinit var stage: ScreenBuilder
    private lateinit var pairingView: PairingView
    private lateinit var badge: OfflineBanner
    private lateinit var powerOverlay: View
    private lateinit var info: PairingOverlay
    /**
     * Set only in setPowerOverlay; while true, renderStage draws nothing and wakeTask does not
     * restore keep-screen-on.
     */
    private var powerOff = false

    /**
     * Main-thread scope handed to ScreenBuilder; with the SupervisorJob, one failing child does
     * not cancel its siblings; onDestroy cancels it.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private val mainHandler = Handler(Looper.getMainLooper())

    /** 5× Center/Enter/Back/A innerhalb von 3 s löst die Geste aus. */
    private val exitGesture = ExitGesture { info.show() }
    /**
     * Key of the node last drawn by renderStage; it is compared there to skip rebuilds and reset
     * on every path that clears the stage.
     */
    private var lastStageKey = ""
    /**
     * Posted from onResume and removed in onPause, so keep-screen-on is restored each time the
     * activity resumes while power is on.
     */
    private val wakeTask = Runnable {
        if (!powerOff) window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    /** Erste Zuordnung per Intent-Extra ("enrol"): gespeichert, wenn der
        getrimmte Wert 1 bis 64 Zeichen lang ist. */
    private fun readEnrolIntent(intent: Intent?) {
        // A null intent or missing extra also returns early, leaving any stored value untouched;
        // e.g. "  K1 " is stored as "K1", while a 65-character value is ignored.
        val key = intent?.getStringExtra("enrol")
            ?.trim()?.takeIf { it.isNotEmpty() && it.length <= 64 } ?: return
        appState.prefs.preferences.edit().putString("enrol", key).apply()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // A later intent overwrites the stored value; nothing is redrawn here, and showPairing
        // reads it on its next call.
        readEnrolIntent(intent)
    }

    /** Tasten: bei offener Info-Ebene schließt Zurück sie; sonst zählen
        Center/Enter/Back/A für die Geste und werden verschluckt. */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Back is consumed on both down and up so the activity's own back handling never runs;
        // only the up event closes the overlay, and other keys reach the overlay normally.
        if (info.visibility == View.VISIBLE) {
            if (event.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                info.hide()
            }
            if (event.keyCode != KeyEvent.KEYCODE_BACK) {
                return super.dispatchKeyEvent(event)
            }
            return true
        }
        // Keys outside this set are dispatched normally and never touch the press history.
        if (event.keyCode !in setOf(
                KeyEvent.KEYCODE_DPAD_CENTER,
                KeyEvent.KEYCODE_ENTER,
                KeyEvent.KEYCODE_NUMPAD_ENTER,
                KeyEvent.KEYCODE_BACK,
                KeyEvent.KEYCODE_BUTTON_A
            )
        ) return super.dispatchKeyEvent(event)
        // Nur ACTION_UP zählt; ältere Drücke als 3 s fallen heraus.
        if (event.action != KeyEvent.ACTION_UP) return true
        // Press times are kept in a deque; the loop drops entries more than 3000 ms before this
        // press, and exactly 3000 ms still counts.
        val now = System.currentTimeMillis()
        exitGesture.presses.addLast(now)
        while (exitGesture.presses.isNotEmpty() && now - exitGesture.presses.first() > 3000) {
            exitGesture.presses.removeFirst()
        }
        // Example: ups at 0, 700, 1400, 2100 and 2800 ms give five entries and fire; if the fifth
        // comes at 3100 ms, the 0 ms entry is dropped and only four remain.
        if (exitGesture.presses.size >= 5) {
            // Cleared before the listener runs, so the next gesture starts from zero.
            exitGesture.presses.clear()
            exitGesture.listener()
        }
        return true
    }

    /** Berührungsgeste: 3 s Halten in der oberen Ecke (links, bei RTL
        rechts); Loslassen, Abbruch oder Verlassen der Ecke bricht ab. */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // While the info overlay is shown, no hold is scheduled, but touches still reach it
        // through super.
        if (info.visibility != View.VISIBLE) {
            val root = window.decorView
            val g = exitGesture
            val hold = g.hold
            val h = g.handler
            // Corner size is 12 % of the shorter side: on 1920×1080 it is 129.6 px, so the
            // top-left corner is y < 129.6 and x < 129.6, or x > 1790.4 under RTL.
            val threshold = minOf(root.width, root.height) * 0.12f
            val rtl = root.layoutDirection == View.LAYOUT_DIRECTION_RTL
            val corner = ev.y < threshold &&
                    (if (rtl) ev.x > root.width - threshold else ev.x < threshold)
            // Only a down inside the corner schedules the hold; leaving the corner cancels it, and
            // moving back in does not reschedule it.
            when (ev.actionMasked) {
                MotionEvent.ACTION_DOWN -> if (corner) h.postDelayed(hold, 3000)
                MotionEvent.ACTION_MOVE -> if (!corner) h.removeCallbacks(hold)
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> h.removeCallbacks(hold)
            }
        }
        // The event is always passed on, so the gesture never blocks touches to the stage.
        return super.dispatchTouchEvent(ev)
    }

    /** Neues Manifest: Pairing-Ebene ausblenden und die Bühne zeichnen,
        erzwungen bei frischem Abruf oder geänderter Drehung. */
    override fun showState(manifest: Manifest, fetched: Boolean) {
        pairingView.visibility = View.GONE
        // Example: stage at 0° and manifest rotation 90 forces a rebuild even when the content key
        // is unchanged.
        renderStage(fetched || rotated.degrees != manifest.screen.rotation)
    }

    /** Wählt Notfall, aktive Regel, Standardinhalt oder Leer-Hinweis und
        baut die Bühne nur bei neuem Schlüssel (oder erzwungen) neu auf. */
    private fun renderStage(force: Boolean) {
        // Without a manifest, or while power is off, nothing is drawn and lastStageKey is left as
        // it is.
        val state = appState.manifest ?: return
        if (powerOff) return
        val now = Instant.now()
        // An emergency overrides every rule and the default content.
        val node = if (state.emergency == null) {
            val local = ScheduleUtils.localTime(now, state.timezone)
            // Erste Regel nach Priorität, die zeitlich gilt und deren Ziel vorhanden ist.
            val active = state.rules.sortedWith(PriorityComparator()).firstOrNull { r ->
                r.startDate.let { it == null || local.date >= it } &&
                    r.endDate.let { it == null || local.date <= it } &&
                    ScheduleUtils.isActive(r.days, r.start, r.end, local) &&
                    (if (r.content.kind == "layout") state.layouts else state.playlists).containsKey(r.content.id)
            }
            if (active != null) {
                Content(active.content)
            } else {
                // The default content is used only if its target exists in the manifest; otherwise
                // the placeholder text is shown.
                val fallback = state.fallback
                if (fallback != null &&
                    (if (fallback.kind == "layout") state.layouts else state.playlists).containsKey(fallback.id)
                ) Content(fallback) else ContentPlaceholder.INSTANCE
            }
        } else {
            ContentFallback.INSTANCE
        }
        // When the same node is chosen again, e.g. on a later non-forced call, the key matches and
        // the running content is left alone.
        if (force || node.key() != lastStageKey) {
            lastStageKey = node.key()
            // Rotation is applied only when the stage is rebuilt.
            rotated.degrees = state.screen.rotation
            val root = stage.root
            stage.clear()
            if (node is ContentFallback) {
                val alert = state.emergency
                if (alert != null) {
                    // A blank or unparseable background keeps this default; Color.parseColor
                    // throws on unknown formats, and the catch keeps the default.
                    var color = 0xFFB00020.toInt()
                    try {
                        if (!alert.background.isBlank()) color = Color.parseColor(alert.background.trim())
                    } catch (e: Exception) {}
                    root.setBackgroundColor(color)
                    val mediaId = alert.playlistId
                    // Media is drawn only when the referenced playlist exists in the manifest.
                    val hasMedia = mediaId != null && state.playlists.containsKey(mediaId)
                    if (hasMedia) {
                        root.addView(stage.createImageFrame(mediaId), FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
                    }
                    // With a blank message, only the background and any media are shown.
                    if (!alert.message.isBlank()) {
                        val view = stage.createLabeledLayout(root.context.getString(R.string.emergency), alert.message)
                        if (hasMedia) {
                            // Mit Medium: Meldung als halbtransparente Leiste unten.
                            view.setBackgroundColor(0xE6000000.toInt())
                            root.addView(view, FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT, Gravity.BOTTOM))
                            return
                        }
                        root.addView(view, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
                        return
                    }
                    return
                }
            }
            if (node is Content && node.ref.kind == "layout") {
                // An unknown layout id leaves the stage empty.
                val layout = state.layouts[node.ref.id] ?: return
                // Layout background falls back to black when it is null, blank or unparseable.
                var color = Color.BLACK
                val background = layout.background
                if (background != null) {
                    try {
                        if (!background.isBlank()) color = Color.parseColor(background.trim())
                    } catch (e: Exception) {}
                }
                root.setBackgroundColor(color)
                val zones = BoundsLayout(root.context)
                // Each zone is appended to children just before its view is added, keeping both
                // lists in the same order.
                for (zone in layout.zones) {
                    val view = stage.createImageFrame(zone.playlistId)
                    zones.children.add(zone)
                    zones.addView(view)
                }
                root.addView(zones, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
                return
            }
            // Any non-layout content becomes one full-screen image frame for its id.
            if (node is Content) {
                root.addView(stage.createImageFrame(node.ref.id), FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
                return
            }
            // Placeholder: the "nothing" text with no title.
            val text = root.context.getString(R.string.nothing)
            root.addView(stage.createLabeledLayout(null, text), FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
        }
    }

    /** Pairing-Ansicht: Bühne leeren, Drehung zurücksetzen und den
        Kopplungsstand anzeigen. */
    override fun showPairing(state: Pairing?, rescue: Boolean) {
        stage.clear()
        lastStageKey = ""
        // With the rotation reset to 0, a later showState whose manifest rotation is non-zero
        // forces a redraw.
        rotated.degrees = 0
        pairingView.visibility = View.VISIBLE
        // Enrolling is true when an enrol key was stored from an intent.
        val enrolling = appState.prefs.preferences.getString("enrol", null) != null
        pairingView.messageRes = null
        pairingView.pairing = state
        pairingView.rescue = rescue
        pairingView.enrolling = enrolling
        // Rendering happens here only once the view has a width.
        if (pairingView.width > 0) pairingView.render()
    }

    /** Gerät nicht mehr zugeordnet: Bühne leeren und Hinweis anzeigen. */
    override fun showUnpaired() {
        stage.clear()
        lastStageKey = ""
        pairingView.visibility = View.VISIBLE
        pairingView.messageRes = R.string.unpaired
        pairingView.pairing = null
        pairingView.rescue = false
        pairingView.enrolling = false
        if (pairingView.width > 0) pairingView.render()
    }

    override fun showOffline(offline: Boolean) {
        badge.label.visibility = if (offline) View.VISIBLE else View.GONE
    }

    /** Geplante Aus-/Einschaltzeiten: schwarze Ebene, Helligkeit 0 und
        leere Bühne; beim Einschalten wird neu gezeichnet. */
    private fun setPowerOverlay(on: Boolean) {
        powerOff = on
        powerOverlay.visibility = if (on) View.VISIBLE else View.GONE
        // Brightness 0 darkens the panel; -1 removes the override so the system brightness applies
        // again.
        window.attributes = window.attributes.apply { screenBrightness = if (on) 0f else -1f }
        // The overlay is clickable, so touches do not reach the stage beneath it.
        if (on) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            stage.clear()
            lastStageKey = ""
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            // powerOff is already false here, so renderStage is not skipped.
            renderStage(force = true)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        readEnrolIntent(intent)
        window.addFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN or
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        )
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true); setTurnScreenOn(true)
        } else {
            window.addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
            )
        }
        // Notch/Cutout-Geraete: Bild bis in die Aussparungen, kein
        // schwarzer System-Streifen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            window.attributes = window.attributes.apply {
                layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            }
        }
        // Hoechste vom Panel gelieferte Aufloesung bei gleicher
        // Bildwiederholrate, falls sie groesser als die aktuelle ist.
        run {
            // Example: current 1920×1080 at 60 Hz with 3840×2160 modes at 60 and 30 Hz: only the
            // 60 Hz mode passes the 1.5 Hz filter, and its 8,294,400 pixels exceed 2,073,600, so
            // it is requested; pixel counts are computed as Long.
            val disp = Device.display(this)
            val cur = disp.mode
            disp.supportedModes
                .filter { Math.abs(it.refreshRate - cur.refreshRate) < 1.5f }
                .maxByOrNull { it.physicalWidth.toLong() * it.physicalHeight }
                ?.takeIf { it.physicalWidth.toLong() * it.physicalHeight >
                        cur.physicalWidth.toLong() * cur.physicalHeight }
                ?.let { best ->
                    window.attributes = window.attributes.apply {
                        @Suppress("DEPRECATION") preferredDisplayModeId = best.modeId
                    }
                }
        }
        // Views added later draw on top: stage, pairing view, badge, power overlay, then info
        // overlay, so the info overlay stays usable while power is off.
        val root = FrameLayout(this).apply { setBackgroundColor(Color.BLACK) }
        rotated = RotatingLayout(this)
        stageRoot = FrameLayout(this).apply { setBackgroundColor(Color.BLACK) }
        rotated.addView(stageRoot)
        pairingView = PairingView(this).apply { visibility = View.GONE }
        badge = OfflineBanner(this)
        powerOverlay = View(this).apply {
            setBackgroundColor(Color.BLACK)
            visibility = View.GONE
            isClickable = true
        }
        info = PairingOverlay(this, appState) { renderStage(true) }
        val params = FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
        root.addView(rotated, params)
        root.addView(pairingView, params)
        root.addView(badge.label, FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.BOTTOM or Gravity.END).apply {
            // Margin is 2 % of badge.scale, e.g. a scale of 1080 gives 21 px.
            val m = (badge.scale * 0.02f).toInt()
            setMargins(m, m, m, m)
        })
        root.addView(powerOverlay, params)
        root.addView(info, params)
        setContentView(root)

        // Created before registration so the controller's callbacks find it; its key callback
        // stores the key on the controller and requests a non-forced redraw.
        stage = ScreenBuilder(
            stageRoot, appState.cache, scope,
            { appState.manifest },
            { rotated.degrees != 0 },
            { appState.lastKey = it; renderStage(false) },
            appState::recordPlay
        )
        // Registered only after all views and the stage exist, and before ensureStarted.
        appState.activity = this
        // Screenshots kommen aus der Activity: die Decor-View als JPEG.
        appState.downloader = {
            withContext(Dispatchers.Main) {
                val view = window.decorView
                // Drawn on the main thread at the decor view's size, compressed as JPEG at quality
                // 80, and recycled once the bytes are written.
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                val out = ByteArrayOutputStream()
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out)
                bitmap.recycle()
                out.toByteArray()
            }
        }
        // The callback moves onto the UI thread before touching any views.
        appState.scheduler.stateFlow = { on -> runOnUiThread { setPowerOverlay(on) } }
        appState.ensureStarted()

        // A stored manifest is drawn with a forced redraw; otherwise the pairing view shows the
        // current enrolment.
        appState.manifest?.let { showState(it, fetched = true) }
            ?: showPairing(appState.enrolment, rescue = false)
        // Applied after the first draw, so a scheduled power-off immediately clears what was just
        // drawn.
        setPowerOverlay(!appState.scheduler.powerOn)
        badge.label.visibility = if (appState.offline) View.VISIBLE else View.GONE
    }

    override fun onResume() {
        super.onResume()
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
            View.SYSTEM_UI_FLAG_FULLSCREEN or
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        KioskMode.prepare(this)
        // Lock-Task nur, wenn noch keiner läuft: mit Kiosk-Freigabe immer,
        // sonst (außer auf TV-Geräten) einmalig als Bildschirmfixierung.
        val am = getSystemService(ACTIVITY_SERVICE) as ActivityManager
        if (am.lockTaskModeState == android.app.ActivityManager.LOCK_TASK_MODE_NONE) {
            if (KioskMode.isEnabled(this)) {
                // runCatching swallows any exception from startLockTask, so a refused lock does
                // not crash the activity.
                runCatching { startLockTask() }
            } else if (!packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK)) {
                val prefs = getSharedPreferences("signage", MODE_PRIVATE)
                if (!prefs.getBoolean("pinAsked", false)) {
                    // The flag is saved before the attempt, so the pin is requested once even if
                    // it fails or is declined.
                    prefs.edit().putBoolean("pinAsked", true).apply()
                    runCatching { startLockTask() }
                }
            }
        }
        // Removing the task first ensures only one is pending.
        mainHandler.removeCallbacks(wakeTask)
        mainHandler.post(wakeTask)
    }

    override fun onPause() {
        super.onPause()
        mainHandler.removeCallbacks(wakeTask)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Same flags as onResume, reapplied whenever the window regains focus.
        if (hasFocus) window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
            View.SYSTEM_UI_FLAG_FULLSCREEN or
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
    }

    override fun onDestroy() {
        // Only this instance unregisters itself, its screenshot downloader and its power listener,
        // so a newer activity that has already registered stays set.
        if (appState.activity === this) {
            appState.activity = null
            appState.downloader = null
            appState.scheduler.stateFlow = {}
        }
        // Stage cleanup and scope cancellation run for every instance, registered or not.
        stage.clear()
        scope.cancel(); super.onDestroy()
    }

}
