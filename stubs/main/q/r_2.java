// Stand-in for the Media3 lambda that reports an audio sink error (kind 7) to the audio event listener; the stand-in
// dispatcher has no listener to tell.
package q;

public final class r_2 implements Runnable {
    public r_2(f0.i0_2 dispatcher, Exception error, int kind) {
    }

    @Override
    public void run() {
    }
}
