/*
 * Describes the panel arrangement of the changes view as trees of named LayoutNode entries.
 * buildLayout produces the default tree, in which only the message entry depends on a flag. It is
 * shared by createDefaultLayout and by applyLayout, which converts the tree and installs it on a
 * LayoutView. createFullLayout gives a separate, flatter arrangement.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

public final class ChangesPanelLayout extends PanelLayout {
    /**
     * Static entry point for switching the message entry on an existing view without needing a
     * ChangesPanelLayout instance.
     */
    public static void applyLayout(LayoutView panel, boolean messageVisible) {
        panel.setLayoutModel(LayoutNodes.toLayout(ChangesPanelLayout.buildLayout(messageVisible)));
    }

    public ChangesPanelLayout(@NotNull Composite parent, @NotNull LayoutView view) {
        super(parent, view);
        if (parent == null) {
            ChangesPanelLayout.failNotNull(0);
        }
        if (view == null) {
            ChangesPanelLayout.failNotNull(1);
        }
    }

    @Override
    protected LayoutNode createDefaultLayout() {
        // The default layout always shows the message entry.
        return ChangesPanelLayout.buildLayout(true);
    }

    /**
     * Three top-level parts: a left group of directories, files and message, then the changes
     * entry, then a right group of branches, outgoing and output. Every entry in the right group
     * gets false as its flag.
     */
    @Override
    protected LayoutNode createFullLayout() {
        LayoutNode left = new LayoutNode();
        left.add("directories", 2, 1, true);
        left.add("files", 7, 1, true);
        left.add("message", 3, 1, true);
        LayoutNode right = new LayoutNode();
        right.add("branches", 1, 1, false);
        right.add("outgoing", 3, 1, false);
        right.add("output", 3, 1, false);
        LayoutNode root2 = LayoutNodes.createRoot();
        root2.addGroup(left);
        root2.add("changes", 10, 3, true);
        root2.addGroup(right);
        return root2;
    }

    /**
     * Nests as root, then topContent, then a tree group (directories, branches) beside a center
     * group. The center group holds files and message, then changes, then outgoing and output.
     * showMsg sets only the message entry's flag.
     */
    private static LayoutNode buildLayout(boolean showMsg) {
        LayoutNode tree = new LayoutNode();
        tree.add("directories", 2, 3, true);
        tree.add("branches", 1, 2, true);
        LayoutNode left = new LayoutNode();
        left.add("files", 7, 2, true);
        left.add("message", 3, 1, showMsg);
        LayoutNode right = new LayoutNode();
        right.add("outgoing", 3, 1, true);
        right.add("output", 3, 1, false);
        LayoutNode center = new LayoutNode();
        center.addGroup(left);
        center.add("changes", 10, 2, true);
        center.addGroup(right);
        LayoutNode topContent = new LayoutNode();
        topContent.addGroup(tree);
        topContent.addGroup(center);
        LayoutNode root2 = LayoutNodes.createRoot();
        root2.addGroup(topContent);
        return root2;
    }

    /**
     * Always throws IllegalArgumentException naming the null parameter.
     */
    private static void failNotNull(int n) {
        Object[] objectArray = new Object[1];
        switch (n) {
            default: {
                objectArray[0] = "0";
                break;
            }
            case 1: {
                objectArray[0] = "1";
            }
        }
        String string = String.format("Argument %s for @NotNull parameter must not be null", objectArray);
        throw new IllegalArgumentException(string);
    }
}
