/*
 * Offers an update of a linked pull request. On execute it opens a text dialog, and only when that
 * dialog is confirmed does it build the edit call from the stored pull request, graph, comment
 * mode and locator. It then runs that call as a named task on the view's file tree. Nothing is
 * sent when the dialog is cancelled.
 */
package norterex;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;

/**
 * Updates the linked pull request on the hosting provider's server, e.g. after its branch got new
 * commits.
 */
final class ReviewLinkWriteAction extends ActionBase {

    @NotNull
    private final ReviewLink pullRequest;
    @NotNull
    private final GraphProvider graph;
    @NotNull
    private final RepoView view;
    @NotNull
    private final CommentMode commentMode;
    @NotNull
    private final ServiceLocator locator;
    @NotNull
    private final CommentOperations operations;
    @NotNull
    private final String requestName;

    ReviewLinkWriteAction(@NotNull ReviewLink pullRequest, @NotNull GraphProvider graph, @NotNull RepoView view,
                          @NotNull CommentMode commentMode, @NotNull ServiceLocator locator, @NotNull CommentOperations operations,
                          @NotNull ProviderInfo providerInfo) {
        super("Update " + providerInfo.getRequestName() + "...");
        this.pullRequest = pullRequest;
        this.graph = graph;
        this.view = view;
        this.commentMode = commentMode;
        this.locator = locator;
        this.operations = operations;
        // The request name is kept so that the dialog title and the task name use the same wording
        // as the action's label.
        this.requestName = providerInfo.getRequestName();
    }

    /**
     * Asks for the text first; OK sends it.
     */
    @Override
    protected void execute() {
        final DialogParent parent = view.getDialogParent();
        ReviewLinkAction.askText("Update " + requestName, parent, text -> {
            // The edit call gets the same dialog parent as the text dialog; the text is passed on
            // exactly as it was entered.
            final ApiCall call = operations.createPullRequestEditTask(pullRequest, text, graph, commentMode, locator, parent);
            // The wrapper is given only the pull request's own repository, as a one-element set,
            // together with the same graph, comment mode and parent as the call.
            view.getFileTree().run(new ApiCallbackWrapper(graph, Collections.singleton(pullRequest.getRepository()), commentMode, parent, call),
                                     new TaskName("Update " + requestName));
        });
    }
}
