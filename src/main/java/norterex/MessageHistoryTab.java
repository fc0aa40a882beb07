package norterex;

import java.util.Collections;
import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Pane for commit message history; focus goes to the history panel's control.
 */
class MessageHistoryTab extends FocusablePane {
  final RepositoryTab owner;

  MessageHistoryTab(RepositoryTab tab, String key, String title, FocusGroupTracker tracker) {
    super(key, title, tracker);
    owner = tab;
  }

  @Override
  @NotNull
  protected Control createControl(@NotNull Composite composite) {
    ControlWrapper wrapper = ControlWrapper.create(composite);
    // The menu item loads the repo view's messages into the history panel for the chosen ref.
    wrapper.setContent((ItemVisitor) menu -> menu.addItem("Commit Message History", ref -> owner.historyPanel.loadMessages(owner.repoView.getMessages(), ref)));
    Control control = wrapper.getControl();
    return control;
  }

  @Override
  @NotNull
  protected Control buildControl(@NotNull Composite composite) {
    BorderedComposite bordered = BorderedComposite.create(composite);
    // Branches are read through a supplier each time, so the panel always sees the current
    // selection.
    owner.historyPanel.bind(owner.getSelectedBranches(), bordered.getContainer());
    Composite cmp = bordered.getBorderedComposite();
    return cmp;
  }

  @Override
  protected Set getFocusableControls() {
    return Collections.singleton(owner.historyPanel.getControl());
  }

  @Override
  protected Set getExtraFocusControls() {
    return owner.historyPanel.getExtraControls();
  }
}
