/*
 * Runs one step picked by index, using the string in extra: refresh the manifest, poll plays, or
 * upload a screenshot.
 */
package app.signage3

import app.net.RetryableException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay

internal class ScreenshotJob(
    private val service: SignageService,
    private val index: Int,
    private val extra: Ref.ObjectRef<String>,
) {
    suspend operator fun invoke() = when (index) {
        0 -> service.refreshManifest(extra.element)
        1 -> service.pollPlays(extra.element)
        else -> try {
            coroutineScope { uploadScreenshot(service, extra) }
        } catch (e: RetryableException) {
            service.clearState()
            service.runOnMain { service.showPairing() }
            delay(4000)
        }
    }
}
