/*
 * Writes commit text for CommitTextPainter. When the node's item is editable and the bold-head
 * option is on, the renderer is set to bold before the panel's visitCommit writes the text. Drops
 * are never allowed.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class JournalDropListener implements CommitTextSource {

  final JournalTab tab;

  JournalDropListener (JournalTab tab) {
    this.tab = tab;
  }

  @Override
  public boolean isDropAllowed () {
    return false;
  }

  public void applyCommit (@NotNull JournalCommit item, boolean highlighted, @NotNull Renderer renderer) {
    // The check reads the editable flag from the node's item, not from the commit passed in.
    if (item.getNode().getItem().isEditable()) {
      boolean headCommitBold = AbstractCommitLogView.showHeadCommitBold.getValue();
      if (headCommitBold) {
        renderer.setBold(true);
      }
    }

    this.tab.journal.visitCommit(item, highlighted, renderer);
  }

  @Override
  public void render (@NotNull Object item, boolean highlighted, @NotNull Renderer renderer) {
    applyCommit((JournalCommit)item, highlighted, renderer);
  }
}
