package norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.simple.JSONObject;

/**
 * Maps the numeric id of each streamed project of the owner's connection to its path and clone
 * URLs.
 */
final class ProjectMapCollector extends JsonItemHandler {

    @NotNull
    private final Map<Integer, ControlPair<GitLabProject, RemoteUrls>> projects;

    ProjectMapCollector(@NotNull GitLabMergeRequests owner, @NotNull Map<Integer, ControlPair<GitLabProject, RemoteUrls>> projects) {
        this.projects = projects;
    }

    @Override
    public void onItem(@NotNull JSONObject item) {
        final int id = ((Long) JsonUtils.getRequired(item, "id", Long.class)).intValue();
        projects.put(id, new ControlPair<>(GitLabMergeRequests.parseProjectPath(item), GitLabMergeRequests.parseRepoUrls(item)));
    }
}
