/*
 * Calls the user endpoints for the authenticated account. getLogin reads the login from the "user"
 * resource. The two listing methods stream "user/repos" or "user/starred" into a new list through
 * collectors that parse each JSON object as a Repository.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.simple.JSONObject;

public class UserApi {
  @NotNull
  final ApiClient client;

  public UserApi(@NotNull ApiClient client) {
    this.client = client;
  }

  public String getLogin() throws ApiException {
    JSONObject myself = (JSONObject) client.getResource("user", JSONObject.class);
    return (String) JsonUtils.requiredValue(myself, "login", String.class);
  }

  public List listRepositories() throws IOException {
    List repos = new ArrayList();
    client.streamResource("user/repos", new UserReposCollector(this, repos));
    return repos;
  }

  public List listStarred() throws IOException {
    List repos = new ArrayList();
    client.streamResource("user/starred", new UserStarredCollector(this, repos));
    return repos;
  }
}
