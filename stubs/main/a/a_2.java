// Stand-in for an unidentified library type, the parameter of SignageBridge.newEmptyHolder.
package a;

public final class a_2 {
}
