/*
 * Joins the CopyItems of the selection, each formatted by the subclass, into clipboard text, and
 * skips items whose message is null.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

abstract class AbstractTextCopyAction extends AbstractCopyAction {

    protected AbstractTextCopyAction(@NotNull LogWindowSelectionModel lookup, @NotNull Display display) {
        super(lookup, display);
    }

    @NotNull
    protected abstract String formatItem(CopyItem item);

    protected boolean hasItems(@NotNull LogWindowSelectionModel commit) {
        return getItems(commit).size() > 0;
    }

    @Override
    protected String getText(LogWindowSelectionModel commit) {
        StringBuilder result = new StringBuilder();
        List<CopyItem> items = getItems(commit);
        for (CopyItem item : items) {
            if (item.getMessage() == null) {
                continue;
            }
            // A newline is added only when the text so far does not already end in one, so
            // formatted items "x\n" then "y" give "x\ny" rather than a blank line.
            if (result.length() > 0 && result.charAt(result.length() - 1) != '\n') {
                result.append("\n");
            }
            result.append(formatItem(item));
        }

        return result.toString();
    }

    @Override
    protected boolean canHandle(@NotNull GenericNode node) {
        // The node is cast to LogWindowSelectionModel, and the action applies when getItems
        // returns at least one item.
        return hasItems((LogWindowSelectionModel)node);
    }

    @Override
    protected void handleAny(@NotNull Object node) {
        super.handleItem((LogWindowSelectionModel)node);
    }

}
