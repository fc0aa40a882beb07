package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Lays out a window's content in three rows: the top part and the center take the free height,
 * the bottom part keeps its own height.
 */
final class FormLayoutBuilder {

    // Extra space between the parts on macOS.
    private static final int MAC_SPACING = 4;
    // Width of a border given to one side of a part.
    private static final int BORDER = 1;

    @NotNull
    static FormLayoutBuilder create(@NotNull Composite composite) {
        return new FormLayoutBuilder(composite);
    }

    /**
     * Where a part goes.
     */
    enum Position {
        TOP, CENTER, BOTTOM
    }

    @NotNull
    private final Composite composite;
    @NotNull
    private final GridLayout layout = new GridLayout(1, false);

    private FormLayoutBuilder(@NotNull Composite composite) {
        this.composite = composite;
    }

    void setUp() {
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.verticalSpacing = 0;
        composite.setLayout(layout);
    }

    void applyMacSpacing() {
        layout.verticalSpacing = MAC_SPACING;
        composite.layout(true);
    }

    @NotNull
    Position top() {
        return Position.TOP;
    }

    @NotNull
    Position center() {
        return Position.CENTER;
    }

    @NotNull
    Position bottom() {
        return Position.BOTTOM;
    }

    /**
     * @param indent space left of the part
     */
    void add(@NotNull Control control, @NotNull Position position, int indent) {
        control.setLayoutData(createData(position, indent));
    }

    /**
     * Like {@link #add}, with a border line drawn on the chosen sides of the part.
     */
    void addWithBorders(@NotNull Control control, @NotNull Position position, int indent,
                        boolean left, boolean right, boolean top, boolean bottom) {
        GridData data = createData(position, indent);
        // Room for the lines above and left of the part.
        data.horizontalIndent += left ? BORDER : 0;
        data.verticalIndent += top ? BORDER : 0;
        control.setLayoutData(data);
        composite.addListener(SWT.Paint, event -> {
            if (control.isDisposed() || !control.getVisible()) {
                return;
            }
            org.eclipse.swt.graphics.Rectangle b = control.getBounds();
            event.gc.setForeground(composite.getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
            if (left) {
                event.gc.drawLine(b.x - BORDER, b.y, b.x - BORDER, b.y + b.height - 1);
            }
            if (right) {
                event.gc.drawLine(b.x + b.width, b.y, b.x + b.width, b.y + b.height - 1);
            }
            if (top) {
                event.gc.drawLine(b.x, b.y - BORDER, b.x + b.width - 1, b.y - BORDER);
            }
            if (bottom) {
                event.gc.drawLine(b.x, b.y + b.height, b.x + b.width - 1, b.y + b.height);
            }
        });
    }

    @NotNull
    private static GridData createData(@NotNull Position position, int indent) {
        GridData data = position == Position.BOTTOM
                ? new GridData(SWT.FILL, SWT.END, true, false)
                : new GridData(SWT.FILL, SWT.FILL, true, true);
        data.horizontalIndent = indent;
        return data;
    }
}
