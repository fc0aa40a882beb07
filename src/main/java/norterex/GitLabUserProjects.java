/*
 * User-level GitLab queries that are not tied to one project: the current username, a user id
 * looked up by name, and the projects the user is a member of or has starred. Both list methods
 * stream every item into a new list through a collector that parses each one with
 * GitLabMergeRequests.parseProject.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class GitLabUserProjects {
    /**
     * Package-private so the collectors can read the connection's protocol through their owner.
     */
    @NotNull
    final GitLabConnection connection;

    public GitLabUserProjects(@NotNull GitLabConnection connection) {
        this.connection = connection;
    }

    public String getCurrentUsername() {
        JSONObject user = (JSONObject) connection.get("user", JSONObject.class);
        return (String) JsonUtils.getRequired(user, "username", String.class);
    }

    @SneakyThrows
    public int getUserId(String username) {
        JSONArray users = (JSONArray) connection.get("users?username=" + username, JSONArray.class);
        if (users.size() != 1) throw new IOException("User \'" + username + "\' unknown to GitLab.");
        JSONObject user = (JSONObject) users.get(0);
        return ((Long) JsonUtils.getRequired(user, "id", Long.class)).intValue();
    }

    public List<ProjectInfo> listMemberProjects() throws IOException {
        ArrayList infos = new ArrayList();
        connection.stream("projects?membership=true", new ProjectListCollector(this, infos));
        return infos;
    }

    public List<ProjectInfo> listStarredProjects() throws IOException {
        ArrayList infos = new ArrayList();
        connection.stream("projects?starred=true", new StarredProjectCollector(this, infos));
        return infos;
    }
}
