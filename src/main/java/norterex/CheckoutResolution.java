package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Asks how a commit or remote branch is checked out: by switching to a local branch at it
 * (fast-forwarding one that is behind), by creating a new local branch, or with a detached HEAD.
 * The choice is read through the getters once the dialog was confirmed.
 */
public final class CheckoutResolution extends SettingsDialog {

    @NotNull
    private final List<RefName3> targets;
    @NotNull
    private final List<RefName3> localBranches;
    @NotNull
    private final Map<RefName3, RefName3> diverged;
    @NotNull
    private final Map<RefName3, RefName3> fastForward;
    @NotNull
    private final RefState refState;

    @Nullable
    private Button localChoice;
    @Nullable
    private Combo localCombo;
    @Nullable
    private Button newChoice;
    @Nullable
    private Text newName;
    @Nullable
    private Button detachedChoice;

    @Nullable
    private RefName3 selectedRef;
    @Nullable
    private RefName3 branch;
    private boolean createBranch;
    private boolean detached;

    /**
     * @param targets       remote branches at the commit that no local branch tracks
     * @param localBranches local branches at the commit or tracking it
     * @param diverged      local branches whose history diverged from the remote branch they track
     * @param fastForward   local branches behind the remote branch they track, with that branch
     * @param refState      the state of the refs the choices were read from
     */
    public CheckoutResolution(@NotNull Set targets, @NotNull Set localBranches, @NotNull Map diverged, @NotNull Map fastForward,
                              @NotNull RefState refState, @NotNull DialogParent parent) {
        super(SWT.DIALOG_TRIM | SWT.RESIZE, "sgCheckoutResolution", "Check Out", "Choose how to check out the selected commit.", parent);
        this.targets = sortedRefs(targets);
        this.localBranches = sortedRefs(localBranches);
        this.diverged = (Map<RefName3, RefName3>) diverged;
        this.fastForward = (Map<RefName3, RefName3>) fastForward;
        this.refState = refState;
        setOkText(CheckoutTexts.getButtonText());
    }

    @NotNull
    private static List<RefName3> sortedRefs(@NotNull Set refs) {
        final List<RefName3> result = new ArrayList<>((Set<RefName3>) refs);
        result.sort((first, second) -> Comparators.compare(first.getFullName(), second.getFullName()));
        return result;
    }

    /** The state of the refs the choices were read from. */
    @NotNull
    public RefState getRefState() {
        return refState;
    }

    @NotNull
    @Override
    protected Control createBody(@NotNull Composite parent) {
        final Composite panel = new Composite(parent, SWT.NONE);
        panel.setLayout(new GridLayout(2, false));

        if (!localBranches.isEmpty()) {
            localChoice = radio(panel, "Switch to local branch:");
            localCombo = new Combo(panel, SWT.READ_ONLY);
            for (RefName3 local : localBranches) {
                localCombo.add(labelOf(local));
            }
            localCombo.select(0);
            localCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        }

        newChoice = radio(panel, "Create local branch:");
        newName = new Text(panel, SWT.SINGLE | SWT.BORDER);
        newName.setText(targets.isEmpty() ? "" : targets.get(0).getBranchName());
        newName.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        newName.addListener(SWT.Modify, e -> revalidate());

        detachedChoice = radio(panel, "Detached HEAD (no branch)");
        detachedChoice.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

        final Button initial = localChoice != null ? localChoice : !targets.isEmpty() ? newChoice : detachedChoice;
        initial.setSelection(true);
        return panel;
    }

    @NotNull
    private Button radio(@NotNull Composite panel, @NotNull String text) {
        final Button button = new Button(panel, SWT.RADIO);
        button.setText(text);
        button.addListener(SWT.Selection, e -> revalidate());
        focusGroup.add(button);
        return button;
    }

    @NotNull
    private String labelOf(@NotNull RefName3 local) {
        if (fastForward.containsKey(local)) {
            return local.getBranchName() + " (fast-forward to " + fastForward.get(local).getShortName() + ")";
        }
        if (diverged.containsKey(local)) {
            return local.getBranchName() + " (diverged from " + diverged.get(local).getShortName() + ")";
        }
        return local.getBranchName();
    }

    @Override
    protected void validate() throws ValidationException {
        super.validate();
        if (newChoice != null && newChoice.getSelection()) {
            final String name = newName != null ? newName.getText().trim() : "";
            if (name.isEmpty() || !RefName3.isValidName(RefName3.branch(name).getFullName())) {
                throw new ValidationException("Please enter a valid branch name.");
            }
        }
    }

    @Override
    protected void applySelection() {
        selectedRef = null;
        branch = null;
        createBranch = false;
        detached = false;
        if (localChoice != null && localChoice.getSelection() && localCombo != null) {
            final RefName3 local = localBranches.get(Math.max(0, localCombo.getSelectionIndex()));
            final RefName3 remote = fastForward.get(local);
            if (remote != null) {
                // A branch behind its remote branch is moved to it while it is checked out.
                selectedRef = remote;
                branch = local;
                createBranch = true;
            } else {
                selectedRef = local;
            }
        } else if (newChoice != null && newChoice.getSelection() && newName != null) {
            branch = RefName3.branch(newName.getText().trim());
            createBranch = true;
            selectedRef = targets.isEmpty() ? null : targets.get(0);
        } else {
            detached = true;
        }
        super.applySelection();
    }

    /** The ref to check out, null to check out the commit itself. */
    @Nullable
    public RefName3 getSelectedRef() {
        return selectedRef;
    }

    /** The branch to create or move, null if none. */
    @Nullable
    public RefName3 getBranch() {
        return branch;
    }

    public boolean isCreateBranch() {
        return createBranch;
    }

    public boolean isDetached() {
        return detached;
    }
}
