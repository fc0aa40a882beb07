/*
 * Tree node that shows one pull request as "#number: text [status]"; its pull request and its
 * child list can be swapped after construction. The node's base data is the latest commit's info,
 * which is set once in the constructor and is not changed by later setPullRequest calls. Every
 * read and write of the mutable fields goes through a method that locks the node.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Tree node of a pull request, with its commits as children; the pull request and children are
 * replaced on refresh while the node itself is kept.
 */
public final class ReviewPullRequestNode extends TreeNode implements Renderable {
    private final RenderOptions options;
    private ReviewPullRequest pullRequest;
    /**
     * This is a raw list: setChildren stores a copy, and getChildren returns a read-only view of
     * the current list, so a view already handed out keeps showing the old children after a later
     * setChildren.
     */
    private List children = new ArrayList();

    public ReviewPullRequestNode(@NotNull ReviewPullRequest pullRequest, @NotNull RenderOptions options) {
        super(pullRequest.getLatestCommit().getInfo());
        this.pullRequest = pullRequest;
        this.options = options;
    }

    @NotNull
    public synchronized ReviewPullRequest getPullRequest() {
        return pullRequest;
    }

    public synchronized void setPullRequest(@NotNull ReviewPullRequest pullRequest) {
        this.pullRequest = pullRequest;
    }

    @NotNull
    public synchronized List getChildren() {
        return Collections.unmodifiableList(children);
    }

    public synchronized void setChildren(@NotNull List children) {
        this.children = new ArrayList(children);
    }

    @Override
    public String getNodeKey() {
        // The key depends only on the identifier, so it stays the same across refreshes that
        // change commits or status; the NUL separator keeps the prefix apart from the identifier
        // text.
        return "review-pr\0" + getPullRequest().getIdentifier();
    }

    @Override
    public synchronized boolean hasChildren() {
        return !children.isEmpty();
    }

    @Override
    protected synchronized void render(@NotNull RenderContext context, @NotNull Renderer renderer, @NotNull LastChangedProvider lastChanged) {
        renderer.write("#" + pullRequest.getNumber() + ": ", ThemeColors.info);
        renderer.write(pullRequest.getIdentifier().getText());
        renderer.write(" [" + pullRequest.getStatusText() + "]", ThemeColors.info);
    }

    @Override
    public synchronized String getStateKey() {
        // The state key changes when the latest commit or the status text changes, for example
        // after a new commit is pushed or the request is closed.
        return pullRequest.getLatestCommit().getId() + "\0" + pullRequest.getStatusText();
    }

    @Override
    public String toString() {
        return getNodeKey();
    }
}
