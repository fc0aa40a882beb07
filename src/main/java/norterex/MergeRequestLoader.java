/*
 * Fetches one merge request from the project API and turns its diff_refs/base_sha into a CommitId.
 * Two loaders are equal and hash alike whenever their tags are equal.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.json.simple.JSONObject;

/**
 * Supplies the target commit of a merge request as the server knows it now: the base of its
 * current diff.
 */
final class MergeRequestLoader implements ThrowingSupplier {

    @NotNull
    private final RepoTag tag;
    @NotNull
    private final GitLabMergeRequests api;

    MergeRequestLoader(@NotNull RepoTag tag, @NotNull GitLabMergeRequests api) {
        this.tag = tag;
        this.api = api;
    }

    @Override
    @NotNull
    public CommitId get() throws GitException {
        // Runtime failures from the fetch, the casts, the required lookup or the sha parsing all
        // reach the caller as a GitException.
        try {
            // The path uses the iid, the request's number within the project, not its server-wide
            // id.
            final JSONObject request = (JSONObject) api.getFromProject("merge_requests/" + tag.getIid(), JSONObject.class);
            final String baseSha = (String) JsonUtils.getRequired(request, "diff_refs/base_sha", String.class);
            return ShaUtils.parseSha(baseSha);
        } catch (RuntimeException e) {
            throw new GitException(e);
        }
    }

    /**
     * The api is left out, so loaders for the same tag are equal even over different clients.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof MergeRequestLoader && ((MergeRequestLoader) o).tag.equals(tag);
    }

    @Override
    public int hashCode() {
        return tag.hashCode();
    }
}
