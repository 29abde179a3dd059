/*
 * Adapts a LazyAction to Runnable so it can be posted to a Handler or a view. run passes control
 * straight to target.invoke() on whatever thread runs it and discards the returned Unit.
 */
package app.gallery;

/* Runnable that invokes a LazyAction; every kind does the same. */
public final class ActionRunnable implements Runnable { //ActionRunnable
    public final int kind;
    public final LazyAction target;

    public ActionRunnable(LazyAction target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                this.target.invoke();
                break;
            case 1:
                this.target.invoke();
                break;
            default:
                this.target.invoke();
        }
    }

}
