/*
 * Routes three SWT events of one StyledText to its LineLengthGuides owner: paint draws the guides
 * with the event's graphics context, resize recomputes them and redraws, and dispose resets the
 * owner.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;

/**
 * Paints the line-length guides, recomputes them when the widget is resized, and releases them
 * when it is disposed.
 */
final class LineGuideListener implements Listener {

    @NotNull
    private final LineLengthGuides owner;
    @NotNull
    private final StyledText text;

    LineGuideListener(@NotNull LineLengthGuides owner, @NotNull StyledText text) {
        this.owner = owner;
        this.text = text;
    }

    @Override
    public void handleEvent(Event event) {
        switch (event.type) {
            case SWT.Paint:
                owner.paintGuides(event.gc);
                break;
            case SWT.Resize:
                // Recomputing alone paints nothing; the redraw makes the widget paint again, so
                // the recomputed guides show.
                owner.computeGuides();
                text.redraw();
                break;
            case SWT.Dispose:
                owner.reset();
                break;
            default:
                break;
        }
    }
}
