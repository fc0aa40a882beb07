/*
 * Immutable pair of left and right editor states plus a per-side blocks flag, returned by
 * AbstractChangesView.getSelectionState.
 */
package norterex;

public final class ChangesSelectionState {

  public final EditorState leftView;
  public final EditorState rightView;

  public final boolean leftBlocks;
  public final boolean rightBlocks;

  public ChangesSelectionState(EditorState leftView, EditorState rightView, boolean leftBlocks, boolean rightBlocks) {
    this.leftView = leftView;
    this.rightView = rightView;
    this.leftBlocks = leftBlocks;
    this.rightBlocks = rightBlocks;
  }
}
