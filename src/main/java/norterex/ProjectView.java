package norterex;

import java.util.Collection;
import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * Base for project views; the active flag is fixed when the view is built and returned by
 * isCreatedActive.
 */
public abstract class ProjectView implements Activatable, ToolActionFactory {
    private final boolean active;
    protected final ProjectTreeNode owner;
    
    public abstract Control createControl(Composite composite);
    public abstract void reload();
    public abstract void open(Shell shell, ActionBase action, ToolMenuPopulator menuPopulator);
    public abstract void close();
    public abstract AbstractTreeBase getContext();
    
    protected ProjectView(boolean active, ProjectTreeNode owner) {
        this.active = active;
        this.owner = owner;
    }

    public final ProjectTreeNode getOwner() {
        return owner;
    }

    /** The display of the owner's window. */
    public Display getDisplay() {
        return owner.getShell().getDisplay();
    }

    public boolean isCreatedActive() {
        return active;
    }

    public abstract void setEnabled(boolean flag);
    public abstract void activate();
    public abstract ActionContext getSettings();
    public abstract Collection getItems();
    public abstract ProjectHost getHost();
    
    @NotNull
    public abstract Set getKeys();

    public abstract void select(@NotNull Set set, boolean flag, boolean flag1);
    public abstract void setSelection(@NotNull Set set);
    public abstract RepositoryModel getModel();
    
    /**
     * Lays out three rows in composite3: the view's layout on top, taking the excess height, the
     * line of the notices shown to the view's place below it, and the revision list panel (the
     * status bar) at the bottom.
     */
    protected void layoutToolbar(ToolbarControl toolbar, AppContext.Notices options, NoticePlace model, RevisionListPanel revisionListPanel, Composite composite3) {
        // The bottom control is created first so it exists before the grid places it.
        Control control = revisionListPanel.createControl(composite3);
        GridBuilder gridbuilder = GridBuilder.create(composite3);
        gridbuilder.noSpacing();
        // macOS gets extra spacing on top of the no-spacing layout.
        if (UiPlatform.isMacOs()) {
            gridbuilder.addExtraSpacing();
        }
        gridbuilder.place(toolbar.getControl(), gridbuilder.topSlot(), 0);
        gridbuilder.placeFilled(PanelFactory.createPanel(model, options, composite3), gridbuilder.centerSlot(), 0, false, false, true, true);
        gridbuilder.place(control, gridbuilder.bottomSlot(), 0);
    }
}
