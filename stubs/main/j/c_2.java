// Stand-in for Media3's CueGroup (obfuscated j.c_2); only used as a type here.
package j;

public final class c_2 {
}
