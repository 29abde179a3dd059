// Stand-in for Media3's DeleteTextSpan: marks text that is to be removed from a cue.
package render;

public final class DeletedSpan {
}
