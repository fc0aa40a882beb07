package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An open merge request of a GitLab project: the target branch of this project and the source
 * branch of the same or a forked project, with its number (iid) within the project.
 */
public final class MergeRequest {

    @NotNull
    private final RepoTag tag;
    private final long id;
    private final long iid;
    @NotNull
    private final PullRequestRef targetSpec;
    @NotNull
    private final ExtendedRemoteSpec sourceSpec;
    @NotNull
    private final Date updatedAt;
    @NotNull
    private final String author;
    @NotNull
    private final String title;
    @NotNull
    private final String description;
    private final boolean opened;
    @Nullable
    private final String webUrl;

    /**
     * @param id  the id of the merge request on the server
     * @param iid its number within the target project
     */
    public MergeRequest(@NotNull RepoTag tag, long id, long iid, @NotNull PullRequestRef targetSpec, @NotNull ExtendedRemoteSpec sourceSpec,
                        @NotNull Date updatedAt, @NotNull String author, @NotNull String title, @NotNull String description, boolean opened,
                        @Nullable String webUrl) {
        this.tag = tag;
        this.id = id;
        this.iid = iid;
        this.targetSpec = targetSpec;
        this.sourceSpec = sourceSpec;
        this.updatedAt = updatedAt;
        this.author = author;
        this.title = title;
        this.description = description;
        this.opened = opened;
        this.webUrl = webUrl;
    }

    @NotNull
    public RepoTag getTag() {
        return tag;
    }

    public long getId() {
        return id;
    }

    public long getIid() {
        return iid;
    }

    @NotNull
    public PullRequestRef getTargetSpec() {
        return targetSpec;
    }

    @NotNull
    public ExtendedRemoteSpec getSourceSpec() {
        return sourceSpec;
    }

    @NotNull
    public Date getUpdatedAt() {
        return updatedAt;
    }

    @NotNull
    public String getAuthor() {
        return author;
    }

    @NotNull
    public String getTitle() {
        return title;
    }

    @NotNull
    public String getDescription() {
        return description;
    }

    public boolean isOpened() {
        return opened;
    }

    @Nullable
    public String getWebUrl() {
        return webUrl;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MergeRequest && ((MergeRequest) o).id == id && ((MergeRequest) o).targetSpec.equals(targetSpec);
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }

    @Override
    public String toString() {
        return "!" + iid + " " + title;
    }
}
