/*
 * A commit message section that offers a single Select from Log action and is available only when
 * a repository ref was given. Its package-visible fields carry the ref, chooser services and owner
 * that the action uses to open the commit chooser.
 */
package norterex;

import java.util.Collections;
import java.util.List;

class LogSelectSource extends CommitMessageSection {
  LogSelectSource(CommitViewOptions commitViewPanel,
                  DialogParent parent,
                  RepositoryRef logSource,
                  ChooserServices settings,
                  DialogParent owner) {
    super(commitViewPanel, parent);
    this.logSource = logSource;
    this.settings = settings;
    this.parent = owner;
  }

  @Override
  public boolean isAvailable() {
    return logSource != null;
  }

  @Override
  protected List createActions(CommitMessageSection editor, List actions, final ActionContext trigger) {
    // The incoming action list is not extended; the result holds only the log action.
    return Collections.singletonList(new SelectFromLogAction(this, Messages.translate("Select from Log"), editor.getEditor()));
  }

  final RepositoryRef logSource;
  final ChooserServices settings;
  final DialogParent parent;

}
