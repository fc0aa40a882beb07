/*
 * Branch panel action that cherry-picks every journal entry of the selected node. accepts gates
 * the action on the selection and the journal entries. perform hands the node and all entries to a
 * CherryPickJournal, using the panel model's refresh result as the progress owner.
 */
package norterex;

import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * 对 journal 中的条目执行 cherry-pick 的操作。
 */
public final class CherryPickJournalTask extends AbstractBranchPanelAction {
    private final CherryPickBase<JournalEntry> journalAction;

    /**
     * 创建该操作。
     *
     * @param model    The model on which this operation is applied.
     * @param repository The window session.
     */
    public CherryPickJournalTask(@NotNull BranchPanelModel model, @NotNull RepoView repository) {
        super(model, repository);
        // The title key git.cherryPick.journal becomes the task name detail once the operation
        // runs.
        journalAction = new CherryPickJournal(this, "git.cherryPick.journal", repository);
        init();
    }

    /**
     * 仅当存在单个选择、journal 不为空，并且所有条目都被 {@link MergeJournalHandler} 接受时才接受。
     *
     * @param model The current selection.
     * @return {@code true} 如果可以执行该操作。
     */
    @Override
    protected boolean accepts(@NotNull GenericNode node) {
        return accepts((BranchPanelModel) node);
    }

    @Override
    protected void perform(@NotNull Object model) {
        applyTo((BranchPanelModel) model);
    }

    private boolean accepts(@NotNull BranchPanelModel model) {
        if (model.getSingleSelection() == null) {
            return false;
        } else {
            List<JournalEntry> journal = this.getJournal(model).getEntries();
            if (journal.isEmpty()) {
                return false;
            } else {
                for(Iterator<JournalEntry> iterator = journal.iterator(); iterator.hasNext(); ) {
                    JournalEntry entry = iterator.next();
                    // One entry that does not need resolution rejects the whole journal; for
                    // example, three entries with the second failing return false.
                    if (!MergeJournalHandler.needsResolution(entry)) {
                        return false;
                    }
                }
                return true;
            }
        }
    }

    private void applyTo(@NotNull BranchPanelModel model) {
        ModelNode source = Assertions.notNull(model.getSingleSelection());
        this.journalAction.cherryPick(source, this.getJournal(model).getEntries(), source.getPanelModel().refresh());
    }

    @NotNull
    private Journal getJournal(@NotNull BranchPanelModel model) {
        // The same getBranches(true) journal feeds both the check and the pick.
        return model.getBranches(true);
    }
}
