/*
 * Stream handler for starred projects. Like ProjectListCollector, it parses each item into a
 * ProjectInfo using the connection's protocol and appends it to results.
 */
package norterex;

import java.util.List;

import org.json.simple.JSONObject;

class StarredProjectCollector extends JsonItemHandler {
    final List results;
    final GitLabUserProjects owner;

    StarredProjectCollector(GitLabUserProjects owner, List results) {
        this.owner = owner;
        this.results = results;
    }

    @Override
    public void onItem(JSONObject item) {
        ProjectInfo projectInfo = GitLabMergeRequests.parseProject(item, owner.connection.getProtocol());
        results.add(projectInfo);
    }
}
