package norterex;

import org.eclipse.swt.SWT;
import org.jetbrains.annotations.NotNull;

/**
 * The commands that take a change from one side of a compare into the other, and their options.
 */
public final class MergeExecutor {

    public static final Action TAKE_LEFT = Action.create("compareTakeLeft");
    public static final Action TAKE_RIGHT = Action.create("compareTakeRight");
    public static final Action FOCUS_NEXT_CHANGE = Action.create("compareFocusNextChange");
    public static final Action TRIM_INNER_LINE_CHANGES = Action.create("compareTrimInnerLineChanges");

    // the group whose key bindings apply in compare views only
    private static final String GROUP = "File Compare ";

    private MergeExecutor() {
    }

    public static void registerActions(@NotNull ActionTable table) {
        table.add(TAKE_LEFT, "Take Left").setGroup(GROUP).setKey(PlatformKeys.PRIMARY_MODIFIER, SWT.ARROW_RIGHT);
        table.add(TAKE_RIGHT, "Take Right").setGroup(GROUP).setKey(PlatformKeys.PRIMARY_MODIFIER, SWT.ARROW_LEFT);
    }

    /**
     * Registers the option commands; the focus option only where changes can be taken.
     */
    public static void registerOptionActions(boolean takingChanges, @NotNull ActionTable table) {
        table.add(TRIM_INNER_LINE_CHANGES, CompareLabels.trimInnerLineChanges()).setGroup(GROUP);
        if (takingChanges) {
            table.add(FOCUS_NEXT_CHANGE, CompareLabels.focusNextChange()).setGroup(GROUP);
        }
    }

    /**
     * Adds the view option every compare view has; the focus option is registered only where
     * changes can be taken, so it is not added here.
     */
    public static void registerViewOptions(@NotNull Menu menu, @NotNull ActionRegistry actions) {
        menu.addItem(TRIM_INNER_LINE_CHANGES, CompareLabels.trimInnerLineChanges(), actions);
    }

    public static void addMergeItems(@NotNull Menu menu, @NotNull ActionRegistry actions) {
        menu.addItem(TAKE_LEFT, "Take Left", actions);
        menu.addItem(TAKE_RIGHT, "Take Right", actions);
    }
}
