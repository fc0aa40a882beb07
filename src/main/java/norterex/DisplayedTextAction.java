/*
 * Subclasses supply the text for a commit through textFor; execute reads the chooser item's
 * current value, and only a LogGraphCommit value with a non-empty text leads to a clipboard write,
 * with plain text as the one transfer type.
 */
package norterex;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Copies a text about the selected commit to the clipboard; enabled while exactly one commit is
 * selected.
 */
abstract class DisplayedTextAction extends ActionBase {
    @NotNull
    private final ChooserItem item;
    @NotNull
    private final Display display;

    protected DisplayedTextAction(@NotNull String text, @NotNull ChooserItem item, @NotNull Display display) {
        super(text);
        this.item = item;
        this.display = display;
    }

    @Nullable
    protected abstract String textFor(@NotNull LogGraphCommit commit);

    @Override
    protected void execute() {
        // The type check from isEnabled is repeated because execute reads the item's value anew.
        final Object value = item.getValue();
        if (!(value instanceof LogGraphCommit)) {
            return;
        }
        final String text = textFor((LogGraphCommit) value);
        // An empty text leaves the clipboard alone.
        if (text == null || text.isEmpty()) {
            return;
        }
        // The clipboard holds native resources, so it is disposed in finally even when setting the
        // contents throws.
        final Clipboard clipboard = new Clipboard(display);
        try {
            clipboard.setContents(new Object[] {text}, new Transfer[] {TextTransfer.getInstance()});
        } finally {
            clipboard.dispose();
        }
    }

    @Override
    public boolean isEnabled() {
        return item.getValue() instanceof LogGraphCommit;
    }
}
