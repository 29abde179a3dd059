/*
 * Three fitting strategies; Item holds one and compares it by identity.
 */
package app.signage2;

public enum FitMode {
    CONTAIN,
    COVER,
    STRETCH;
}
