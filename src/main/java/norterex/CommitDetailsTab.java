/*
 * Builds a focusable tab that stacks the commit table and the commit details panel of its owning
 * CommitTableDetailsPanel, and writes the view stack and both controls back into the owner's
 * fields. While it builds, it sorts each child control into a main or an extra focus set, and the
 * focus methods expose these sets read-only. A toolbar button offers commit message history and
 * reads the owner's logControl, which buildControl assigns.
 */
package norterex;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Supplier;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

class CommitDetailsTab extends FocusablePane {
    private final Set mainControls = new LinkedHashSet<>();
    private final Set extraControls = new LinkedHashSet<>();

    final Supplier selectionSupplier;

    final CommitTableDetailsPanel owner;

    CommitDetailsTab(CommitTableDetailsPanel owner, String keyId, String labelId, FocusGroupTracker focusTracker, Supplier selectionSupplier) {
        super(keyId, labelId, focusTracker);
        this.owner = owner;
        this.selectionSupplier = selectionSupplier;
    }

    @NotNull
    @Override
    protected Control createControl(@NotNull Composite composite) {
        ControlWrapper buttons = ControlWrapper.create(composite);

        // The history is shown only while the details control is visible; otherwise the entry
        // shows a hint instead.
        buttons.setContent(e -> e.addItem("Commit Message History", entry -> {
            if (owner.logControl.isVisible()) {
                owner.detailsPanel.showMessage(null, entry);
            } else {
                entry.showMessage("Please select Index or Working Tree.");
            }
        }));

        return buttons.getControl();
    }

    @NotNull
    @Override
    protected Control buildControl(@NotNull Composite parent) {
        BorderedComposite borderedComposite = BorderedComposite.create(parent);

        owner.viewStack = new ContainerPanel(borderedComposite.getContainer());
        owner.treeControl = createHistoryControl(owner.viewStack);
        owner.logControl = createDetailsControl(owner.viewStack);

        return borderedComposite.getBorderedComposite();
    }

    @Override
    protected Set getFocusableControls() {
        return Collections.unmodifiableSet(mainControls);
    }

    @Override
    protected Set getExtraFocusControls() {
        return Collections.unmodifiableSet(extraControls);
    }

    private Control createHistoryControl(Composite parent) {
        Composite sashComposite = owner.commitTable.create(parent);

        // The commit table must have at least one child. The first becomes the main focus control
        // and any others go to the extra set, which LinkedHashSet keeps in insertion order.
        Iterator<Control> iterator = Composites.findChildren(sashComposite, true).iterator();
        Assertions.isTrue(iterator.hasNext());
        mainControls.add(iterator.next());
        while (iterator.hasNext()) {
            extraControls.add(iterator.next());
        }

        owner.commitTable.showSelection(null, true);

        return sashComposite;
    }

    private Control createDetailsControl(Composite parent) {
        Control result = owner.detailsPanel.create(selectionSupplier, parent);
        // The panel's own control is a main focus target, and its extra controls join the extra
        // set.
        mainControls.add(owner.detailsPanel.getControl());
        extraControls.addAll(owner.detailsPanel.getExtraControls());
        return result;
    }
}
