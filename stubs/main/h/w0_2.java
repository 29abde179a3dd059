// Stand-in for Media3's TrackGroup (obfuscated h.w0_2); only used as a type here.
package h;

public final class w0_2 {
}
