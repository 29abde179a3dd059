/*
 * Four transition styles; Item stores one alongside a transitionMs duration.
 */
package app.signage2;

public enum Transition {
    NONE,
    FADE,
    SLIDE,
    ZOOM;
}
