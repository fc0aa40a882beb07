/*
 * Node action that copies the HEAD commit's message into the commit message view. It is enabled
 * when the model has a repository node and a HEAD state with a head commit. Applying it decodes
 * and trims the message, passes it to the repository's change listener, and selects the message
 * page.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Command to set the commit message to the HEAD commit message.
 */

public final class HeadMessageSetter extends GenericNodeAction {

//////////////////////////////// Fields ////////////////////////////////

  private final ChangesPanelLayout messageView;

/////////////////////////////// Operation ///////////////////////////////

  public HeadMessageSetter(@NotNull BranchPanelModel model, @NotNull ChangesPanelLayout messageView, @NotNull RepoView view) {
    super(model, view);
    this.messageView = messageView;
    registerListeners();
  }

  @Override
  protected boolean isDefaultEnabled() {
    return true;
  }

  /**
   * Whether the model can be applied.
   */
  protected boolean accepts(@NotNull BranchPanelModel model) {
    // Without a repository node there is no HEAD to read, so the action stays disabled.
    if (model.getRepositoryNode() == null) {
      return false;
    }
    HeadState state = findState(model);
    return ((state.getHeadCommit() != null));
  }

  protected void applyMessage(@NotNull BranchPanelModel model) {
    FileNode repoNode = model.getRepositoryNode();
    HeadState state = findState(model);
    HeadCommitInfo info = state.getHeadCommit();

    // The state is fetched again here, so both null checks are repeated instead of relying on
    // accepts having passed.
    if (repoNode != null && info != null) {
      // The raw message value is unescaped first, and then spaces, tabs and line breaks are
      // trimmed from it.
      String s = StringHelpers.trimChars(TextCodec.unescape((String) info.getMessageValue().value), " \t\r\n", false, true);

      repository.getChangeListener().onEntryWithMessage(repoNode, s);

      messageView.select("message");
    }
  }

  /**
   * Returns the HEAD state of the model's repository.
   */
  @NotNull
  private HeadState findState(@NotNull BranchPanelModel model) {
    return model.getHeadState(true);
  }

//////////////////////////////// Worker ////////////////////////////////

  @Override
  protected boolean isApplicable(@NotNull GenericNode node) {
    return accepts((BranchPanelModel) node);
  }

  @Override
  protected void apply(@NotNull Object node) {
    applyMessage((BranchPanelModel) node);
  }
}
