/*
 * Action that drops the shelves selected in the browser after the user confirms. The generic hooks
 * isEnabled, canDrop and actionPerformed cast their node to ActionTarget and delegate to the typed
 * methods. performDrop collects the shelf names and passes them, with the repository graph, to a
 * DropShelveJob that the confirm dialog opens.
 */
package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class DropShelveAction extends TargetAction {

    public DropShelveAction(@NotNull ActionTarget actionTarget, @NotNull ActionOptions options) {
        super(actionTarget, options);
        initialize();
    }

    protected boolean isEnabled(@NotNull ActionTarget actionTarget) {
        return actionTarget.getDialogParent().isAvailable();
    }

    protected boolean canDrop(@NotNull ActionTarget actionTarget) {
        BrowserState browser = actionTarget.getBrowserState();
        // True when the head is not detached, or when it is detached but shelves exist; only a
        // detached head with no shelves blocks dropping.
        return browser.isHeadDetached() == false || browser.hasShelves();
    }

    protected void performDrop(@NotNull ActionTarget actionTarget) {
        BrowserState browser = actionTarget.getBrowserState();
        List shelves = browser.getShelves();
        int selectionCount = shelves.size();
        // An empty selection shows a message and returns before the graph is read or any dialog is
        // opened.
        if (selectionCount == 0) {
            actionTarget.showMessage("Select the shelve to drop.");
            return;
        }
        RepositoryGraph graph = Assertions.notNull(actionTarget.getGraph());
        List dropList = new ArrayList(shelves.size());
        Iterator i = shelves.iterator();
        while (i.hasNext()) {
            ShelfItem shelf = (ShelfItem) i.next();
            // Only the names are passed on, so the job and the operation work on strings rather
            // than on ShelfItem objects.
            dropList.add(shelf.getShelf().getName());
        }
        DialogParent parent = target.getDialogParent();
        ConfirmDialog dialog = new ConfirmDialog("shShelveDropConfirm", StashTexts.getDropStashName(),
                StashTexts.describeDropStashes(selectionCount), StashTexts.getStashLostWarning(),
                StashTexts.getDropStashesTitle(selectionCount), true, parent);
        dialog.open(new DropShelveJob(this, graph, dropList));
    }

    @Override
    protected boolean isEnabled(@NotNull GenericNode node) {
        return isEnabled((ActionTarget) node);
    }

    @Override
    protected boolean canDrop(@NotNull Object node) {
        return canDrop((ActionTarget) node);
    }

    @Override
    protected void actionPerformed(@NotNull Object node) {
        performDrop((ActionTarget) node);
    }

}
