/*
 * Builds a preferences page with a wrapping hint label and one check box, and moves the check box
 * state to and from a CompareWithWorkingTreeOption. createControl has to run before load or save,
 * since only it creates the check box.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;

/**
 * Preferences page for comparing: whether changed files are compared with the working tree.
 */
final class CompareToolsPanel implements ConfigurationPage {
    private final int width;
    private final DialogParent parent;
    /**
     * Stays null until createControl runs, so load or save called earlier throws
     * NullPointerException.
     */
    private Button compareWithWorkingTree;

    CompareToolsPanel(int width, @NotNull DialogParent parent) {
        this.width = width;
        this.parent = parent;
    }

    @Override
    public String getTitle() {
        return "Compare";
    }

    @NotNull
    @Override
    public Control createControl(@NotNull Composite parent) {
        final Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(1, false));
        final Label hint = new Label(composite, SWT.WRAP);
        hint.setText("Files with changes in the working tree can be compared with the working tree instead of the index.");
        // Fills the row across but not down. The width hint makes the label wrap instead of
        // widening the page; a width of 800 gives a hint of 80 pixels.
        final GridData hintData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
        hintData.widthHint = width / 10;
        hint.setLayoutData(hintData);
        compareWithWorkingTree = new Button(composite, SWT.CHECK);
        compareWithWorkingTree.setText("Compare with the working tree");
        return composite;
    }

    void load(@NotNull CompareWithWorkingTreeOption option) {
        compareWithWorkingTree.setSelection(option.isIndexAvailable());
    }

    /**
     * The option changes only here, so leaving the page without calling save keeps its old value.
     */
    void save(@NotNull CompareWithWorkingTreeOption option) {
        option.setCompareWithWorkingTree(compareWithWorkingTree.getSelection());
    }
}
