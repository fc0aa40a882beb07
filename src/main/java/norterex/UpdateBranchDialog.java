/*
 * Dialog that lets the user choose between updating to the given branch or to one of the offered
 * bookmarks, with an option to discard local changes. createControl builds two radio choices
 * sharing one group, a combo of ref labels and a checkbox, and the combo is enabled only while the
 * bookmark choice is selected. On OK the combo applies its value first. saveSelection then stores
 * the chosen ref and the discard flag, which callers read through getSelectedRef and
 * isDiscardLocalChanges.
 */
package norterex;

import java.util.Collection;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.eclipse.swt.SWT;

public final class UpdateBranchDialog extends SettingsDialog {

    public UpdateBranchDialog(@NotNull BookmarkRequest branchRef, @NotNull Collection refs,
            @Nullable BookmarkRequest currentRef, @NotNull DialogParent dialogParent) {
        super(SWT.SHEET | SWT.DIALOG_TRIM | SWT.RESIZE, "shUpdateCommit", "Update to branch or bookmark",
                "Decide whether to update to a branch or bookmark.", Icons.updateIcon(), dialogParent);
        // Requires at least one ref; an empty collection fails here, before any control is built.
        Assertions.check(refs.size() > 0);
        branchRef_ = branchRef;
        refs_ = refs;
        currentRef_ = currentRef;
        setTitle(UpdateCommitTexts.getUpdateName());
        getHelpLabel().setHelpText(UpdateCommitTexts.getUpdateDescription());
    }

    @Override
    @NotNull
    protected Control createControl(@NotNull Composite composite) {
        Composite parent = Widgets.createComposite(composite);
        EditorGroup group = new EditorGroup();
        ChoiceEditor branchRadio = new ChoiceEditor("Update branch '" + branchRef_.getRefName() + "'", group, parent);
        bookRadio_ = new ChoiceEditor(Messages.get("Update bookmark"), group, parent);
        refCombo_ = new BranchRefCombo(this, null, parent);
        List items = CollectionUtils.transform(refs_, new RefLabelProvider(this));
        refCombo_.setItems(items);
        if (currentRef_ != null)
            items.remove(currentRef_);
        int itemCount = items.size();
        // Only when at least one item remains is the first item selected in the combo and the
        // bookmark radio preselected.
        if (itemCount > 0) {
            refCombo_.select((BookmarkRequest) items.get(0));
            bookRadio_.select();
        }
        discardCheck_ = new AgreementEditor("Throw away local changes", parent);
        EditorListener refListener = editor -> updateRefSelection();
        // Called once directly so that the combo's enabled state matches the initial radio
        // selection before any listener fires.
        updateRefSelection();
        branchRadio.addListener(refListener);
        bookRadio_.addListener(refListener);
        branchRadio.addListener(changeListener);
        bookRadio_.addListener(changeListener);
        discardCheck_.addListener(changeListener);
        // create layout
        GridBuilder layout = GridBuilder.create(parent);
        layout.begin();
        layout.reset();
        layout.spacing();
        layout.add(branchRadio, layout.currentRow(), 0, 1, 3);
        layout.nextRow();
        layout.add(bookRadio_, layout.currentRow(), 0);
        layout.add(refCombo_.getEditor().getControl(), layout.currentRow(), 2);
        layout.finish();
        layout.add(discardCheck_, layout.currentRow(), 0, 1, 3);
        return parent;
    }

    @Override
    protected void onOk() {
        // Runs before super.onOk, so the combo's pending value is applied before the base dialog
        // finishes its OK handling.
        refCombo_.apply();
        super.onOk();
    }

    @Override
    protected void saveSelection() {
        // selectedRef_ is null whenever the branch radio is chosen, so a null from getSelectedRef
        // covers the branch option.
        selectedRef_ = bookRadio_.isSelected() ? (BookmarkRequest) refCombo_.getSelection() : null;
        discardLocalChanges = discardCheck_.isChecked();
        super.saveSelection();
    }

    @Nullable
    public BookmarkRequest getSelectedRef() {
        return selectedRef_;
    }

    public boolean isDiscardLocalChanges() {
        return discardLocalChanges;
    }

    private void updateRefSelection() {
        refCombo_.setEnabled(bookRadio_.isSelected());
    }

    private final BookmarkRequest branchRef_;
    private final Collection refs_;
    private final BookmarkRequest currentRef_;
    private ChoiceEditor bookRadio_;
    private ComboBase refCombo_;
    private AgreementEditor discardCheck_;
    private BookmarkRequest selectedRef_;
    private boolean discardLocalChanges;

}
