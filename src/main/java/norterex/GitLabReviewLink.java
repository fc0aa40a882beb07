/*
 * Extends ReviewLink with the merge request it points to. The project, direction and endpoint go
 * to the superclass, and the request is kept unchanged for getMergeRequest.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A link between a local branch and a GitLab merge request.
 */
public final class GitLabReviewLink extends ReviewLink {
    private final MergeRequest mergeRequest;

    public GitLabReviewLink(@NotNull GitLabProject project, @NotNull LinkDirection direction, @NotNull ProviderAnchor endpoint,
                            @NotNull MergeRequest mergeRequest) {
        super(project, direction, endpoint);
        this.mergeRequest = mergeRequest;
    }

    @NotNull
    public MergeRequest getMergeRequest() {
        return mergeRequest;
    }
}
