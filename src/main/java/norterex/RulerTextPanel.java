package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A text control with a line number ruler on its left and an overview ruler on its right. The
 * subclass creates the text control and provides the editing operations declared here.
 */
public abstract class RulerTextPanel {

    private static final int OVERVIEW_WIDTH = 12;

    private final Composite parent;
    private final ColorScheme colorScheme;
    private final boolean hasDnd;
    private Composite container;
    private Control control;
    private Ruler ruler;
    @Nullable
    private OverviewRuler overviewRuler;
    private int rulerSize;
    private int usedHeight;
    private int visibleHeight;

    protected RulerTextPanel(@NotNull Composite parent, @NotNull ColorScheme colorScheme, boolean hasDnd) {
        this.parent = parent;
        this.colorScheme = colorScheme;
        this.hasDnd = hasDnd;
    }

    /** The colours of the text under the current theme. */
    @NotNull
    public final ColorScheme getColorScheme() {
        return colorScheme;
    }

    /**
     * Creates the text control of this panel inside the given parent.
     */
    @NotNull
    protected abstract Control createControl(@NotNull Composite parent);

    @NotNull
    public abstract String getLine(int line);

    public abstract void addChangeListener(@NotNull EditorChangeListener l);

    public abstract void removeChangeListener(EditorChangeListener l);

    /**
     * Whether the content changed after the given version of {@link #getVersion()} was taken.
     */
    public abstract boolean hasChangedSince(@NotNull Object version);

    @NotNull
    public abstract Object getVersion();

    public abstract void stepBack();

    public abstract void stepForward();

    public abstract boolean canStepBack();

    public abstract boolean canStepForward();

    public abstract void cut();

    public abstract void copy();

    public abstract void paste();

    public abstract int getLineOfOffset(int offset);

    public abstract int getOffsetOfLine(int line);

    public abstract void goToLine(int line);

    @NotNull
    public abstract String getSelectedText();

    public abstract int getCharCount();

    @NotNull
    public abstract Point getSelectionRange();

    public abstract void setSelectionRange(int start, int end);

    public abstract void insertText(@NotNull String text);

    @NotNull
    public abstract SelectionUnit getSelectionUnit();

    /**
     * Builds the rulers and the text control; subclasses call it once from their constructor.
     */
    protected final void createContents() {
        container = new Composite(parent, SWT.NONE);
        ruler = new Ruler(container, this);
        control = createControl(container);
        control.setDragDetect(hasDnd);
        if (control instanceof StyledText) {
            overviewRuler = new OverviewRuler(container, (StyledText) control);
            overviewRuler.setForeground(colorScheme.getForeground());
        }
        container.setLayout(new PanelLayout());
        rulerSize = ruler.computeWidth();
    }

    /**
     * The composite holding rulers and text control.
     */
    @NotNull
    public final Composite getContainer() {
        return container;
    }

    @NotNull
    public final Control getControl() {
        return control;
    }

    @NotNull
    public final Ruler getRuler() {
        return ruler;
    }

    /**
     * The ruler showing marks for the whole text, or null for a control without one.
     */
    @Nullable
    public final OverviewRuler getOverviewRuler() {
        return overviewRuler;
    }

    /**
     * Enables or disables the text control together with its rulers.
     */
    public void setActive(boolean active) {
        control.setEnabled(active);
        ruler.setEnabled(active);
        if (overviewRuler != null) {
            overviewRuler.setEnabled(active);
        }
    }

    public final boolean isDisposed() {
        return container == null || container.isDisposed();
    }

    /**
     * Sets the width of the line number ruler.
     */
    protected final void setRulerSize(int width) {
        if (rulerSize == width) {
            return;
        }
        rulerSize = width;
        container.layout(true);
    }

    /**
     * The height of the text control taken by content, up to its visible height.
     */
    protected final void setUsedHeight(int height) {
        usedHeight = height;
    }

    /**
     * The visible height of the text control.
     */
    protected final void setVisibleHeight(int height) {
        visibleHeight = height;
        ruler.redraw();
    }

    public final int getUsedHeight() {
        return usedHeight;
    }

    public final int getVisibleHeight() {
        return visibleHeight;
    }

    /**
     * Repaints the rulers after the text control scrolled vertically.
     */
    protected final void scrolledVertically() {
        ruler.redraw();
        if (overviewRuler != null) {
            overviewRuler.redraw();
        }
    }

    /**
     * Ruler left, text control in the middle, overview ruler right.
     */
    private final class PanelLayout extends Layout {
        @Override
        protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
            final int overview = overviewRuler != null ? OVERVIEW_WIDTH : 0;
            final Point size = control.computeSize(wHint == SWT.DEFAULT ? SWT.DEFAULT : Math.max(0, wHint - rulerSize - overview), hHint, flushCache);
            return new Point(size.x + rulerSize + overview, size.y);
        }

        @Override
        protected void layout(Composite composite, boolean flushCache) {
            final Rectangle area = composite.getClientArea();
            final int overview = overviewRuler != null ? OVERVIEW_WIDTH : 0;
            ruler.setBounds(area.x, area.y, rulerSize, area.height);
            control.setBounds(area.x + rulerSize, area.y, Math.max(0, area.width - rulerSize - overview), area.height);
            if (overviewRuler != null) {
                overviewRuler.setBounds(area.x + area.width - overview, area.y, overview, area.height);
            }
        }
    }
}
