/*
 * Lays out a commit panel with a document section and, when the constructor flag is set, a
 * line-history section. The document section is set to fill.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

public final class CommitDocumentPanel extends CommitPanelBase {

  public CommitDocumentPanel(final @NotNull Composite parent, final @NotNull PanelContext repository,
                             boolean enablePanelHistory) {
    super(parent, repository.getStore());
    this.lineHistoryEnabled = enablePanelHistory;
  }

  private final boolean lineHistoryEnabled;

  @NotNull
  @Override
  protected LayoutSpec createLayout() {
    LayoutSpec ls = new LayoutSpec();
    ls.add("document", 1, 10, true);
    // With the flag off, the layout holds only the document section.
    if (lineHistoryEnabled)
      ls.add("line-history", 1, 1, true);

    return ls;
  }

  @Override
  protected void configure(LayoutSpec ls) {
    // Sets fill on the document entry before the base class configures the rest of the layout.
    LayoutSpecs.find("document", ls).setFill(true);
    super.configure(ls);
  }



}
