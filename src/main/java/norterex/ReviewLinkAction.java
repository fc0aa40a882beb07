/*
 * Offers a command, labelled with the provider's request name, that asks for text and then creates
 * the linked pull request on the server. execute opens the text dialog through askText. Its
 * callback builds the API call from the comment operations and wraps it with the graph, the pull
 * request's repository and the comment mode. The wrapped call then runs as a named task on the
 * view's file tree.
 */
package norterex;

import java.util.Collections;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * Creates the linked pull request on the hosting provider's server.
 */
final class ReviewLinkAction extends ActionBase {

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

    ReviewLinkAction(@NotNull ReviewLink pullRequest, @NotNull GraphProvider graph, @NotNull RepoView view,
                     @NotNull CommentMode commentMode, @NotNull ServiceLocator locator, @NotNull CommentOperations operations,
                     @NotNull ProviderInfo providerInfo) {
        super("Create " + providerInfo.getRequestName() + "...");
        this.pullRequest = pullRequest;
        this.graph = graph;
        this.view = view;
        this.commentMode = commentMode;
        this.locator = locator;
        this.operations = operations;
        this.requestName = providerInfo.getRequestName();
    }

    /**
     * Asks for the text first; OK sends it.
     */
    @Override
    protected void execute() {
        final DialogParent parent = view.getDialogParent();
        askText("Create " + requestName, parent, text -> {
            // Runs when askText hands on the text; the wrapper is given only the pull request's
            // own repository, as a one-element set.
            final ApiCall call = operations.createPullRequestTask(pullRequest, text, graph, commentMode, locator, parent);
            view.getFileTree().run(new ApiCallbackWrapper(graph, Collections.singleton(pullRequest.getRepository()), commentMode, parent, call),
                                     new TaskName("Create " + requestName));
        });
    }

    /** Asks for the text to send to the server under the title; OK hands on the text, an empty one is refused. */
    static void askText(@NotNull String title, @NotNull DialogParent parent, @NotNull Consumer<String> send) {
        final TextInputDialog dialog = new TextInputDialog("", null, "Text", title, "Enter the text to send to the server.", parent) {
            @Override
            protected void performRename(@NotNull String oldValue, @NotNull String newValue) throws ValidationException {
                // Empty or whitespace-only text is refused by throwing a validation error that
                // asks for the text.
                if (newValue.trim().isEmpty()) {
                    throw new ValidationException("Enter the text.");
                }
            }
        };
        dialog.open(new Task() {
            @Override
            protected void run() {
                // The consumer receives the value trimmed, so leading and trailing whitespace
                // never reaches the server.
                send.accept(dialog.getValue().trim());
            }
        });
    }
}
