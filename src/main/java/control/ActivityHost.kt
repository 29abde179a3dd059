package control

import app.net.Pairing
import app.signage2.Manifest

/** What the service shows through the activity; called on the main thread only. */
interface ActivityHost {
    /** A manifest to draw; [fetched] forces a rebuild of the stage. */
    fun showState(manifest: Manifest, fetched: Boolean)

    /** The pairing screen with the current pairing code (null while it is being requested). */
    fun showPairing(state: Pairing?, rescue: Boolean)

    /** The server removed this device. */
    fun showUnpaired()

    /** The offline badge follows the service's offline flag. */
    fun showOffline(offline: Boolean)
}
