package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * Copies a text about the log window's selection to the clipboard; enabled while canHandle
 * accepts the selection.
 */
public abstract class AbstractCopyAction extends ActionBase {
    @NotNull
    private final LogWindowSelectionModel selection;
    @NotNull
    private final Display display;

    protected AbstractCopyAction(@NotNull LogWindowSelectionModel selection, @NotNull Display display) {
        this.selection = selection;
        this.display = display;
        selection.addListener(this::updateState);
    }

    protected abstract boolean canHandle(@NotNull GenericNode selection);

    protected abstract void handleAny(@NotNull Object selection);

    protected abstract String getText(LogWindowSelectionModel selection);

    public final void updateState() {
        setEnabled(canHandle(selection));
    }

    /**
     * The commits selected in the log (with stashes and unpushed ones), each as an item whose
     * message is the commit message.
     */
    @NotNull
    protected final List<CopyItem> getItems(@NotNull LogWindowSelectionModel selection) {
        final List<CopyItem> items = new ArrayList<>();
        for (Object commit : selection.filterCommits(true, true, true, true)) {
            items.add(((LogGraphCommit) commit)::getMessage);
        }
        return items;
    }

    /**
     * Puts the selection's text on the clipboard; an empty text leaves the clipboard alone.
     */
    protected final void handleItem(@NotNull LogWindowSelectionModel selection) {
        final String text = getText(selection);
        if (text == null || text.isEmpty()) {
            return;
        }
        final Clipboard clipboard = new Clipboard(display);
        try {
            clipboard.setContents(new Object[] {text}, new Transfer[] {TextTransfer.getInstance()});
        } finally {
            clipboard.dispose();
        }
    }

    @Override
    protected void execute() {
        if (canHandle(selection)) {
            handleAny(selection);
        }
    }
}
