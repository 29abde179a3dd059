package base;

/**
 * A node of the stage: emergency, a rule's or the default content, or the empty stage. The stage is
 * rebuilt only when the key of the chosen node changes.
 */
public abstract class StageNode {
    public abstract String key();
}
