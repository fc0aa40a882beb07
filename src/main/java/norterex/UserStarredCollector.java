/*
 * Does the same work as UserReposCollector for starred repositories: each JSON object becomes a
 * Repository through RepositoryApi.parseRepository and is appended to the caller's list.
 */
package norterex;

import java.util.List;

import org.json.simple.JSONObject;

class UserStarredCollector extends JsonConsumer {
  final List starred;
  final UserApi owner;

  UserStarredCollector(UserApi api, List starred) {
    this.owner = api;
    this.starred = starred;
  }

  @Override
  public void accept(JSONObject object) {
    Repository repo = RepositoryApi.parseRepository(object, this.owner.client.getProtocol());
    this.starred.add(repo);
  }
}
