/*
 * Supplies the message pane of a RepositoryTab. Its header is a ControlWrapper whose drop-down
 * menu is filled from the owner's CommitView, and its body is that CommitView's control inside a
 * plain bordered composite. For focus tracking, the message control is the pane's focusable
 * control and the view's action controls are its extra ones.
 */
package norterex;

import java.util.Collections;
import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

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
    // The drop-down menu offers the commit view's message history and message sources.
    wrapper.setContent((ItemVisitor) menu -> menu.addMenu(ref -> owner.historyPanel.addMenuItems(owner.repoView.getChooserContext(), ref)));
    return wrapper.getControl();
  }

  @Override
  @NotNull
  protected Control buildControl(@NotNull Composite composite) {
    BorderedComposite bordered = BorderedComposite.create(composite);
    // getSelectedBranches hands over a supplier, so the commit view gets the selected branch names
    // worked out anew on each call.
    owner.historyPanel.createControl(owner.getSelectedBranches(), bordered.getContainer());
    return bordered.getBorderedComposite();
  }

  @Override
  protected Set getFocusableControls() {
    return Collections.singleton(owner.historyPanel.getMessageControl());
  }

  @Override
  protected Set getExtraFocusControls() {
    return owner.historyPanel.getActionControls();
  }
}
