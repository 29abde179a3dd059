/*
 * Runnable that calls advance on its controller for every kind value, so one instance can be
 * posted to a Handler and later cancelled by identity.
 */
package app.gallery;

public final class AdvanceTask implements Runnable {
    public final int kind;
    public final PlaylistController controller;

    public AdvanceTask(PlaylistController playlistController, int kind) {
        this.kind = kind;
        this.controller = playlistController;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                this.controller.advance();
                break;
            default:
                this.controller.advance();
                break;
        }
    }
}
