/*
 * Commit chooser dialog for picking the single revision to update to, with a checkbox for throwing
 * away local changes. The constructor configures the chooser controller and reloads it. validate
 * demands exactly one selected commit, and saveSelection then stores that commit's id and the
 * checkbox state for getRevision and isDiscardLocal.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

final class UpdateToRevisionDialog extends CommitChooserDialog {

    public UpdateToRevisionDialog(RepositoryGraphNode node, ChooserServices repoOptions, UiContext updateOptions,
            @NotNull DialogParent dialogParent) {
        super(RepositoryRef.of(node), UpdateCommitTexts.getTitle(), UpdateCommitTexts.getDescription(), null,
                repoOptions, null, dialogParent);
        configure("hg.update", 700, updateOptions);
        setTitle(UpdateTexts.getUpdateName());
        setDescription(UpdateTexts.getUpdateDescription());
        // Reloaded at the end of the constructor, after the configuration and texts are set.
        getController().reload();
    }

    @Override
    protected void validate(ChooserController controller) throws ValidationException {
        controller.requireSingleSelection("Select exactly one revision to update to.");
    }

    @Override
    @NotNull
    protected Control createControl(@NotNull Composite parent) {
        Composite dialogArea = Widgets.createComposite(parent);
        discardCheck_ = new AgreementEditor("Throw away local changes", dialogArea);
        Composite revisionArea = createChooserArea(dialogArea);
        // Both the checkbox and the commit filter report to changeListener, so a change in either
        // one reaches the dialog's change handling.
        discardCheck_.addListener(changeListener);
        setCommitFilter(changeListener);
        // create layout
        GridBuilder layout = GridBuilder.create(dialogArea);
        layout.spacing();
        layout.fill();
        layout.nextRow();
        layout.currentRow();
        layout.add(revisionArea, 0, 0);
        layout.add(discardCheck_, 2, 0);
        return dialogArea;
    }

    @Override
    protected void saveSelection() {
        discardLocal_ = discardCheck_.isChecked();
        // validate requires a single selection; if the selection is missing here, notNull fails
        // instead of storing null.
        revision_ = Assertions.notNull(getController().getSelection()).getCommitId();
        super.saveSelection();
    }

    @NotNull
    public CommitId getRevision() {
        return revision_;
    }

    public boolean isDiscardLocal() {
        return discardLocal_;
    }

    private CommitId revision_;
    private AgreementEditor discardCheck_;
    private boolean discardLocal_;

}
