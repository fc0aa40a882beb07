package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * 对所选节点执行 cherry-pick 的操作：打开对话框以选择要 cherry-pick 的提交，并在确认后执行。
 */
public final class CherryPickDialogAction extends AbstractBranchPanelAction {

    private final JournalStore journal;
    private final LogChooserContext commitFactory;

    /**
     * 如果当前正在进行 cherry-pick，则显示提示。
     *
     * @param source The node to cherry-pick.
     * @param repo The window session.
     * @return {@code true} 如果已经有一个 cherry-pick 正在进行中。
     */
    public static boolean checkInProgress(@NotNull FileNode source, @NotNull RepoView repo) {
        // Only a cherry-pick already in progress blocks; any other state returns false without a
        // message.
        if (source.getState() != RepositoryState.CHERRY_PICKING) {
            return false;
        }
        Dialogs.showWarning("sgCherryPickInProgress", Captions.title(), "There is currently a Cherry-Pick in progress.",
                            "You have to finish the Cherry-Pick before you can continue. To finish the Cherry-Pick use Commit, to abort use Discard.",
                            false, repo.getDialogParent());
        return true;
    }

    /**
     * 返回 cherry-pick 是否应立即提交更改。
     *
     * @param prefs The preference store to use.
     * @return {@code true} 如果应立即提交。
     */
    public static boolean isCommitEnabled(Preferences prefs) {
        // Commit after the pick defaults to true when the preference is unset.
        return prefs.getBoolean("git.cherryPick.commit", true);
    }

    public static void setCommitEnabled(boolean enabled, Preferences prefs) {
        prefs.putBoolean("git.cherryPick.commit", enabled);
    }

    /**
     * 返回 cherry-pick 时是否附加 SHA。
     *
     * @param prefs The preference store to use.
     * @return {@code true} 如果应附加 SHA。
     */
    public static boolean isAppendShaEnabled(Preferences prefs) {
        // Appending the SHA defaults to false when the preference is unset.
        return prefs.getBoolean("git.cherryPick.appendSha", false);
    }

    public static void setAppendShaEnabled(boolean enabled, Preferences prefs) {
        prefs.putBoolean("git.cherryPick.appendSha", enabled);
    }

    /**
     * 创建一个应用于特定模型节点的 cherry-pick 操作。
     *
     * @param model         The model on which this operation is applied.
     * @param journal       The journal store.
     * @param commitFactory The log chooser context.
     * @param context       A toolkit interface to the requesting context.
     */
    public CherryPickDialogAction(BranchPanelModel model, JournalStore journal, LogChooserContext commitFactory, RepoView context) {
        super(model, context);
        this.journal = journal;
        this.commitFactory = commitFactory;
        init();
    }

    /**
     * 只要选择是单个节点，就接受它。
     *
     * @param selection The current selection.
     * @return {@code true} 如果选择允许执行的操作。
     */
    @Override
    protected boolean accepts(@NotNull GenericNode node) {
        return accepts((BranchPanelModel) node);
    }

    @Override
    protected void perform(@NotNull Object model) {
        applyTo((BranchPanelModel) model);
    }

    private boolean accepts(@NotNull BranchPanelModel selection) {
        return selection.getSingleSelection() != null;
    }

    /**
     * 打开 cherry-pick 对话框，并在确认后执行 cherry-pick。
     *
     * @param selection The current selection.
     */
    private void applyTo(@NotNull BranchPanelModel selection) {
        // accepts guarantees a single selection, so notNull should not fail here.
        ModelNode source = Assertions.notNull(selection.getSingleSelection());
        // The early return happens when the node is open and the filter call returns true.
        if (source.isOpen() && ActionFilter.isActionAllowed(source, Captions.title(), false, true, this.repository)) {
            return;
        }
        this.repository.getDialogParent();
        // A false result from canRun stops the action before the dialog opens.
        if (!AbstractRepoAction.canRun(source, Captions.title(), this.repository.getDialogParent())) {
            return;
        }
        boolean canAmend = BranchState.canAmend(source);
        CherryPickCommitsDialog dialog = new CherryPickCommitsDialog(source, canAmend, this.commitFactory, this.repository,
                                                                  this.journal.journalOf(source).getRootsSettings());
        // The follow-up task runs the pick from the commits and options the dialog collected.
        dialog.show(new CherryPickFollowUp(this, dialog, source));
    }
}
