package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A ref-like entry of the branches tree that is backed by a commit, such as a branch, a stash or a
 * pull request. Subclasses give the node key and render the label; the commit supplies the
 * timestamp and the default detail rows.
 */
public abstract class TreeNode implements BranchTreeRef, StashSourceNode {
    @NotNull
    private final GitCommitInfo commitInfo;
    /**
     * The nodes shown below this one, e.g. the pull requests of a branch; replaced on refresh.
     */
    @NotNull
    private List children = Collections.emptyList();

    protected TreeNode(@NotNull GitCommitInfo commitInfo) {
        this.commitInfo = commitInfo;
    }

    @NotNull
    public final GitCommitInfo getCommitInfo() {
        return commitInfo;
    }

    /**
     * Identifies the node within the tree, e.g. to keep it expanded or selected across rebuilds.
     */
    public abstract String getNodeKey();

    protected abstract void render(@NotNull RenderContext context, @NotNull Renderer renderer, @NotNull LastChangedProvider lastChanged);

    /**
     * Changes whenever the rendered content changes, so a redraw can be detected; null when the key
     * alone is enough.
     */
    @Nullable
    public String getStateKey() {
        return null;
    }

    @NotNull
    public synchronized List getChildren() {
        return Collections.unmodifiableList(children);
    }

    public synchronized void setChildren(@NotNull List children) {
        this.children = new ArrayList(children);
    }

    /**
     * Whether the node shows detail rows below itself.
     */
    public boolean hasChildren() {
        return true;
    }

    /**
     * The detail rows of the node, e.g. for its tooltip.
     */
    @NotNull
    public final List<NodeDetailRow> getDetails(@NotNull LastChangedProvider lastChanged) {
        final List<NodeDetailRow> details = new ArrayList<>();
        addDetails(details, lastChanged);
        return details;
    }

    /**
     * Adds the commit, its author, date and message.
     */
    protected void addDetails(@NotNull List<NodeDetailRow> list, @NotNull LastChangedProvider lastChanged) {
        list.add(createDetail("Commit", CommitIdFormat.shorten(commitInfo.getCommitId())));
        final PersonInfo author = commitInfo.getAuthor();
        if (author != null) {
            list.add(createDetail("Author", author.getName() + " <" + author.getEmail() + ">"));
        }
        final Date date = commitInfo.getDate();
        if (date != null) {
            list.add(createDetail("Date", lastChanged.getDateFormat().format(date)));
        }
        list.add(createDetail("Message", CommitMessageShortener.toShortMessage(commitInfo.getFullMessage())));
    }

    /**
     * A detail row showing the label in the secondary style, followed by the value.
     */
    @NotNull
    protected final NodeDetailRow createDetail(@NotNull String label, @Nullable String value) {
        return renderer -> {
            renderer.append(label + ": ", ThemeColors.SECONDARY);
            if (value != null) {
                renderer.append(value);
            }
        };
    }

    @Override
    public String getLabel() {
        return toString();
    }

    @Override
    public boolean isLocal() {
        return true;
    }

    /**
     * The commit date in milliseconds, 0 when unknown.
     */
    @Override
    public long getTimestamp() {
        final Date date = commitInfo.getDate();
        return date != null ? date.getTime() : 0L;
    }

    @Nullable
    @Override
    public EventHandler getHandler(@NotNull CompositeEventHandler compositeHandler) {
        return null;
    }

    @Override
    public void paint(@NotNull RenderContext ctx, @NotNull Renderer renderer, @NotNull LastChangedProvider lastChangedProvider) {
        render(ctx, renderer, lastChangedProvider);
    }

    @Override
    public void paintOverlay(@NotNull RenderContext ctx, @NotNull Renderer renderer, @NotNull LastChangedProvider lastChangedProvider) {
    }

    @Override
    public String getKey() {
        return getNodeKey();
    }
}
