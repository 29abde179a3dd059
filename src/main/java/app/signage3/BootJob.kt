/*
 * Runs one startup step picked by kind: receive from downloadLock or syncLock, enrol, or check
 * updates.
 */
package app.signage3

internal class BootJob(
    private val service: SignageService,
    private val kind: Int,
) {
    suspend operator fun invoke() = when (kind) {
        0 -> { service.downloadLock.receive(); Unit }
        1 -> service.syncLock.receive()
        2 -> service.enrol()
        else -> service.checkUpdates()
    }
}
