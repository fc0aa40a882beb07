/*
 * Offers deletion of a set of comments. isApplicable allows the action only for a non-empty list
 * made up entirely of the user's own comments. The constructor keeps its own copy of the list and
 * picks a singular or plural title. perform asks for confirmation before handing the whole list to
 * the provider view for deletion.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Deletes the selected comments, if they are all the user's own.
 */
public final class MultiCommentAction extends ActionBase {
    private final RootedRepository repository;
    private final List items;
    private final ProviderView providerView;
    private final LastChangedProvider repoInfo;
    private final DialogParent dialogParent;

    /** Whether the action applies: at least one comment, all written by the user. */
    public static boolean isApplicable(@NotNull List items) {
        // An empty list is rejected first, because the loop below would find nothing wrong with it
        // and return true.
        if (items.isEmpty()) {
            return false;
        }
        for (Object item : items) {
            // A single item that is not a comment, or one written by someone else, disables the
            // action for the whole selection.
            if (!(item instanceof BaseComment) || !((BaseComment) item).isAuthoredByUser()) {
                return false;
            }
        }
        return true;
    }

    public MultiCommentAction(@NotNull RootedRepository repository, @NotNull List items, @NotNull ProviderView providerView,
                              @NotNull LastChangedProvider repoInfo, @NotNull DialogParent dialogParent) {
        this.repository = repository;
        // Copied so that later changes to the caller's list do not change what the dialog counts
        // or what gets deleted.
        this.items = new ArrayList(items);
        this.providerView = providerView;
        this.repoInfo = repoInfo;
        this.dialogParent = dialogParent;
        setTitle(items.size() == 1 ? Messages.get("Delete Comment") : Messages.get("Delete Comments"));
    }

    @Override
    protected void perform() {
        new ConfirmDialog("sgReviewCommentsDelete", getText(),
                          items.size() == 1 ? "Do you want to delete the comment?" : "Do you want to delete " + items.size() + " comments?",
                          "Deleted comments can't be restored.", Messages.delete(), true, dialogParent)
                .open((DialogResultHandler) option -> {
                    // Any option other than OK deletes nothing.
                    if (option == ConfirmDialog.OK) {
                        providerView.deleteComments(repository, items);
                    }
                });
    }
}
