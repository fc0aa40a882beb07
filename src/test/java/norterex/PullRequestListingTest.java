package norterex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.miratra.norterex.NorteRexHost;
import com.miratra.sc.application.AppDirectories;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The GitHub pull requests and their comments as the program's API client reads them, from a small
 * HTTP server in the test standing in for the GitHub API (/api/v3): open pull requests with their
 * branches, others skipped, the limit ends the paging; a pull request's comments, the second page
 * followed through the Link header; a pull request fetched into the repository as its merge commit
 * under refs/pulls/, read back as the pull request of that commit, which each provider lists as its
 * own entry in place of the ref, and dropped again; fetched again once its head has moved on on the
 * server (served as plain files), its ref holds the merge of the new head; the closed ones read where
 * asked; a pull request merged on the server, a refused merge reported without stopping the tasks
 * queued after it; a review comment on a line and its reply, read by the main window, in the Changes
 * view of the head commit's file, and the comment's new text there after Edit Comment.
 */
class PullRequestListingTest {
	@TempDir
	Path dir;
	private HttpServer server;
	private final List<String> requests = new ArrayList<>();
	/** The user's home before a test gave the program its own. */
	private String userHome;

	private static String pull(long number, String state, boolean withHeadRepo) {
		String repo = "{\"name\":\"%s\",\"owner\":{\"login\":\"%s\"},\"clone_url\":\"https://github.com/%s/%s.git\"}";
		return "{\"id\":" + (100 + number) + ",\"number\":" + number + ",\"title\":\"Fix #" + number + "\",\"state\":\"" + state + "\","
			+ "\"updated_at\":\"2024-05-06T07:08:09Z\",\"user\":{\"login\":\"alice\"},\"draft\":true,"
			+ "\"base\":{\"ref\":\"main\",\"sha\":\"" + "1".repeat(40) + "\",\"repo\":" + String.format(repo, "tool", "acme", "acme", "tool") + "},"
			+ "\"head\":{\"ref\":\"fix-" + number + "\",\"sha\":\"" + "2".repeat(40) + "\",\"repo\":" + (withHeadRepo ? String.format(repo, "tool", "alice", "alice", "tool") : "null") + "}}";
	}

	private static String comment(long id, String body) {
		return "{\"id\":" + id + ",\"created_at\":\"2024-05-07T08:00:00Z\",\"user\":{\"login\":\"bob\"},\"body\":\"" + body + "\"}";
	}

	private void answer(HttpExchange exchange, String body, String link) throws IOException {
		requests.add(exchange.getRequestURI() + " " + exchange.getRequestHeaders().getFirst("Authorization"));
		if (link != null) {
			exchange.getResponseHeaders().add("Link", "<" + link + ">; rel=\"next\"");
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	@BeforeEach
	void startServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		String api = "http://127.0.0.1:" + server.getAddress().getPort() + "/api/v3/repos/acme/tool/";
		server.createContext("/api/v3/repos/acme/tool/pulls", exchange -> answer(exchange,
			"[" + pull(1, "open", true) + "," + pull(2, "closed", true) + "," + pull(3, "open", false) + "," + pull(4, "open", true) + "," + pull(5, "open", true) + "]", null));
		server.createContext("/api/v3/repos/acme/tool/issues/1/comments", exchange -> {
			if (exchange.getRequestURI().getQuery() == null) {
				answer(exchange, "[" + comment(7, "First") + "]", api + "issues/1/comments?page=2");
			} else {
				answer(exchange, "[" + comment(8, "Second") + "]", null);
			}
		});
		server.start();
	}

	@AfterEach
	void stopServer() {
		server.stop(0);
		if (userHome != null) {
			System.setProperty("user.home", userHome);
		}
	}

	private RepositoryApi api() {
		String root = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		GitHubConfig config = GitHubConfig.create(RemoteUri.parse(root), RemoteUri.parse(root + "api/v3"), null, "alice", null, Protocol.HTTPS);
		SettingsHolder noProxy = new SettingsHolder() {
			public String getProxyHost() { return null; }
			public int getProxyPort() { return 0; }
			public String getProxyUserName() { return null; }
			public String getProxyPassword() { return null; }
		};
		ApiClient client = new ApiClient(config, "tok", new CredentialsPrompt(null), noProxy, new AccountProvider(null, null), parent -> connection -> { }, null);
		return new RepositoryApi(new RepoId("acme", "tool"), client, null);
	}

	@Test
	void readsOpenPullRequestsUpToTheLimit() throws Exception {
		List<PullRequest> told = new ArrayList<>();
		PagedResult result = api().listPullRequests(2, false, told::addAll);
		assertTrue(result.isTruncated());
		List<PullRequest> read = result.getItems();
		assertEquals(List.of(1L, 4L), List.of(read.get(0).getNumber(), read.get(1).getNumber()));
		assertEquals(read, told);
		PullRequest first = read.get(0);
		assertEquals("Fix #1", first.getTitle());
		assertEquals("alice", first.getSubject());
		assertTrue(first.isDraft());
		assertEquals("refs/heads/fix-1", first.getHead().getRef().getFullName());
		assertEquals("refs/heads/main", first.getBase().getRef().getFullName());
		assertEquals("/api/v3/repos/acme/tool/pulls token tok", requests.get(0));
	}

	@Test
	void readsTheClosedPullRequestsWhereAsked() throws Exception {
		List<PullRequest> read = api().listPullRequests(10, true, null).getItems();
		assertEquals(List.of(1L, 2L, 4L, 5L), List.of(read.get(0).getNumber(), read.get(1).getNumber(), read.get(2).getNumber(), read.get(3).getNumber()));
		assertEquals("/api/v3/repos/acme/tool/pulls?state=all token tok", requests.get(0));
	}

	@Test
	void mergesAPullRequestOnTheServerAndARefusedMergeLeavesTheQueueRunning() throws Exception {
		boolean[] merged = {false};
		server.createContext("/api/v3/repos/acme/tool/pulls/1/merge", exchange -> {
			answer(exchange, merged[0] ? "{\"merged\":false,\"message\":\"Pull Request is not mergeable\"}" : "{\"merged\":true,\"sha\":\"" + "3".repeat(40) + "\"}", null);
			merged[0] = true;
		});
		Display display = MainWindowTest.display();
		RepositoryApi api = api();
		PullRequest pullRequest = (PullRequest) api.listPullRequests(1, false, null).getItems().get(0);
		// run as the window runs Merge Pull Request: a task of the queue, the second merge refused by the server
		List<Object> done = new ArrayList<>();
		TaskPipeline queue = new TaskPipeline(new QueueCallbacks() {
			public void onSubmit(Runnable task) { }
			public void onDone(Runnable task) { }
			public void onIdle() { }
		});
		for (int i = 0; i < 2; i++) {
			queue.submit(() -> done.add(api.mergePullRequest(pullRequest, null).getName()), false, false);
		}
		queue.submit(() -> done.add("next"), false, false);
		assertTimeoutPreemptively(java.time.Duration.ofSeconds(10), queue::flush);
		assertEquals(List.of("3".repeat(40), "next"), done);
		assertEquals(2, requests.stream().filter(request -> request.equals("/api/v3/repos/acme/tool/pulls/1/merge token tok")).count());
		// the refused merge is told in an Error dialog (each dialog shown is closed)
		List<String> shown = new ArrayList<>();
		Listener onShow = event -> {
			if (event.widget instanceof Shell) {
				Shell dialog = (Shell) event.widget;
				shown.add(dialog.getText());
				display.asyncExec(() -> {
					if (!dialog.isDisposed()) {
						dialog.close();
					}
				});
			}
		};
		display.addFilter(SWT.Show, onShow);
		MainWindowTest.dispatchUntil(display, () -> shown.contains("Error") && Arrays.stream(display.getShells()).noneMatch(Shell::isVisible), System.currentTimeMillis() + 30_000);
		display.removeFilter(SWT.Show, onShow);
		assertTrue(shown.contains("Error"), shown.toString());
	}

	@Test
	void readsTheCommentsOfAPullRequestOverAllPages() throws Exception {
		RepositoryApi api = api();
		PullRequest pullRequest = (PullRequest) api.listPullRequests(1, false, null).getItems().get(0);
		List<Comment> comments = api.listPullRequestComments(pullRequest, 10);
		assertEquals(List.of("First", "Second"), List.of(comments.get(0).getBody(), comments.get(1).getBody()));
		assertEquals("bob", comments.get(0).getAuthorName());
		// Pull request comments belong to the pull request's head commit.
		assertEquals("2".repeat(40), comments.get(1).getCommit().getName());
		assertTrue(requests.contains("/api/v3/repos/acme/tool/issues/1/comments?page=2 token tok"));
	}

	@Test
	void aReplyToAReviewCommentsReplyGoesToTheThreadsFirstComment() throws Exception {
		List<String> posted = new ArrayList<>();
		String review = "{\"path\":\"a.txt\",\"commit_id\":\"" + "2".repeat(40) + "\",\"pull_request_url\":\"http://127.0.0.1/api/v3/repos/acme/tool/pulls/1\",";
		server.createContext("/api/v3/repos/acme/tool/pulls/1/comments", exchange -> {
			posted.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			answer(exchange, exchange.getRequestMethod().equals("POST") ? "{}" : "[" + review + "\"line\":1," + comment(21, "Why?").substring(1)
				+ "," + review + "\"in_reply_to_id\":21," + comment(22, "Because").substring(1) + "]", null);
		});
		RepositoryApi api = api();
		List<Comment> comments = api.listAllPullComments(api.listPullRequests(1, false, null).getItems(), 10);
		api.replyToComment(comments.get(1), "Thanks");
		assertTrue(posted.get(posted.size() - 1).contains("\"in_reply_to\":21"), posted.toString());
	}

	@Test
	void deletesACommentAtItsNumber() throws Exception {
		server.createContext("/api/v3/repos/acme/tool/issues/comments/", exchange -> answer(exchange, "", null));
		RepositoryApi api = api();
		PullRequest pullRequest = (PullRequest) api.listPullRequests(1, false, null).getItems().get(0);
		api.deleteComment((Comment) api.listPullRequestComments(pullRequest, 10).get(0));
		assertTrue(requests.contains("/api/v3/repos/acme/tool/issues/comments/7 token tok"), requests.toString());
	}

	@Test
	void aFetchedPullRequestIsItsMergeCommitUnderRefsPulls() throws Exception {
		GitFixture repo = new GitFixture(dir);
		repo.git("checkout", "-q", "-b", "fix-7");
		repo.commit("b.txt", "b\n", "fix");
		String head = repo.git("rev-parse", "HEAD");
		repo.git("checkout", "-q", "master");
		repo.commit("c.txt", "c\n", "main");
		String base = repo.git("rev-parse", "HEAD");
		String json = pull(7, "open", true).replace("1".repeat(40), base).replace("2".repeat(40), head);
		server.createContext("/api/v3/repos/acme/tool/pulls/7", exchange -> answer(exchange, json, null));
		PullRequest pullRequest = api().getPullRequest(7);

		Map<CommitId, BranchNumberParser> fetched;
		try (RepositoryClientEnvironment environment = repo.environments.createClientEnvironment(repo.repository)) {
			FetchRemoteOperation.fetchCommits(pullRequest, environment, Output.NONE, GitHubProviderInfo.INSTANCE, ProgressDisplay.NONE);
			LocalGitRepository handle = environment.getRepositoryHandle();
			fetched = PullRequestSource.buildPullRequests(RefDatabase.forRepository(handle.getGitRepo(), false), handle);
		}

		assertEquals(base + " " + head, repo.git("log", "-1", "--format=%P", "refs/pulls/fix-7/7"));
		assertEquals(head, repo.git("rev-parse", "fix-7"), "the pull request's branch stays as it is");
		BranchNumberParser read = fetched.values().iterator().next();
		assertEquals(7L, read.getNumber());
		assertEquals(head, read.getHeadCommit().getName());
		assertTrue(BranchNumberParser.isSameBranch(BranchNumberParser.getBranch(pullRequest), read.getBranchName()));

		// the branches tree lists it under its provider only: each provider makes its entry and takes its ref out of the refs
		ImageCache.setProvider(SwtImageProvider.create(MainWindowTest.display()));
		PullRequestSourceStore sources = new PullRequestSourceStore();
		List<PullRequestNode> nodes = new ArrayList<>();
		for (AbstractPullRequestHosting provider : List.of(new GitHubHostingProvider(null, sources, null), new GitLabProvider(null, sources, null),
				new BitbucketHosting(null, sources, null), new BitbucketServerProvider(null, sources, null))) {
			Set<GitRef> refs = new HashSet<>(List.of(GitRef.MASTER, read.getRef()));
			nodes.addAll(provider.buildCommentEntries(null, fetched, refs, new HashMap<>(), RefDatabase.empty()));
			assertEquals(Set.of(GitRef.MASTER), refs);
			assertSame(read, nodes.get(nodes.size() - 1).getPullRequest());
		}
		PullRequestNode node = nodes.get(0);
		node.setLink(new GitHubDraftPrefixer(new GitHubReviewLink(new GitHubRepoId("acme", "tool"), LinkDirection.in, pullRequest), GitHubStyles.DEFAULT));
		assertFalse(node.isOutdated(), "the server's head is the fetched one");

		// Drop Local Data, run as the log window's host runs it (client environments in hand): the ref goes, the log is told to rescan
		List<Boolean> rescan = new ArrayList<>();
		Operation drop = new DropCommitsOp(repo.repository, read.getRef());
		drop.execute(repo.environments, Output.NONE, (source, kind, added) -> rescan.add(added), ProgressDisplay.NONE, ProgressMonitor.NONE);
		assertEquals("", repo.git("for-each-ref", "refs/pulls"));
		assertEquals(List.of(true), rescan);
	}

	@Test
	void aPullRequestFetchedAgainAfterItsHeadMovedOnIsMergedAnew() throws Exception {
		// the head's repository on the server, served as plain files (git's dumb HTTP)
		GitFixture origin = new GitFixture(Files.createDirectory(dir.resolve("origin")));
		server.createContext("/alice/tool.git/", exchange -> {
			Path file = origin.dir.resolve(".git/" + exchange.getRequestURI().getPath().substring("/alice/tool.git/".length()));
			boolean found = Files.isRegularFile(file);
			byte[] bytes = found ? Files.readAllBytes(file) : new byte[0];
			exchange.sendResponseHeaders(found ? 200 : 404, bytes.length > 0 ? bytes.length : -1);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/alice/tool.git";
		GitFixture repo = new GitFixture(Files.createDirectory(dir.resolve("work")));
		repo.git("fetch", "-q", origin.dir.toString(), "master");
		repo.git("reset", "-q", "--hard", "FETCH_HEAD");
		repo.git("remote", "add", "origin", url);
		String base = repo.git("rev-parse", "HEAD");
		origin.git("checkout", "-q", "-b", "fix-7");
		String[] json = new String[1];
		server.createContext("/api/v3/repos/acme/tool/pulls/7", exchange -> answer(exchange, json[0], null));

		String head = null;
		for (String change : List.of("b\n", "b2\n")) {
			origin.commit("b.txt", change, "fix");
			origin.git("update-server-info");
			head = origin.git("rev-parse", "HEAD");
			json[0] = pull(7, "open", true).replace("1".repeat(40), base).replace("2".repeat(40), head).replace("https://github.com/alice/tool.git", url);
			try (RepositoryClientEnvironment environment = repo.environments.createClientEnvironment(repo.repository)) {
				FetchRemoteOperation.fetchCommits(api().getPullRequest(7), environment, Output.NONE, GitHubProviderInfo.INSTANCE, ProgressDisplay.NONE);
			}
		}
		// the merge commit of the first fetch gives way to the merge of the new head
		assertEquals(base + " " + head, repo.git("log", "-1", "--format=%P", "refs/pulls/fix-7/7"));
	}

	/**
	 * Once the comments are read, another commit selected and the pull request's head commit again, its commented file in the Files
	 * view, then the focus in the Changes view (as a click gives it) at line 1: the review comment and its reply (which has no line of
	 * its own) are drawn under the line, and the line's menu holds both.
	 */
	@Test
	void theChangesViewOfTheHeadCommitsFileShowsItsLineCommentWithTheReply() throws Exception {
		StyledText text = changesAtTheCommentedLine("alice", () -> "Why this line?");
		List<String> items = lineMenu(text).stream().map(MenuItem::getText).toList();
		assertTrue(items.containsAll(List.of("bob: Why this line?", "bob: Because")), items.toString());
		assertEquals(2, commentRows(text));
		text.getShell().dispose();
	}

	/**
	 * Edit Comment on the line's comment, the account's own: the dialog's new text is sent to the server, and the comments read
	 * again (without Review > Sync) show it in the line's menu.
	 */
	@Test
	void anEditedLineCommentShowsItsNewTextInTheChangesView() throws Exception {
		Display display = MainWindowTest.display();
		String[] body = {"Why this line?"};
		server.createContext("/api/v3/repos/acme/tool/pulls/comments/21", exchange -> {
			body[0] = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).replaceAll(".*\"body\":\"([^\"]*)\".*", "$1");
			answer(exchange, "{}", null);
		});
		StyledText text = changesAtTheCommentedLine("bob", () -> body[0]);
		// the dialog, once shown, is given the new text and confirmed
		Listener onShow = event -> {
			if (event.widget instanceof Shell && ((Shell) event.widget).getText().equals("Edit Comment")) {
				Shell dialog = (Shell) event.widget;
				display.asyncExec(() -> {
					MainWindowTest.widgets(dialog, Text.class).get(0).setText("Why this line, edited?");
					MainWindowTest.widgets(dialog, Button.class).stream().filter(button -> button.getText().equals("OK")).findFirst().orElseThrow().notifyListeners(SWT.Selection, new Event());
				});
			}
		};
		display.addFilter(SWT.Show, onShow);
		MenuItem comment = lineMenu(text).stream().filter(item -> item.getText().equals("bob: Why this line?")).findFirst().orElseThrow();
		Arrays.stream(comment.getMenu().getItems()).filter(item -> item.getText().equals("Edit Comment")).findFirst().orElseThrow().notifyListeners(SWT.Selection, new Event());
		// the comments read again once the server has the new text, then shown
		String edit = "/api/v3/repos/acme/tool/pulls/comments/21 token tok", read = "/api/v3/repos/acme/tool/pulls/2/comments token tok";
		MainWindowTest.dispatchUntil(display, () -> {
			List<String> sent = List.copyOf(requests);
			return sent.contains(edit) && sent.lastIndexOf(read) > sent.indexOf(edit);
		}, System.currentTimeMillis() + 30_000);
		display.removeFilter(SWT.Show, onShow);
		assertEquals("Why this line, edited?", body[0]);
		List<String> items = List.of();
		for (long end = System.currentTimeMillis() + 30_000; !items.contains("bob: Why this line, edited?") && System.currentTimeMillis() < end; ) {
			MainWindowTest.dispatchUntil(display, () -> false, System.currentTimeMillis() + 1_000);
			items = lineMenu(text).stream().map(MenuItem::getText).toList();
		}
		assertTrue(items.containsAll(List.of("bob: Why this line, edited?", "bob: Because")), items.toString());
		text.getShell().dispose();
	}

	/**
	 * The main window of a repository whose remote is the server's, the account in its settings, the pull request's head commit
	 * commented (its line 1 of src/feat.txt by bob with the body given, and bob's reply): the Changes view of that file, once its
	 * comments are drawn, the focus in it at line 1.
	 */
	private StyledText changesAtTheCommentedLine(String account, java.util.function.Supplier<String> body) throws Exception {
		Display display = MainWindowTest.display();
		GitFixture repo = repositoryWithTheAccount(account);
		String base = repo.git("rev-parse", "HEAD");
		Files.createDirectory(repo.dir.resolve("src"));
		Files.writeString(repo.dir.resolve("b.txt"), "b\n");
		repo.git("add", "b.txt");
		repo.commit("src/feat.txt", "line one\nline two\n", "feature");
		String head = repo.git("rev-parse", "HEAD");
		String root = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		String review = "{\"path\":\"src/feat.txt\",\"commit_id\":\"" + head + "\",\"pull_request_url\":\"" + root + "api/v3/repos/acme/tool/pulls/2\",";
		server.removeContext("/api/v3/repos/acme/tool/pulls");
		server.createContext("/api/v3/repos/acme/tool/pulls", exchange -> answer(exchange, "[" + pull(2, "open", true).replace("2".repeat(40), head) + "]", null));
		server.createContext("/api/v3/repos/acme/tool/pulls/2/comments", exchange -> answer(exchange, "[" + review + "\"line\":1," + comment(21, body.get()).substring(1)
			+ "," + review + "\"in_reply_to_id\":21," + comment(22, "Because").substring(1) + "]", null));
		server.createContext("/api/v3/repos/acme/tool/comments", exchange -> answer(exchange, "[]", null));
		server.createContext("/api/v3/repos/acme/tool/issues/2/comments", exchange -> answer(exchange, "[]", null));
		long end = System.currentTimeMillis() + 60_000;
		LogView2 window = MainWindowTest.mainWindow(display, repo.dir, end);
		GraphController graph = window.getShownLog().nodeCacheManager.getController();
		// the comments read: drawn in the changes of the head commit
		graph.selectCommit(CommitId.fromNonNullId(ObjectId.fromString(head)));
		MainWindowTest.dispatchUntil(display, () -> diff(window).filter(text -> commentRows(text) > 0).isPresent(), end);
		// another commit selected, then the head commit again and its file in the Files view
		graph.selectCommit(CommitId.fromNonNullId(ObjectId.fromString(base)));
		MainWindowTest.dispatchUntil(display, () -> diff(window).filter(text -> text.getText().startsWith("diff --git a/a.txt")).isPresent(), end);
		graph.selectCommit(CommitId.fromNonNullId(ObjectId.fromString(head)));
		java.util.function.Supplier<java.util.Optional<Table>> files = () -> MainWindowTest.widgets(window.getShell(), Table.class).stream()
			.filter(table -> Arrays.stream(table.getItems()).anyMatch(item -> item.getText(0).equals("feat.txt"))).findFirst();
		MainWindowTest.dispatchUntil(display, () -> files.get().isPresent(), end);
		Table table = files.get().orElseThrow();
		// the views are not shown, so they are told of the focus; the repositories tree, which has it as the window opens, gives it up
		window.getShell().forceFocus();
		table.forceFocus();
		table.notifyListeners(SWT.FocusIn, new Event());
		table.setSelection(Arrays.stream(table.getItems()).filter(item -> item.getText(0).equals("feat.txt")).findFirst().orElseThrow());
		table.notifyListeners(SWT.Selection, new Event());
		MainWindowTest.dispatchUntil(display, () -> diff(window).filter(text -> text.getText().startsWith("diff --git a/src/feat.txt") && !text.getText().contains("b.txt")).isPresent(), end);
		StyledText text = diff(window).orElseThrow();
		assertEquals(2, commentRows(text), "the comment and its reply under line 1");
		// the focus in the changes, the caret at line 1; a reload the focus would start is given time to land
		text.forceFocus();
		text.notifyListeners(SWT.FocusIn, new Event());
		int line = Arrays.asList(text.getText().split("\n")).indexOf("+line one");
		text.setCaretOffset(text.getOffsetAtLine(line));
		MainWindowTest.dispatchUntil(display, () -> false, System.currentTimeMillis() + 2_000);
		return text;
	}

	/** A repository whose remote is the server's, the GitHub account in the settings the window's host reads (under a home of the test's). */
	private GitFixture repositoryWithTheAccount(String account) throws Exception {
		userHome = System.getProperty("user.home");
		System.setProperty("user.home", dir.resolve("home").toString());
		GitFixture repo = new GitFixture(Files.createDirectory(dir.resolve("repo")));
		String root = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		repo.git("remote", "add", "origin", root + "acme/tool.git");
		// (the host's names are given first, as it gives them)
		if (RepositoryLabels.getLabelB() == null) {
			RepositoryLabels.setLabels("NorteRex", "NorteRex", "support@vendor.example", "sales@vendor.example", "vendor", "vendor");
		}
		Path settings = AppDirectories.create(Environment.get().getAppName(), AppDirectories.getSettingsParentDir()).getSettingsDir();
		Files.createDirectories(settings);
		Files.writeString(settings.resolve("hosting-providers.yml"), "providers:\n  - providerId: \"github\"\n    name: \"local\"\n    account: \"" + account + "\"\n"
			+ "    password: \"p1\"\n    rootUrl: \"" + root + "\"\nfingerprint: []\n");
		Files.writeString(settings.resolve("passwords"), "secret.p1=tok\n");
		return repo;
	}

	/**
	 * Preferences > Log > "Enable integration for configured hosting providers" unticked and OK: the open main window's Branches view
	 * lists the pull requests no more, without Log > Refresh.
	 */
	@Test
	void theIntegrationTurnedOffInThePreferencesTakesThePullRequestsFromTheOpenWindow() throws Exception {
		Display display = MainWindowTest.display();
		GitFixture repo = repositoryWithTheAccount("alice");
		// no comments besides the first pull request's
		server.createContext("/api/v3/repos/acme/tool/", exchange -> answer(exchange, "[]", null));
		server.createContext("/api/v3/repos/acme/tool/pulls/comments", exchange -> answer(exchange, "[]", null));
		long end = System.currentTimeMillis() + 60_000;
		NorteRexHost host = MainWindowTest.host(display);
		// as a start that found Git (else Preferences OK is refused)
		host.getAppContext().getMainSettings().getPreferencesHost().getExecutables().setPath(Paths.get("/usr/bin/git"));
		LogView2 window = new LogView2(host.getActionRegistry());
		window.open();
		window.openRepository(WorkingTreeLocation.of(new ClientConfig(repo.dir)), null, CommitHolder.EMPTY);
		java.util.function.BooleanSupplier listed = () -> MainWindowTest.widgets(window.getShell(), Tree.class).stream()
			.anyMatch(tree -> Arrays.stream(tree.getItems()).anyMatch(item -> item.getText().startsWith("GitHub")));
		MainWindowTest.dispatchUntil(display, listed, end);
		assertTrue(listed.getAsBoolean(), "the pull requests listed");
		// the option unticked, then OK
		PreferencesTest.once(display, end, "Preferences", dialog -> {
			Button option = MainWindowTest.widgets(dialog, Button.class).stream().filter(button -> button.getText().startsWith("Enable integration for configured hosting providers")).findFirst().orElseThrow();
			option.setSelection(false);
			option.notifyListeners(SWT.Selection, new Event());
			PreferencesTest.find(dialog, Button.class, "OK").notifyListeners(SWT.Selection, new Event());
		});
		host.getCommandRegistry().openCategory(null, window::getShell);
		MainWindowTest.dispatchUntil(display, () -> !listed.getAsBoolean(), end);
		assertFalse(listed.getAsBoolean(), "the pull requests gone");
		window.getShell().dispose();
	}

	/** The line's menu, as the menu key opens it at the caret. */
	private static List<MenuItem> lineMenu(StyledText text) {
		Event detect = new Event();
		detect.detail = SWT.MENU_KEYBOARD;
		text.notifyListeners(SWT.MenuDetect, detect);
		return Arrays.asList(text.getMenu().getItems());
	}

	/** The comment rows drawn under the line "+line one" of the changes. */
	private static int commentRows(StyledText text) {
		int line = Arrays.asList(text.getText().split("\n")).indexOf("+line one");
		return line >= 0 && line + 1 < text.getLineCount() ? text.getLineVerticalIndent(line + 1) / (text.getLineHeight() + 4) : 0;
	}

	/** The Changes view's text: the one that shows a diff. */
	private static java.util.Optional<StyledText> diff(LogView2 window) {
		return MainWindowTest.widgets(window.getShell(), StyledText.class).stream().filter(text -> text.getText().startsWith("diff --git")).findFirst();
	}
}
