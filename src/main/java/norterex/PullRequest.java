package norterex;

import java.util.Date;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An open GitHub pull request: its base (the branch it goes into) and head (the branch it comes
 * from, with the head commit), who opened it, title, description and draft state.
 */
public final class PullRequest extends ProviderAnchor {
    @NotNull
    private final RepoTag tag;
    @NotNull
    private final PullRequestRef base;
    @NotNull
    private final ExtendedRemoteSpec head;
    @NotNull
    private final Date updatedDate;
    @NotNull
    private final String author;
    @NotNull
    private final String title;
    @Nullable
    private final String body;
    private final boolean draft;
    @Nullable
    private final String url;

    public PullRequest(@NotNull RepoTag tag, @NotNull PullRequestRef base, @NotNull ExtendedRemoteSpec head,
                       @NotNull Date updatedDate, @NotNull String author, @NotNull String title, @Nullable String body,
                       boolean draft, @Nullable String url) {
        super(null);
        this.tag = tag;
        this.base = base;
        this.head = head;
        this.updatedDate = updatedDate;
        this.author = author;
        this.title = title;
        this.body = body;
        this.draft = draft;
        this.url = url;
    }

    /** The pull request number. */
    public long getNumber() {
        return getSequence();
    }

    @NotNull
    public PullRequestRef getBase() {
        return base;
    }

    @NotNull
    public ExtendedRemoteSpec getHead() {
        return head;
    }

    public boolean isDraft() {
        return draft;
    }

    /** The web page of the pull request, if the server sent one. */
    @Nullable
    public String getUrl() {
        return url;
    }

    @Override
    @NotNull
    public ExtendedRemoteSpec getRepository() {
        return head;
    }

    @Override
    @NotNull
    public PullRequestRef getAnchor() {
        return base;
    }

    @Override
    @NotNull
    public RepoTag getRemoteInfo() {
        return tag;
    }

    @Override
    @NotNull
    public String getTitle() {
        return title;
    }

    /** The login of the user who opened the pull request. */
    @Override
    @NotNull
    public String getSubject() {
        return author;
    }

    @Override
    @NotNull
    public Date getDate() {
        return updatedDate;
    }

    @Override
    @Nullable
    public String getNote() {
        return body;
    }

    @Override
    protected int computeHashExtra() {
        return Boolean.hashCode(draft) ^ Objects.hashCode(url);
    }

    @Override
    protected boolean matchesExtra(ProviderAnchor other) {
        final PullRequest pr = (PullRequest) other;
        return draft == pr.draft && Objects.equals(url, pr.url);
    }
}
