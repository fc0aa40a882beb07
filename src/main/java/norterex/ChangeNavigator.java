/*
 * Action that steps to the previous or next change. It first tries to move within the shown file's
 * viewer, and only when that has no further change does it ask the view for the adjacent item. If
 * no adjacent item exists either, it shows "No more changes." and reports completion. The private
 * constructor only accepts offsets of -1 and 1.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class ChangeNavigator extends ToolAction<PreviewContext> {

    private final int offset;
    private final AbstractComparePreview view;
    private final FileViewBase changeSet;

    public static ActionBase previous(PreviewContext context, AbstractComparePreview view, FileViewBase changeSet) {
        return new ChangeNavigator(context, -1, view, changeSet);
    }

    public static ActionBase next(PreviewContext context, AbstractComparePreview view, FileViewBase changeSet) {
        return new ChangeNavigator(context, 1, view, changeSet);
    }

    private ChangeNavigator(@NotNull PreviewContext context, int offset, AbstractComparePreview view, FileViewBase changeSet) {
        super(context);

        Assertions.check(Math.abs(offset) == 1);
        this.offset = offset;
        this.view = view;
        this.changeSet = changeSet;

        reload();
    }

    @Override
    protected boolean isEnabled(@NotNull PreviewContext context) {
        return context.isActive() && view.hasCurrentItem();
    }

    @Override
    protected void applyTo(@NotNull PreviewContext context) {
        // Does nothing while view.isActive() returns true.
        if (view.isActive()) return;

        // Try moving inside current file
        if (changeSet.moveToChange(offset > 0)) return;

        // Else we have to switch the source
        if (view.navigateBy(offset)) view.showStatus(0, "");
        else {
            view.showStatus(offset, "No more changes.");
            ResourceManager.notifyDone();
        }
    }

}
