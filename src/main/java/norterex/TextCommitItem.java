/*
 * Base for chooser items that show one text taken from a changeset. Beyond the base check, it
 * accepts only items whose value is non-null. Applying an item reads the changeset behind its
 * GraphRef value, asks the subclass for the label, and updates the text on the display.
 */
package norterex;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

abstract class TextCommitItem extends ItemBase {
    private final Display display;

    protected abstract String getLabel(HgChangeset entry);

    protected TextCommitItem(String str, ChooserItem item, Display display) {
        super(item);
        this.display = display;
        setText(str);
    }

    @Override
    protected boolean accepts(@NotNull ChooserItem item) {
        if (item != null) {
            return super.accepts(item) && item.getValue() != null;
        }
        throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
    }

    protected void applyItem(@NotNull ChooserItem item) {
        if (item != null) {
            // The item's value must be a GraphRef; notNull guards it before getInfo, and getLabel
            // gets whatever getInfo returns.
            Composites.updateText(getLabel(Assertions.notNull((GraphRef) item.getValue()).getInfo()), this.display);
            return;
        }
        throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
    }

    @Override
    protected void applyValue(@NotNull Object obj) {
        // Casts to ChooserItem; an object of any other type throws ClassCastException.
        applyItem((ChooserItem) obj);
    }

    @Override
    protected boolean acceptsObject(@NotNull Object obj) {
        // Casts to ChooserItem; an object of any other type throws ClassCastException.
        return accepts((ChooserItem) obj);
    }
}
