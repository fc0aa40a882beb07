package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Clone wizard page that lets the user choose the branch to check out after cloning: the remote
 * HEAD or one of the source's refs.
 */
final class CloneProgressPage extends PageBase {

    private final CloneWizard wizard;
    private final List<Object> refs = new ArrayList<>();
    @Nullable
    private Object headRef;
    @Nullable
    private RemoteUri source;
    @Nullable
    private Combo refChoice;

    CloneProgressPage(@NotNull CloneWizard wizard, @NotNull Preferences preferences, @NotNull HostingProviders hostingProviders) {
        super("Branch", wizard);
        this.wizard = wizard;
        wizard.addPage(this);
    }

    @Override
    public String getDescription() {
        return source != null ? "Choose the branch to check out from '" + source.toUrlString(false) + "'." : "Choose the branch to check out.";
    }

    /**
     * Remembers the source whose refs are loaded; the result shows the source in the page once
     * the refs are set.
     */
    @NotNull
    public Result prepareRefs(@NotNull RemoteUri uri, @Nullable Shell shell) {
        source = uri;
        return parent -> updateChoice();
    }

    /**
     * The refs to choose from; headRef is the ref the remote HEAD points to, if known.
     */
    public void setRefs(@NotNull Collection refNames, @Nullable Object headRef) {
        refs.clear();
        refs.addAll(refNames);
        this.headRef = headRef;
        updateChoice();
    }

    @NotNull
    @Override
    public Control createControl(@NotNull Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(2, false));
        Label label = new Label(composite, SWT.NONE);
        label.setText("Check out:");
        refChoice = new Combo(composite, SWT.READ_ONLY | SWT.DROP_DOWN);
        refChoice.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        updateChoice();
        return composite;
    }

    @Override
    public void onNext() {
        // The wizard's state is what the clone runs with: with submodules, the chosen branch (none
        // for the remote HEAD), no post-clone action and the whole history (depth 0).
        int index = refChoice != null ? refChoice.getSelectionIndex() : 0;
        if (index <= 0) {
            wizard.setState(true, null, null, null, 0);
        } else {
            Object ref = refs.get(index - 1);
            wizard.setState(true, ref instanceof GitRef ? (GitRef) ref : null, null, null, 0);
        }
        // the local directory to clone into is asked for next (the wizard makes that page after this one)
        PageBase directoryPage = wizard.madeAfter(this);
        if (directoryPage != null) {
            wizard.showPage(directoryPage);
            return;
        }
        super.onNext();
    }

    private void updateChoice() {
        Combo combo = refChoice;
        if (combo == null || combo.isDisposed()) {
            return;
        }
        combo.removeAll();
        combo.add(headRef != null ? "Remote HEAD (" + ((GitRef) headRef).getAbbreviatedId() + ")" : "Remote HEAD");
        for (Object ref : refs) {
            combo.add(((GitRef) ref).getAbbreviatedId());
        }
        combo.select(0);
    }
}
