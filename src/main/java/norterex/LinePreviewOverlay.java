/*
 * Draws extra preview rows beneath text lines on one side of a diff view and handles the mouse on
 * those rows. setItems fetches DiffLine items from the callbacks for a payload, sorts them by line
 * and groups them by line. getBlockHeight then reserves rowHeight pixels per item, and paint fills
 * those rows. attach must run before painting, menus, lookups or dispose, because it stores the
 * view, computes rowHeight, registers listeners and creates the font and tooltip. findItemAt maps
 * a y pixel to an item and drives the tooltip, cursor, clicks and menus.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LinePreviewOverlay implements Listener, LineBlockRenderer {
    @NotNull
    private final LinePreviewCallbacks callbacks;
    private final boolean leftSide;
    private final List<DiffLine> items = new ArrayList<>();
    private final Map<Integer, List<DiffLine>> itemsByLine = new HashMap<>();
    private ColumnKey textView;
    private Font font;
    private int rowHeight;
    private ColorScheme colors;
    private Point mouseDownPoint;
    @Nullable
    private Object payload;
    private HoverTooltip tooltip;

    public LinePreviewOverlay(@NotNull LinePreviewCallbacks callbacks, boolean leftSide) {
        this.callbacks = callbacks;
        this.leftSide = leftSide;
    }

    @Override
    public Integer getBlockHeight(int lineIndex) {
        // Lines without items return null, meaning no extra block. For example, two items with a
        // rowHeight of 20 reserve 40 pixels.
        List<DiffLine> list = this.itemsByLine.get(lineIndex);
        if (list == null) {
            return null;
        }
        return this.rowHeight * list.size();
    }

    @Override
    public void attach(@NotNull final ColumnKey view, @NotNull ColorScheme colors) {
        this.textView = view;
        this.colors = colors;
        final GC gc = new GC(view);
        try {
            // one text line plus padding per preview row
            this.rowHeight = gc.getFontMetrics().getHeight() + 6;
        } finally {
            gc.dispose();
        }
        view.addListener(SWT.MouseDown, this);
        view.addListener(SWT.MouseMove, this);
        view.addListener(SWT.MouseUp, this);
        view.addListener(SWT.Paint, this);
        view.addListener(SWT.Resize, this);
        this.updateFont();
        (this.tooltip = new HoverTooltip(view)).setProvider(event -> {
            // When the pointer is not over an item, the tooltip is cleared; otherwise the
            // callbacks fill a fresh content object.
            final DiffLine item = this.findItemAt(event.y);
            if (item == null) {
                this.tooltip.setContent(null);
            } else {
                final TooltipContent data = new TooltipContent();
                this.callbacks.fillTooltip(item, data);
                this.tooltip.setContent(data);
            }
        });
        this.tooltip.setDelay(10000);
    }

    @Override
    public void fillMenu(@NotNull final Menu menu, @NotNull final Point point, @NotNull final ActionMenuBuilder helper) {
        // The vertical coordinate drives both the item lookup and the text line index.
        final int x = point.y;
        final DiffLine item = this.findItemAt(x);
        final int lineIndex = this.textView.getLineIndex(x);
        helper.refreshEmptyState();
        if (item != null) {
            this.callbacks.fillItemMenu(item, helper);
        }
        // The create action is offered whenever a payload is loaded, even where no item lies under
        // the pointer, and it uses the text line there.
        if (this.payload != null) {
            helper.refreshEmptyState();
            LoggerFactory.getLogger("norterex.hostingprovider").debug("fillMenu -> addPreviewCreateAction");
            this.callbacks.addPreviewCreateAction(this.payload, lineIndex, helper, this.leftSide);
        }
    }

    @Override
    public int findAdjacentLine(final int line, final int direction) {
        int adjacentLine = -1;
        for (final int intValue : this.itemsByLine.keySet()) {
            if (direction > 0) {
                if (intValue <= line || (adjacentLine >= 0 && intValue >= adjacentLine)) {
                    continue;
                }
                adjacentLine = intValue;
            } else {
                if (intValue >= line || (adjacentLine >= 0 && intValue <= adjacentLine)) {
                    continue;
                }
                adjacentLine = intValue;
            }
        }
        return adjacentLine;
    }

    @Override
    public boolean hasAnnotations() {
        return this.itemsByLine.size() > 0;
    }

    @Override
    public void dispose() {
        // Undoes attach by removing all five listeners and releasing the font and tooltip; the
        // overlay cannot paint again until attached anew.
        Assertions.notNull(this.textView);
        this.textView.removeListener(SWT.MouseDown, this);
        this.textView.removeListener(SWT.MouseMove, this);
        this.textView.removeListener(SWT.MouseUp, this);
        this.textView.removeListener(SWT.Paint, this);
        this.textView.removeListener(SWT.Resize, this);
        this.font.dispose();
        this.font = null;
        this.tooltip.dispose();
        this.tooltip = null;
    }

    @Override
    public void updateFont() {
        Assertions.notNull(this.textView);
        // The font is grown one size step at a time until its height reaches the target. If it
        // overshoots, it is shrunk until it fits or the size reaches zero. For example, with a
        // target of 14, size 10 gives 13 and size 11 gives 15, so it shrinks back to 10 and stops.
        final int targetHeight = this.rowHeight - 6;
        final GC gc = new GC(this.textView);
        try {
            final FontData fontData = ResourceManager.getFonts().getTextFont().getFontData()[0];
            boolean shrinking = false;
            int size = fontData.getHeight();
            // adjust the font size until its line height fits the row
            while (true) {
                if (this.font != null) {
                    // Each attempt disposes the previous font, so only the final one stays
                    // allocated.
                    this.font.dispose();
                }
                final FontData fontData2 = new FontData(fontData.getName(), size, fontData.getStyle());
                this.font = new Font(gc.getDevice(), fontData2);
                gc.setFont(this.font);
                final int height = gc.getFontMetrics().getHeight();
                if (height >= targetHeight) {
                    if (height > targetHeight && size > 0) {
                        --size;
                        shrinking = true;
                        continue;
                    }
                    return;
                }
                if (shrinking) {
                    return;
                }
                ++size;
            }
        } finally {
            gc.dispose();
        }
    }

    @Override
    public void handleEvent(final Event event) {
        if (event.type == SWT.Paint) {
            this.paint(event);
        } else if (event.type == SWT.MouseMove) {
            this.updateCursor(event);
        } else if (event.type == SWT.MouseDown) {
            this.onMouseDown(event);
        } else if (event.type == SWT.MouseUp) {
            this.onMouseUp(event);
        } else if (event.type == SWT.Resize) {
            this.redrawVisible();
        }
    }

    public boolean setItems(@Nullable final Object payload, @NotNull final DiffSide diffSide) {
        // Clearing happens first, so a false result leaves the overlay empty.
        this.items.clear();
        this.itemsByLine.clear();
        this.payload = payload;
        // Support is checked for the side passed in, while the items below are fetched for the
        // side fixed at construction.
        if (payload == null || !this.callbacks.supports(diffSide)) {
            return false;
        }
        final List<DiffLine> lineItems = this.callbacks.getItems(payload, this.leftSide ? DiffSide.LEFT : DiffSide.RIGHT);
        this.items.addAll(lineItems);
        // Sorting by line lets findItemAt search the list by binary search and keeps the rows of
        // each line in order.
        this.items.sort(DiffLineOrder.BY_LINE);
        for (final DiffLine diffLine : this.items) {
            final int line = diffLine.getLine();
            List<DiffLine> value;
            if ((value = this.itemsByLine.get(line)) == null) {
                value = new ArrayList<>();
                this.itemsByLine.put(line, value);
            }
            value.add(diffLine);
        }
        return true;
    }

    private void paint(final Event event) {
        event.gc.setFont(this.font);
        final Color background = this.colors.getPreviewBackground();
        final Rectangle clipping = event.gc.getClipping();
        // Only the lines that intersect the clipping area are visited.
        final int lineIndex = this.textView.getLineIndex(clipping.y);
        final int lineIndex2 = this.textView.getLineIndex(clipping.y + clipping.height);
        final Rectangle clientArea = this.textView.getClientArea();
        final int width = clientArea.width;
        for (int j = lineIndex; j <= lineIndex2; ++j) {
            final List<DiffLine> list = this.itemsByLine.get(j);
            if (list != null) {
                final int offsetAtLine = this.textView.getOffsetAtLine(j);
                final int lineHeight = this.textView.getLineHeight(offsetAtLine);
                final int extraHeight = this.textView.getExtraHeight(j);
                // Rows start directly below the text height of the line, inside the extra height
                // the view reserved.
                final int top = this.textView.getLinePixel(j) + lineHeight;
                int n = top;
                final Iterator<DiffLine> iterator = list.iterator();
                while (iterator.hasNext()) {
                    final DiffLine diffLine = iterator.next();
                    Assertions.check(j == diffLine.getLine());
                    event.gc.setBackground(background);
                    event.gc.fillRectangle(clientArea.x, n, width, this.rowHeight);
                    // Item content is drawn 3 pixels into its row, which is half of the 6 pixel
                    // padding.
                    this.callbacks.paintItem(n + 3, width, diffLine, event.gc);
                    n += this.rowHeight;
                    // Painting stops once the next row would start past the reserved extra height,
                    // so surplus items are not drawn.
                    if (n >= top + extraHeight) {
                        break;
                    }
                }
            }
        }
    }

    private void updateCursor(final Event event) {
        final DiffLine item = this.findItemAt(event.y);
        // The hand cursor appears only over clickable items; elsewhere the default cursor is
        // restored.
        if (item != null && item.isClickable()) {
            this.textView.setCursor(ResourceManager.getCursor(SWT.CURSOR_HAND));
        } else {
            this.textView.setCursor(null);
        }
    }

    private void onMouseDown(final Event event) {
        this.mouseDownPoint = null;
        final DiffLine item = this.findItemAt(event.y);
        if (item != null) {
            // A press counts only if it is the left button over an item with no mouse button
            // already held.
            if (event.button == 1 && (event.stateMask & SWT.BUTTON_MASK) == 0x0) {
                this.mouseDownPoint = new Point(event.x, event.y);
            }
        }
    }

    private void onMouseUp(final Event event) {
        if (this.mouseDownPoint == null) {
            return;
        }
        // On release the state mask still holds button 1. A movement of less than 3 pixels counts
        // as a click: an offset of (2, 2) gives 8 and opens the item, while (3, 0) gives 9 and
        // does not.
        if (event.button == 1 && (event.stateMask & SWT.BUTTON_MASK) == SWT.BUTTON1) {
            final int dx = event.x - this.mouseDownPoint.x;
            final int dy = event.y - this.mouseDownPoint.y;
            // only a click without dragging opens the item
            if (dx * dx + dy * dy < 9) {
                final DiffLine item = this.findItemAt(event.y);
                if (item != null) {
                    this.callbacks.openItem(item);
                }
            }
        }
        this.mouseDownPoint = null;
    }

    private void redrawVisible() {
        // After a resize, each visible line with items is redrawn over its text height plus its
        // extra block.
        final Rectangle clientArea = this.textView.getClientArea();
        final int lineIndex = this.textView.getLineIndex(clientArea.y);
        final int lineIndex2 = this.textView.getLineIndex(clientArea.y + clientArea.height);
        for (int i = lineIndex; i <= lineIndex2; ++i) {
            if (this.itemsByLine.get(i) != null) {
                final int linePixel = this.textView.getLinePixel(i);
                final int offsetAtLine = this.textView.getOffsetAtLine(i);
                this.textView.redraw(clientArea.x, linePixel, clientArea.width, this.textView.getLineHeight(offsetAtLine) + this.textView.getExtraHeight(i), false);
            }
        }
    }

    @Nullable
    private DiffLine findItemAt(final int y) {
        // Returns null in the text part of a line and below the line's block. For example, with a
        // line height of 16 and a rowHeight of 20, a y that is 16 + 45 pixels below the line top
        // gives index 2, the third item of that line if it exists.
        final int lineIndex = this.textView.getLineIndex(y);
        final int linePixel = this.textView.getLinePixel(lineIndex);
        final int linePixel2 = this.textView.getLinePixel(lineIndex + 1);
        // If the next line starts lower and y is past it, y lies outside this line.
        if (linePixel2 > linePixel && y > linePixel2) {
            return null;
        }
        final int lineHeight = this.textView.getLineHeight(this.textView.getOffsetAtLine(lineIndex));
        if (y < linePixel + lineHeight) {
            return null;
        }
        // The binary search may land on any item of the line, so the loop below steps back to the
        // first one.
        final int found = ListSearch.binarySearch(this.items, diffLine -> NumberUtil.compare(diffLine.getLine(), lineIndex));
        if (found < 0) {
            return null;
        }
        int first;
        // step back to the first item of this line
        for (first = found; first > 0 && this.items.get(first - 1).getLine() == lineIndex; --first) {
        }
        int index = (y - linePixel - lineHeight) / this.rowHeight;
        for (int j = first; j < this.items.size(); ++j) {
            final DiffLine diffLine2 = this.items.get(j);
            if (diffLine2.getLine() != lineIndex) {
                return null;
            }
            if (index-- == 0) {
                return diffLine2;
            }
        }
        return null;
    }
}
