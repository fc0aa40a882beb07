package norterex;

import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.eclipse.swt.SWT;

/**
 * Asks for the remote repository of a pull or a push, and for a pull whether the fetched commits
 * are merged or the local ones rebased onto them.
 */
final class RemoteChoiceDialog extends AbstractDialog {
    @NotNull
    private final List<LocalBranchData> remotes;
    @Nullable
    private final String initialRemote;
    private final boolean offerRebase;
    private final boolean rebaseDefault;
    private ComboBase remoteCombo;
    @Nullable
    private ChoiceEditor rebaseButton;
    @Nullable
    private LocalBranchData remote;
    private boolean rebase;

    /**
     * @param offerRebase whether the merge or rebase choice is shown, preselected by rebaseDefault
     */
    RemoteChoiceDialog(@NotNull String key, @NotNull String title, @NotNull String description, @NotNull String okText,
                       @NotNull List<LocalBranchData> remotes, @Nullable String initialRemote, boolean offerRebase,
                       boolean rebaseDefault, @NotNull DialogParent parent) {
        super(SWT.SHEET | SWT.DIALOG_TRIM, key, title, description, parent);
        this.remotes = remotes;
        this.initialRemote = initialRemote;
        this.offerRebase = offerRebase;
        this.rebaseDefault = rebaseDefault;
        setTitle(title);
        getOkButton().setText(okText);
    }

    @NotNull
    @Override
    protected Control createControl(@NotNull Composite parent) {
        final Composite panel = Widgets.createPanel(parent);
        remoteCombo = RemoteSupport.createRemoteCombo(RemoteTexts.getRemoteLabel(), panel);
        remoteCombo.setItems(remotes);
        for (LocalBranchData candidate : remotes) {
            if (candidate.getName().equals(initialRemote)) {
                remoteCombo.select(candidate);
            }
        }
        final GridBuilder grid = GridBuilder.create(panel);
        grid.reset();
        grid.expandColumns();
        grid.fillRows();
        grid.add(remoteCombo.getControl(), grid.currentRow(), 0);
        if (offerRebase) {
            final EditorGroup group = new EditorGroup();
            final ChoiceEditor mergeButton = new ChoiceEditor("Merge fetched commits", group, panel);
            rebaseButton = new ChoiceEditor("Rebase local commits onto fetched commits", group, panel);
            if (rebaseDefault) {
                rebaseButton.select();
            } else {
                mergeButton.select();
            }
            grid.nextRow();
            grid.add(mergeButton.getControl(), grid.currentRow(), 0, 1, 3);
            grid.nextRow();
            grid.add(rebaseButton.getControl(), grid.currentRow(), 0, 1, 3);
        }
        getEditorRegistry().registerCheckingEditor(remoteCombo, editor -> {
            if (typedRemote() == null) {
                throw new ValidationException("Please choose or enter the name of a remote repository.");
            }
        });
        return panel;
    }

    /** Reads the choices before the controls are disposed. */
    @Override
    protected void storeSelection() {
        remote = typedRemote();
        rebase = rebaseButton != null && rebaseButton.isSelected();
        super.storeSelection();
    }

    /** The remote whose name is typed or picked in the Remote field, null for none. */
    @Nullable
    private LocalBranchData typedRemote() {
        for (LocalBranchData candidate : remotes) {
            if (candidate.getName().equals(remoteCombo.getCombo().getText().trim())) {
                return candidate;
            }
        }
        return null;
    }

    /** The chosen remote; only valid after OK. */
    @Nullable
    public LocalBranchData getRemote() {
        return remote;
    }

    /** Whether a pull rebases; only valid after OK. */
    public boolean isRebase() {
        return rebase;
    }
}
