package norterex;

import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Layout of a Mercurial project window: the repository tree and branches on the left, the files
 * and the changes in the middle, outgoing commits and output on the right. Named layouts
 * ("main", ...) are kept in the perspectives settings. The Git repository window's layout
 * (ChangesPanelLayout) keeps these layout actions and adds the commit message view.
 */
public class PanelLayout extends LayoutComposite implements LayoutActions {
    @NotNull
    private final LayoutView view;
    @Nullable
    private SettingsNode perspectives;
    @Nullable
    private DialogParent dialogParent;
    @Nullable
    private String current;

    public PanelLayout(@NotNull Composite parent, @NotNull LayoutView view) {
        super(parent, view);
        this.view = view;
    }

    /** Where the named layouts are kept, and the window the layout belongs to. */
    public void configure(@NotNull SettingsNode perspectives, @NotNull DialogParent dialogParent) {
        this.perspectives = perspectives;
        this.dialogParent = dialogParent;
        // the perspective shown last, also in a window that restores none when it opens
        current = perspectives.getString("perspective", "main");
    }

    /** Shows the layout stored under the name; "main" falls back to the default, others to the full one. */
    public void restoreLayout(@NotNull String name) {
        current = name;
        if (perspectives != null) {
            perspectives.putString("perspective", name);
        }
        final String stored = perspectives != null ? perspectives.getString(name, null) : null;
        if (stored != null && LayoutNodes.parse(stored) != null) {
            view.setLayoutModel(stored);
            refreshLayout();
        }
        else {
            resetLayout(!"main".equals(name));
        }
    }

    /** Stores the shown layout under the name it was restored from. */
    public void saveLayout() {
        final String layout = view.getLayoutModel();
        if (perspectives != null && current != null && layout != null) {
            perspectives.putString(current, layout);
        }
    }

    @Override
    protected LayoutNode createDefaultLayout() {
        final LayoutNode tree = new LayoutNode();
        tree.add("directories", 2, 3, true);
        tree.add("branches", 1, 2, true);
        final LayoutNode right = new LayoutNode();
        right.add("outgoing", 3, 1, true);
        right.add("output", 3, 1, false);
        final LayoutNode center = new LayoutNode();
        center.add("files", 7, 2, true);
        center.add("changes", 10, 2, true);
        center.addGroup(right);
        final LayoutNode root = LayoutNodes.createRoot();
        root.addGroup(tree);
        root.addGroup(center);
        return root;
    }

    @Override
    protected LayoutNode createFullLayout() {
        final LayoutNode left = new LayoutNode();
        left.add("directories", 2, 1, true);
        left.add("files", 7, 1, true);
        final LayoutNode right = new LayoutNode();
        right.add("branches", 1, 1, true);
        right.add("outgoing", 3, 1, true);
        right.add("output", 3, 1, true);
        final LayoutNode root = LayoutNodes.createRoot();
        root.addGroup(left);
        root.add("changes", 10, 3, true);
        root.addGroup(right);
        return root;
    }

    @NotNull
    @Override
    public ActionBase layoutAction(@NotNull String name) {
        return new ActionBase(name) {
            {
                // the perspectives are one radio group, the restored one marked
                setRadio(true);
            }

            @Override
            protected boolean isChecked() {
                return name.equals(current);
            }

            @Override
            protected void execute() {
                saveLayout();
                restoreLayout(name);
            }
        };
    }

    /** Maximizes the view that has the focus within its split, or restores it. */
    @NotNull
    @Override
    public ActionBase maximizeRestoreAction() {
        return new ActionBase("Maximize/Restore View") {
            @Override
            protected void execute() {
                final Control child = findFocusedSplitChild();
                if (child != null) {
                    final SashForm sash = (SashForm) child.getParent();
                    sash.setMaximizedControl(sash.getMaximizedControl() == child ? null : child);
                }
            }
        };
    }

    /** Hides the view that has the focus. */
    @NotNull
    @Override
    public ActionBase hideViewAction() {
        return new ActionBase("Hide View") {
            @Override
            protected void execute() {
                final Control child = findFocusedSplitChild();
                if (child != null) {
                    hide(child);
                }
            }
        };
    }

    @NotNull
    @Override
    public ActionBase viewAction(@NotNull String id) {
        return new ActionBase(id) {
            @Override
            protected void execute() {
                select(id);
            }
        };
    }

    /** The control directly inside a split that holds the focus, null when no view has it. */
    @Nullable
    private Control findFocusedSplitChild() {
        final Display display = dialogParent != null ? dialogParent.getDisplay() : Display.getCurrent();
        Control control = display != null ? display.getFocusControl() : null;
        while (control != null && !(control.getParent() instanceof SashForm)) {
            control = control.getParent();
        }
        return control;
    }
}
