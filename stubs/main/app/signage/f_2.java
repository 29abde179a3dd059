// Stand-in for an unidentified library interface SignageBridge implements; it asks for nothing.
package app.signage;

public interface f_2 {
}
