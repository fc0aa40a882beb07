/*
 * Leaf node in a tree showing one pull request with its number, branch and an optional review
 * comment attached through setLink. render, getStateKey, the detail row and isOutdated read that
 * comment under the node's own lock, which setLink also takes, so each sees one consistent
 * comment. Once the comment's endpoint reports another head than the fetched one, the node is
 * shown as locally outdated.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PullRequestNode extends TreeNode implements Renderable {
    private final BranchNumberParser pullRequest;
    private final ProviderInfo kind;

    private ReviewComment comment;

    public PullRequestNode(@NotNull BranchNumberParser pullRequest, @NotNull GitCommitInfo info, @NotNull ProviderInfo kind) {
        super(info);

        this.pullRequest = pullRequest;
        this.kind = kind;
    }

    @Override
    public String getNodeKey() {
        // The key depends only on the head commit id, so two nodes for the same head commit share
        // a key.
        return "provider-pr\0" + pullRequest.getHeadCommit().getId();
    }

    @Override
    public String toString() {
        return pullRequest.toString();
    }

    @Override
    public boolean hasChildren() {
        return false;
    }

    @Override
    public synchronized void render(@NotNull RenderContext renderer, @NotNull Renderer hints, @NotNull LastChangedProvider lastChanged) {
        // The warning comes first, then the number, the comment and the branch, e.g. #12: ...
        // [feature].
        if (isOutdated()) {
            hints.write("[locally outdated] ", ThemeColors.warning);
        }
        hints.write("#" + pullRequest.getNumber() + ": ", ThemeColors.info);

        if (comment != null) {
            comment.render(hints, lastChanged);
        }

        hints.write(" [" + pullRequest.getBranchName() + "]", ThemeColors.info);
    }

    @Nullable
    @Override
    public synchronized String getStateKey() {
        StringBuilder result = new StringBuilder();
        // The key changes when the head commit or the comment's own state key changes, e.g. abc
        // alone, or abc, a NUL, then the comment key.
        result.append(getHeadSha());

        if (comment != null) {
            result.append("\0").append(comment.getStateKey());
        }
        return result.toString();
    }

    @Override
    protected void addDetails(@NotNull List<NodeDetailRow> result, @NotNull LastChangedProvider lastChanged) {
        result.add(hints -> {
            // The row is rendered later, so it takes the node lock itself to read the comment
            // consistently with setLink.
            synchronized (PullRequestNode.this) {
                if (comment == null) {
                    hints.write("Not yet loaded or not present on the Provider server anymore.");
                } else {
                    if (isOutdated()) {
                        hints.write("The " + kind.getName() + " contains new commits on the server; comments won't be displayed. Refetch the " + kind.getLabel() + " to fix.", new Style(4));
                        // Indents the comment details under the outdated notice.
                        hints.setIndent(2);
                    }
                    comment.renderDetails(hints, lastChanged);
                }
            }
        });
    }

    @SuppressWarnings("ConstantConditions")
    @NotNull
    public BranchNumberParser getPullRequest() {
        return pullRequest;
    }

    @NotNull
    public ProviderInfo getKind() {
        return kind;
    }

    @Nullable
    public synchronized ReviewComment getLink() {
        return comment;
    }

    public synchronized void setLink(@Nullable ReviewComment comment) {
        this.comment = comment;
    }

    /**
     * False whenever no comment is set; otherwise whether the server reports another head for the
     * pull request than the fetched one has.
     */
    public synchronized boolean isOutdated() {
        return comment != null && BranchNumberParser.isOutdated(comment.getLink().getEndpoint(), pullRequest);
    }

    @SuppressWarnings("ConstantConditions")
    @NotNull
    private String getHeadSha() {
        return pullRequest.getHeadCommit().getId();
    }
}
