package norterex;

import org.eclipse.swt.SWT;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The commands that take a change from one side of a compare into the other, and their options.
 */
public final class MergeExecutor {

    public static final Action TAKE_LEFT = Action.create("compareTakeLeft");
    public static final Action TAKE_RIGHT = Action.create("compareTakeRight");
    public static final Action FOCUS_NEXT_CHANGE = Action.create("compareFocusNextChange");
    public static final Action TRIM_INNER_LINE_CHANGES = Action.create("compareTrimInnerLineChanges");

    /** The key the action that finishes a merge with its result is registered under. */
    public static final Action RESULT = Action.create("compareMergeResult");

    // the group whose key bindings apply in compare views only
    private static final String GROUP = "File Compare ";

    private MergeExecutor() {
    }

    /**
     * Binds the merge view's commands for the session: with takingChanges, taking the left or the
     * right side into every item of the session. The merge works in the working tree at root and
     * shows the diffs of the factory; dialogs open for the parent.
     */
    public static void execute(@NotNull MergeSession session, @NotNull java.nio.file.Path root, boolean takingChanges,
                               @Nullable DialogParent parent, @NotNull MergeDiffFactory diffs, @NotNull ResultSink sink,
                               @NotNull ExecutionContext context) {
        if (!takingChanges) {
            return;
        }
        sink.register(TAKE_LEFT, new MergeSideAction(session, true), context);
        sink.register(TAKE_RIGHT, new MergeSideAction(session, false), context);
    }

    /**
     * Sets up the controls of a view that shows one document beside an annotation column, e.g. a
     * blame view: the text can be edited only where changes can be taken into it, and the
     * annotation column is redrawn whenever the text scrolls, so both show the same lines.
     * Controls that do not exist yet are left alone.
     */
    public static void configure(@NotNull TreeFilterSource source, @NotNull Configuration configuration, boolean takingChanges,
                                 @Nullable DialogParent parent, @NotNull TreeFilterSource visibilityFilter,
                                 @Nullable org.eclipse.swt.widgets.Control mainControl,
                                 @Nullable org.eclipse.swt.widgets.Control annotationControl) {
        if (mainControl instanceof org.eclipse.swt.custom.StyledText && !mainControl.isDisposed()) {
            final org.eclipse.swt.custom.StyledText text = (org.eclipse.swt.custom.StyledText) mainControl;
            text.setEditable(takingChanges);
            if (annotationControl != null && !annotationControl.isDisposed()) {
                text.addListener(SWT.Paint, e -> {
                    if (!annotationControl.isDisposed()) {
                        annotationControl.redraw();
                    }
                });
            }
        }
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
