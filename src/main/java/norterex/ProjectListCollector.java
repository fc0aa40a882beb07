/*
 * Stream handler that parses each project JSON item into a ProjectInfo, choosing the clone URL by
 * the connection's protocol, and appends it to the shared results list.
 */
package norterex;

import java.util.List;

import org.json.simple.JSONObject;

class ProjectListCollector extends JsonItemHandler {
    final List results;
    final GitLabUserProjects owner;

    ProjectListCollector(GitLabUserProjects owner, List results) {
        this.owner = owner;
        this.results = results;
    }

    @Override
    public void onItem(JSONObject item) {
        ProjectInfo projectInfo = GitLabMergeRequests.parseProject(item, owner.connection.getProtocol());
        results.add(projectInfo);
    }
}
