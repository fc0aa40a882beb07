/*
 * Stream consumer that parses each received JSON object as a Repository, using the owning
 * UserApi's client protocol, and appends it to the shared list.
 */
package norterex;

import java.util.List;

import org.json.simple.JSONObject;

class UserReposCollector extends JsonConsumer {
  final List repos;
  final UserApi owner;

  UserReposCollector(UserApi api, List repos) {
    this.owner = api;
    this.repos = repos;
  }

  @Override
  public void accept(JSONObject object) {
    Repository repo = RepositoryApi.parseRepository(object, this.owner.client.getProtocol());
    this.repos.add(repo);
  }
}
