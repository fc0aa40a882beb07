package norterex;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.jupiter.api.Test;

/** The GitHub pull request listing as the client reads it: open pull requests with their branches, others skipped, the limit ends the paging. */
class PullRequestListingTest {

	private static String pull(long number, String state, boolean withHeadRepo) {
		String repo = "{\"name\":\"%s\",\"owner\":{\"login\":\"%s\"},\"clone_url\":\"https://github.com/%s/%s.git\"}";
		return "{\"id\":" + (100 + number) + ",\"number\":" + number + ",\"title\":\"Fix #" + number + "\",\"state\":\"" + state + "\","
			+ "\"updated_at\":\"2024-05-06T07:08:09Z\",\"user\":{\"login\":\"alice\"},\"draft\":true,"
			+ "\"base\":{\"ref\":\"main\",\"sha\":\"" + "1".repeat(40) + "\",\"repo\":" + String.format(repo, "tool", "acme", "acme", "tool") + "},"
			+ "\"head\":{\"ref\":\"fix-" + number + "\",\"sha\":\"" + "2".repeat(40) + "\",\"repo\":" + (withHeadRepo ? String.format(repo, "tool", "alice", "alice", "tool") : "null") + "}}";
	}

	@Test
	void readsOpenPullRequestsUpToTheLimit() throws Exception {
		JSONArray reply = (JSONArray) new JSONParser().parse("[" + pull(1, "open", true) + "," + pull(2, "closed", true) + "," + pull(3, "open", false) + "," + pull(4, "open", true) + "," + pull(5, "open", true) + "]");
		List<PullRequest> read = new ArrayList<>();
		List<PullRequest> told = new ArrayList<>();
		PullRequestCollector collector = new PullRequestCollector(new RepositoryApi(new RepoId("acme", "tool"), null, null), 2, read, told::addAll);
		assertThrows(PageLimitException.class, () -> {
			for (Object pull : reply) {
				collector.accept((JSONObject) pull);
			}
		});
		assertEquals(List.of(1L, 4L), List.of(read.get(0).getNumber(), read.get(1).getNumber()));
		assertEquals(read, told);
		PullRequest first = read.get(0);
		assertEquals("Fix #1", first.getTitle());
		assertEquals("alice", first.getSubject());
		assertTrue(first.isDraft());
		assertEquals("refs/heads/fix-1", first.getHead().getRef().getFullName());
		assertEquals("refs/heads/main", first.getBase().getRef().getFullName());
	}
}
