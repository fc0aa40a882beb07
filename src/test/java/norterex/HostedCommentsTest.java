package norterex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import com.miratra.norterex.ApplicationSettings;
import com.miratra.norterex.NorteRexHost;
import com.miratra.sc.application.AppDirectories;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.json.simple.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The comments of GitLab merge requests, Bitbucket Server and Bitbucket pull requests as the
 * program's clients read them and its comment tasks turn them into comments, from a small HTTP
 * server in the test standing in for each API: discussions and threads with their replies, notes
 * on lines of files, pages followed, and system notes or other activities left out; a GitLab read
 * that fails ends the reading task with the server's message, which the window tells.
 */
class HostedCommentsTest {
	/**
	 * Forty chars, the length of a hex commit name; it is given as the merge request's head commit
	 * and as the commit that the Bitbucket comments are read for.
	 */
	private static final String SHA = "2".repeat(40);
	/**
	 * Answers every proxy setting with null or zero; it is passed wherever a client or service
	 * locator needs a SettingsHolder.
	 */
	private static final SettingsHolder NO_PROXY = new SettingsHolder() {
		public String getProxyHost() { return null; }
		public int getProxyPort() { return 0; }
		public String getProxyUserName() { return null; }
		public String getProxyPassword() { return null; }
	};

	@TempDir
	Path dir;
	private HttpServer server;
	private String root;
	/** The answers by raw path, and by raw path and query where both are given. */
	private final Map<String, String> answers = new HashMap<>();
	/**
	 * In arrival order, each entry is the raw path, the Authorization header and the PRIVATE-TOKEN
	 * header joined by spaces; an absent header concatenates as "null", giving entries such as
	 * "/api/v4/user null tok".
	 */
	private final List<String> requests = new ArrayList<>();

	@BeforeEach
	void startServer() throws IOException {
		// Port 0 lets the system pick a free port; root is built from the port actually bound and
		// ends in "/", which the tests rely on when appending paths.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		root = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		server.createContext("/", exchange -> {
			// The raw path keeps its percent-encoding, so the project grp/proj is keyed as
			// grp%2Fproj.
			String path = exchange.getRequestURI().getRawPath();
			String query = exchange.getRequestURI().getRawQuery();
			requests.add(path + " " + exchange.getRequestHeaders().getFirst("Authorization") + " " + exchange.getRequestHeaders().getFirst("PRIVATE-TOKEN"));
			// a GitLab token "wrong" is refused as GitLab refuses an unknown one
			boolean refused = "wrong".equals(exchange.getRequestHeaders().getFirst("PRIVATE-TOKEN"));
			// Tries the path with its query first; without a query getRawQuery is null, so the key
			// ends in "?null", which no answer uses, and the path alone decides.
			String body = refused ? null : answers.getOrDefault(path + "?" + query, answers.get(path));
			byte[] bytes = (body != null ? body : refused ? "{\"message\":\"401 Unauthorized\"}" : "{\"message\":\"Not Found\"}").getBytes(StandardCharsets.UTF_8);
			// 200 with the registered body, 401 with GitLab's message for the refused token,
			// otherwise 404 with a Not Found message that the failing-read test looks for.
			exchange.sendResponseHeaders(body != null ? 200 : refused ? 401 : 404, bytes.length);
			// Closing the response body completes the exchange.
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
	}

	@AfterEach
	void stopServer() {
		// A delay of 0 stops the server at once, so the next test binds its own.
		server.stop(0);
	}

	/**
	 * The body is inserted into the JSON unescaped, so it must hold no quotes or backslashes;
	 * position is raw JSON object text, or null to leave the key out.
	 */
	private static String gitLabNote(long id, String body, boolean system, String position) {
		return "{\"id\":" + id + ",\"body\":\"" + body + "\",\"system\":" + system + ",\"updated_at\":\"2024-05-07T08:00:00.000Z\",\"author\":{\"username\":\"bob\"}"
			+ (position != null ? ",\"position\":" + position : "") + "}";
	}

	@Test
	void readsGitLabDiscussionsOfAMergeRequestAtItsEncodedProjectPath() throws Exception {
		answers.put("/api/v4/projects", "[{\"id\":7,\"name\":\"proj\",\"path_with_namespace\":\"grp/proj\",\"http_url_to_repo\":\"" + root + "grp/proj.git\"}]");
		// A merge request with iid 3 and the SHA as its head, in project 7 as both source and
		// target.
		answers.put("/api/v4/projects/grp%2Fproj/merge_requests", "[{\"id\":30,\"iid\":3,\"title\":\"Fix\",\"state\":\"opened\",\"updated_at\":\"2024-05-07T08:00:00.000Z\","
			+ "\"author\":{\"username\":\"alice\"},\"project_id\":7,\"source_project_id\":7,\"target_branch\":\"main\",\"source_branch\":\"fix\",\"sha\":\"" + SHA + "\"}]");
		answers.put("/api/v4/projects/grp%2Fproj/merge_requests/3/discussions", "[{\"id\":\"d1\",\"notes\":[" + gitLabNote(11, "Why?", false, "{\"new_path\":\"src/A.java\",\"new_line\":5}")
			+ "," + gitLabNote(12, "added 1 commit", true, null) + "," + gitLabNote(13, "Because", false, null) + "]}]");
		// The token "tok" is what the server later sees in the PRIVATE-TOKEN header.
		GitLabConnection connection = new GitLabConnection(GitLabConnectionSettings.fromUrl(RemoteUri.parse(root), null, null, null, Protocol.HTTPS), "tok", NO_PROXY, null, null, null);
		// The project is addressed by its relative path, which the requests carry encoded as
		// grp%2Fproj.
		GitLabMergeRequests api = new GitLabMergeRequests(new GitLabProject(RepoPath.fromRelative("grp/proj")), connection, null);

		MergeRequest request = api.listOpenMergeRequests(100, false, null).getMergeRequests().get(0);
		List<MergeRequestDiscussion> discussions = api.listDiscussions(request, request.getSourceSpec().getExtra().get(), 100);

		List<MergeRequestNote> notes = discussions.get(0).getNotes();
		// The system note 12 is left out, so only the two written notes remain.
		assertEquals(2, notes.size());
		GitLabDiscussionNote first = (GitLabDiscussionNote) notes.get(0);
		GitLabDiscussionNote reply = (GitLabDiscussionNote) notes.get(1);
		assertEquals(List.of("Why?", "Because"), List.of(first.getBody(), reply.getBody()));
		// The first note of a discussion is its root, and each later note is a reply whose parent
		// is that root.
		assertNull(first.getParent());
		assertSame(first, reply.getParent());
		assertEquals("d1", reply.getDiscussionId());
		// The note's commit is the merge request's head, taken from its sha.
		assertEquals(SHA, first.getCommit().getName());
		assertEquals("src/A.java", first.getThread().getPath().getNativePath());
		// new_line 5 from the server becomes 4, so the thread's line is one less than the
		// server's.
		assertEquals(4, first.getThread().getLine());
		// No Authorization header and the token in PRIVATE-TOKEN: the log entry reads "... null
		// tok".
		assertTrue(requests.contains("/api/v4/projects/grp%2Fproj/merge_requests/3/discussions null tok"));

		// Delete Comment addresses the note by its number
		answers.put("/api/v4/projects/grp%2Fproj/merge_requests/3/notes/13", "{}");
		// The reply's note number 13 goes into the path; the answer registered above keeps the
		// server from answering 404.
		api.deleteNote(reply);
		assertTrue(requests.contains("/api/v4/projects/grp%2Fproj/merge_requests/3/notes/13 null tok"), requests.toString());
	}

	@Test
	void aFailedGitLabReadEndsTheReadingTaskWithTheServersMessage() throws Exception {
		// The password store file lives in the temp directory, apart from any real user's
		// settings.
		PasswordStore store = PasswordStore.load(dir.resolve("passwords"));
		RootSettings settings = new RootSettings();
		settings.putString("name", "local");
		settings.putString("account", "alice");
		settings.putString("rootUrl", root);
		// The token is kept as a secret in the store under the key "password" of the settings, and
		// the store is then written out.
		SecretValue token = store.create();
		token.setValue("tok");
		store.save(settings, "password", token);
		store.save();
		GitLabConfig account = GitLabConfig.load(settings, store);
		// The only remote, origin, points at grp/proj on the test's server, so the host is found
		// from it.
		List<ExcludedRef> remotes = List.of(new ExcludedRef("origin", RemoteUri.parse(root + "grp/proj.git"), null, List.of(), List.of(), false, null));
		// A proxy ServiceLocator: findAll returns the one account, getSettingsHolder returns
		// NO_PROXY, and every other method returns null.
		ServiceLocator locator = (ServiceLocator) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{ServiceLocator.class},
			(proxy, method, args) -> method.getName().equals("findAll") ? Set.of(account) : method.getName().equals("getSettingsHolder") ? NO_PROXY : null);
		GitLabCommentTree source = new GitLabCommentTree(new GitLabHostConfig(GitLabHost.find(remotes, Set.of(account), false)),
			GraphProvider.of(new ClientConfig(dir), RepositoryConfig.ofRemotes(remotes)), new RenderOptions() { });
		GitLabHostingTask task = new GitLabHostingTask(source, false, null, null, changed -> { }, locator, () -> null);

		// the server answers the project's merge requests with an error (nothing is answered here)
		WrappedException failure = assertThrows(WrappedException.class, () -> task.execute(Output.NONE, ProgressMonitor.NONE));
		// The 404 body's message reaches the exception, so the reading task ends with the server's
		// own words.
		assertTrue(failure.getMessage().contains("Not Found"), failure.getMessage());
	}

	/**
	 * GitHub accounts on two ports of one host (the first one found on a port no server listens on) and a GitLab account on the second:
	 * a repository whose http origin is on the second port is matched to that port's GitHub account, one whose SSH origin is the
	 * GitLab server's (which names no web port) to the GitLab account, and each lists its requests with its account's token.
	 */
	@Test
	void eachRepositoryIsMatchedToTheAccountOfItsServersHostAndPort() throws Exception {
		// GitHub's API is answered under /api/v3 on the same server, next to GitLab's /api/v4.
		answers.put("/api/v3/repos/acme/tool/pulls", "[]");
		answers.put("/api/v4/projects", "[]");
		answers.put("/api/v4/projects/grp%2Fproj/merge_requests", "[]");
		PasswordStore store = PasswordStore.load(dir.resolve("passwords"));
		// LinkedHashSet keeps insertion order, so bob's account on port 1 is met before alice's on
		// the server's port.
		Map<String, Set<Object>> accounts = Map.of("github", new LinkedHashSet<>(), "gitlab", new LinkedHashSet<>());
		// Each row is the provider, the user (used as both name and account) and the root URL.
		for (String[] account : new String[][]{{"github", "bob", "http://127.0.0.1:1/"}, {"github", "alice", root}, {"gitlab", "carol", root}}) {
			RootSettings settings = new RootSettings();
			settings.putString("name", account[1]);
			settings.putString("account", account[1]);
			settings.putString("rootUrl", account[2]);
			SecretValue token = store.create();
			// Each token is "tok-" plus the user, so the request log shows which account was used.
			token.setValue("tok-" + account[1]);
			store.save(settings, "password", token);
			store.save();
			accounts.get(account[0]).add(account[0].equals("github") ? GitHubSettings.load(settings, store) : GitLabConfig.load(settings, store));
		}
		// getNotifier returns a notifier whose callback does nothing.
		Map<String, Object> services = Map.of("getSettingsHolder", NO_PROXY, "getNotifier", (Notifier) parent -> connection -> { });
		// findAll's first argument is the provider id and picks that provider's set; any other
		// method is answered by its name from services, or null.
		ServiceLocator locator = (ServiceLocator) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{ServiceLocator.class},
			(proxy, method, args) -> method.getName().equals("findAll") ? accounts.get(args[0]) : services.get(method.getName()));
		// Builds a graph provider whose only remote, origin, has the given URL.
		java.util.function.Function<String, GraphProvider> repository = origin -> GraphProvider.of(new ClientConfig(dir),
			RepositoryConfig.ofRemotes(List.of(new ExcludedRef("origin", RemoteUri.parse(origin), null, List.of(), List.of(), false, null))));

		// The origin's port is the server's, so alice's account matches and bob's, on port 1, does
		// not.
		ControlPair gitHub = GitHubActionBase.createAccess(false, locator, repository.apply(root + "acme/tool.git"), new GitHubRepoId("acme", "tool"), () -> null);
		// The pair's second member is the matched account's name.
		assertEquals("alice", gitHub.second);
		((RepositoryApi) gitHub.first).listPullRequests(10, false, null);
		// The SSH origin names the host but no web port, yet it is matched to carol's GitLab
		// account on that host.
		ControlPair gitLab = GitLabOperationBase.createGitLabOperation(false, locator, repository.apply("git@127.0.0.1:grp/proj.git"),
			new GitLabProject(RepoPath.fromRelative("grp/proj")), () -> null);
		((GitLabMergeRequests) gitLab.first).listOpenMergeRequests(100, false, null);
		// GitHub sent "token tok-alice" in Authorization and GitLab sent tok-carol in
		// PRIVATE-TOKEN, each with its own account's token.
		assertTrue(requests.containsAll(List.of("/api/v3/repos/acme/tool/pulls token tok-alice null", "/api/v4/projects/grp%2Fproj/merge_requests null tok-carol")), requests.toString());
	}

	/**
	 * Preferences > Hosting Providers > Add..., GitLab picked, its token and server address entered, the other providers' fields left
	 * empty: OK is enabled, the server checks the token, and after Preferences OK the account is among the host's. The dialog fits the
	 * screen's width, GitHub's token help text (shown first) wrapped over several lines. GitHub's empty token is refused (OK disabled);
	 * a wrong GitLab token first: the server's refusal is shown and the dialog stays open for the right one.
	 */
	@Test
	void aGitLabEntryIsAddedThroughTheAddDialogWithTheOtherProvidersFieldsEmpty() throws Exception {
		// The token check reads the user from this path; any token other than "wrong" gets this
		// answer.
		answers.put("/api/v4/user", "{\"id\":1,\"username\":\"alice\"}");
		answers.put("/api/v4/projects", "[]");
		Display display = MainWindowTest.display();
		String userHome = System.getProperty("user.home");
		System.setProperty("user.home", dir.resolve("home").toString());
		try {
			// the hosts of earlier tests registered the providers too (a start builds one): the dialog lists this host's alone
			Field registered = HostingProviders.class.getDeclaredField("providers");
			// Clearing the static list before MainWindowTest.host lets the new host register its
			// providers alone.
			registered.setAccessible(true);
			((List<?>) registered.get(null)).clear();
			NorteRexHost host = MainWindowTest.host(display);
			// as a start that found Git (else Preferences OK is refused)
			host.getAppContext().getMainSettings().getPreferencesHost().getExecutables().setPath(Paths.get("/usr/bin/git"));
			Shell window = new Shell(display);
			// A longer deadline than the other tests, for the two nested dialogs and the server's
			// refusal.
			long end = System.currentTimeMillis() + 120_000;
			// Add..., GitLab with its token and server address, OK once enabled; then Preferences OK
			boolean[] accepted = new boolean[1];
			boolean[] gitHubRefused = new boolean[1];
			String[] refusal = new String[1];
			boolean[] openAfterRefusal = new boolean[1];
			int[] widths = new int[2];
			int[] helpLines = new int[1];
			// Handlers nest: the Preferences handler registers the Add dialog's handler before
			// pressing Add..., which opens that dialog.
			PreferencesTest.once(display, end, "Preferences", preferences -> {
				PreferencesTest.once(display, end, "Add Hosting Provider", add -> {
					widths[0] = add.getSize().x;
					Label help = MainWindowTest.widgets(add, Label.class).stream().filter(label -> label.getText().startsWith("The (API) token")).findFirst().orElseThrow();
					GC gc = new GC(help);
					// The label's height divided by one line's font height gives its number of
					// lines, for example 60 pixels over 15 is 4 lines.
					helpLines[0] = help.getSize().y / gc.getFontMetrics().getHeight();
					gc.dispose();
					Button ok = button(add, "OK");
					Combo providers = MainWindowTest.widgets(add, Combo.class).get(0);
					try {
						// GitHub, shown first, with its token left empty: refused
						MainWindowTest.dispatchUntil(display, () -> !ok.isEnabled(), System.currentTimeMillis() + 10_000);
						gitHubRefused[0] = !ok.isEnabled();
						// Selecting an item programmatically does not notify SWT listeners, so the
						// Selection event is fired by hand to switch the fields.
						providers.select(providers.indexOf("GitLab"));
						providers.notifyListeners(SWT.Selection, new Event());
						// Only the visible fields belong to GitLab: the first takes the token, the
						// second the server address.
						List<Text> fields = MainWindowTest.widgets(add, Text.class).stream().filter(Text::isVisible).toList();
						// "wrong" makes the server answer 401 to the token check.
						fields.get(0).setText("wrong");
						fields.get(1).setText(root);
						MainWindowTest.dispatchUntil(display, ok::isEnabled, System.currentTimeMillis() + 10_000);
						accepted[0] = ok.isEnabled();
						// The width after switching to GitLab, which must also fit the screen.
						widths[1] = add.getSize().x;
						// the wrong token: the server's refusal is shown, the dialog stays open; then the right token
						// (the error's own event loop runs the watch; it ends with the dialog)
						Runnable[] watch = new Runnable[1];
						// Reschedules itself every 200 ms until a visible "Command Failed" shell
						// appears, whose first text it records before closing it, or until the Add
						// dialog is disposed.
						watch[0] = () -> {
							Shell error = Arrays.stream(display.getShells()).filter(shell -> shell.isVisible() && shell.getText().equals("Command Failed")).findFirst().orElse(null);
							if (error != null) {
								refusal[0] = MainWindowTest.widgets(error, Text.class).get(0).getText();
								error.close();
							} else if (!add.isDisposed()) {
								display.timerExec(200, watch[0]);
							}
						};
						display.timerExec(200, watch[0]);
						ok.notifyListeners(SWT.Selection, new Event());
						// Waits until the watch has recorded the refusal, then checks that the
						// dialog survived it.
						MainWindowTest.dispatchUntil(display, () -> refusal[0] != null, System.currentTimeMillis() + 30_000);
						openAfterRefusal[0] = !add.isDisposed();
						// The right token replaces the wrong one, and OK is fired again after the
						// try block.
						fields.get(0).setText("tok");
					} catch (InterruptedException e) {
						// The handler cannot throw the checked InterruptedException, so it is
						// wrapped.
						throw new IllegalStateException(e);
					}
					ok.notifyListeners(SWT.Selection, new Event());
				});
				// Add... opens the nested dialog, and the handler above runs inside it;
				// Preferences OK follows once it has closed.
				button(preferences, "Add...").notifyListeners(SWT.Selection, new Event());
				button(preferences, "OK").notifyListeners(SWT.Selection, new Event());
			});
			// Opens Preferences over the plain shell, and the handlers registered above drive it.
			host.getCommandRegistry().openCategory(null, () -> window);
			window.dispose();
			assertTrue(accepted[0], "OK enabled");
			assertTrue(gitHubRefused[0], "GitHub's empty token refused");
			assertTrue(refusal[0] != null && refusal[0].contains("401 Unauthorized") && openAfterRefusal[0], refusal[0] + " " + openAfterRefusal[0]);
			int screen = display.getPrimaryMonitor().getClientArea().width;
			// Both widths must fit the primary monitor's client area, and the help text must wrap
			// over at least two lines.
			assertTrue(widths[0] <= screen && widths[1] <= screen && helpLines[0] >= 2, Arrays.toString(widths) + " " + helpLines[0]);
			assertTrue(requests.contains("/api/v4/user null tok"), requests.toString());
			// An account is present only when the GitLab config's root URL is exactly the server's
			// root.
			assertTrue(host.getAppContext().getHostingProviders().getAccounts().stream()
				.anyMatch(account -> account instanceof GitLabConfig && root.equals(String.valueOf(((GitLabConfig) account).getRootUrl()))), "the GitLab account added");
		} finally {
			System.setProperty("user.home", userHome);
		}
	}

	/**
	 * Preferences OK with nothing changed, then Preferences > Hosting Providers > Edit... of a GitLab account, a new token, OK, then
	 * Preferences OK, in rounds: the open main window reads the merge requests with each new token, and the settings read again as the
	 * next start reads them hold the last.
	 */
	@Test
	void aTokenChangedThroughTheEditDialogIsSentByTheOpenWindowAndKept() throws Exception {
		answers.put("/api/v4/user", "{\"id\":1,\"username\":\"alice\"}");
		answers.put("/api/v4/projects", "[{\"id\":7,\"name\":\"proj\",\"path_with_namespace\":\"grp/proj\",\"http_url_to_repo\":\"" + root + "grp/proj.git\"}]");
		answers.put("/api/v4/projects/grp%2Fproj/merge_requests", "[]");
		// The log prefix of a merge-request read; the token sent follows it, for example the
		// prefix followed by "tok2".
		String read = "/api/v4/projects/grp%2Fproj/merge_requests null ";
		Display display = MainWindowTest.display();
		String userHome = System.getProperty("user.home");
		System.setProperty("user.home", dir.resolve("home").toString());
		// what is left open when the job fails closes at the end
		long end = System.currentTimeMillis() + 60_000;
		// Closes every shell that has a parent; scheduled for 60 seconds from now as a last
		// resort, and cancelled in finally with a delay of -1.
		Runnable closeDialogs = () -> Arrays.stream(display.getShells()).filter(s -> s.getParent() != null).forEach(Shell::close);
		display.timerExec(60_000, closeDialogs);
		try {
			// Writes account GL with the token "tok" under the redirected home before the host
			// starts reading it.
			AppDirectories app = storeGitLabAccount();
			NorteRexHost host = MainWindowTest.host(display);
			host.getAppContext().getMainSettings().getPreferencesHost().getExecutables().setPath(Paths.get("/usr/bin/git"));
			GitFixture repo = new GitFixture(Files.createDirectory(dir.resolve("repo")));
			repo.git("remote", "add", "origin", root + "grp/proj.git");
			LogView2 window = new LogView2(host.getActionRegistry());
			window.open();
			// Opening the repository, whose origin is on the server, makes the window read its
			// merge requests.
			window.openRepository(WorkingTreeLocation.of(new ClientConfig(repo.dir)), null, CommitHolder.EMPTY);
			// The first read must carry the stored token before the rounds of edits begin.
			MainWindowTest.dispatchUntil(display, () -> requests.contains(read + "tok"), end);
			assertTrue(requests.contains(read + "tok"), requests.toString());
			// in rounds: Preferences OK with nothing changed; the account selected, Edit..., the new token, OK (it closes once the server
			// took the token), then Preferences OK; the next round once the window read with the new token
			for (String token : List.of("tok2", "tok3", "tok4", "tok5", "tok6")) {
				// Each round first confirms Preferences once with nothing changed, then opens it
				// again for the edit.
				PreferencesTest.once(display, end, "Preferences", preferences -> button(preferences, "OK").notifyListeners(SWT.Selection, new Event()));
				host.getCommandRegistry().openCategory(null, window::getShell);
				PreferencesTest.once(display, end, "Preferences", preferences -> {
					// The Edit dialog is titled "GitLab"; its second text is the token.
					PreferencesTest.once(display, end, "GitLab", edit -> {
						MainWindowTest.widgets(edit, Text.class).get(1).setText(token);
						button(edit, "OK").notifyListeners(SWT.Selection, new Event());
					});
					// The table is found as the one with a single row, "GL".
					Table accounts = MainWindowTest.widgets(preferences, Table.class).stream().filter(table -> table.getItemCount() == 1 && table.getItem(0).getText().equals("GL")).findFirst().orElseThrow();
					accounts.select(0);
					accounts.notifyListeners(SWT.Selection, new Event());
					button(preferences, "Edit...").notifyListeners(SWT.Selection, new Event());
					button(preferences, "OK").notifyListeners(SWT.Selection, new Event());
				});
				host.getCommandRegistry().openCategory(null, window::getShell);
				// (past the steps' deadline, so that none is left waiting)
				MainWindowTest.dispatchUntil(display, () -> requests.contains(read + token), end + 1_000);
				// A round whose token never reached the server ends the loop, and the assertion
				// after it then fails with the request log.
				if (!requests.contains(read + token)) {
					break;
				}
			}
			window.getShell().dispose();
			assertTrue(requests.contains(read + "tok6"), requests.toString());
			// Reads the settings again from the same directories, as the next start reads them.
			ApplicationSettings restarted = new ApplicationSettings(new HashSet<>(), app, null);
			assertEquals("tok6", restarted.getHostingProviders().getAccounts().get(0).getPassword().getValue());
		} finally {
			// A delay of -1 cancels the scheduled closeDialogs.
			display.timerExec(-1, closeDialogs);
			System.setProperty("user.home", userHome);
		}
	}

	/**
	 * Preferences > Hosting Providers > Edit... of a GitLab account, a new name with the token left untouched, OK: the table's row shows
	 * the new name as soon as the dialog closed.
	 */
	@Test
	void aNameChangedThroughTheEditDialogShowsInTheTableAtOnce() throws Exception {
		answers.put("/api/v4/user", "{\"id\":1,\"username\":\"alice\"}");
		answers.put("/api/v4/projects", "[]");
		Display display = MainWindowTest.display();
		String userHome = System.getProperty("user.home");
		System.setProperty("user.home", dir.resolve("home").toString());
		long end = System.currentTimeMillis() + 60_000;
		try {
			storeGitLabAccount();
			NorteRexHost host = MainWindowTest.host(display);
			host.getAppContext().getMainSettings().getPreferencesHost().getExecutables().setPath(Paths.get("/usr/bin/git"));
			Shell window = new Shell(display);
			String[] shown = new String[1];
			PreferencesTest.once(display, end, "Preferences", preferences -> {
				PreferencesTest.once(display, end, "GitLab", edit -> {
					// The first text of the Edit dialog is the name; the token is left untouched.
					MainWindowTest.widgets(edit, Text.class).get(0).setText("GL new");
					button(edit, "OK").notifyListeners(SWT.Selection, new Event());
				});
				Table accounts = MainWindowTest.widgets(preferences, Table.class).stream().filter(table -> table.getItemCount() == 1 && table.getItem(0).getText().equals("GL")).findFirst().orElseThrow();
				accounts.select(0);
				accounts.notifyListeners(SWT.Selection, new Event());
				button(preferences, "Edit...").notifyListeners(SWT.Selection, new Event());
				try {
					// The row must change while Preferences is still open, without any OK of
					// Preferences.
					MainWindowTest.dispatchUntil(display, () -> accounts.getItem(0).getText().equals("GL new"), System.currentTimeMillis() + 10_000);
				} catch (InterruptedException e) {
					throw new IllegalStateException(e);
				}
				shown[0] = accounts.getItem(0).getText();
				// Cancel discards the change; the test checks only what the table showed.
				button(preferences, "Cancel").notifyListeners(SWT.Selection, new Event());
			});
			host.getCommandRegistry().openCategory(null, () -> window);
			window.dispose();
			assertEquals("GL new", shown[0]);
		} finally {
			System.setProperty("user.home", userHome);
		}
	}

	/**
	 * Preferences > Hosting Providers > Add..., GitLab with the token of the listed account's user on its server, OK: the duplicate is
	 * refused once the server told the user, the dialog stays open and no row is added; the token of another user is then added.
	 */
	@Test
	void anAccountAlreadyListedIsRefusedByTheAddDialog() throws Exception {
		answers.put("/api/v4/user", "{\"id\":1,\"username\":\"alice\"}");
		answers.put("/api/v4/projects", "[]");
		Display display = MainWindowTest.display();
		String userHome = System.getProperty("user.home");
		System.setProperty("user.home", dir.resolve("home").toString());
		long end = System.currentTimeMillis() + 120_000;
		try {
			storeGitLabAccount();
			NorteRexHost host = MainWindowTest.host(display);
			host.getAppContext().getMainSettings().getPreferencesHost().getExecutables().setPath(Paths.get("/usr/bin/git"));
			Shell window = new Shell(display);
			String[] refusal = new String[1];
			boolean[] openAfterRefusal = new boolean[1];
			int[] rows = new int[2];
			PreferencesTest.once(display, end, "Preferences", preferences -> {
				// Found before Add... while it holds only GL, so its row count can be read during
				// and after the dialog.
				Table accounts = MainWindowTest.widgets(preferences, Table.class).stream().filter(table -> table.getItemCount() == 1 && table.getItem(0).getText().equals("GL")).findFirst().orElseThrow();
				PreferencesTest.once(display, end, "Add Hosting Provider", add -> {
					Combo providers = MainWindowTest.widgets(add, Combo.class).get(0);
					providers.select(providers.indexOf("GitLab"));
					providers.notifyListeners(SWT.Selection, new Event());
					List<Text> fields = MainWindowTest.widgets(add, Text.class).stream().filter(Text::isVisible).toList();
					// The token check answers alice, the user of the listed account on the same
					// server, which makes the entry a duplicate.
					fields.get(0).setText("tok");
					fields.get(1).setText(root);
					// the refusal's own event loop runs the watch
					Runnable[] watch = new Runnable[1];
					watch[0] = () -> {
						// The refusal appears in a shell titled "Hosting provider", whose labels
						// are joined and recorded.
						Shell error = Arrays.stream(display.getShells()).filter(shell -> shell.isVisible() && shell.getText().equals("Hosting provider")).findFirst().orElse(null);
						if (error != null) {
							refusal[0] = String.join(" ", MainWindowTest.widgets(error, Label.class).stream().map(Label::getText).toList());
							error.close();
						} else if (!add.isDisposed()) {
							display.timerExec(200, watch[0]);
						}
					};
					display.timerExec(200, watch[0]);
					try {
						MainWindowTest.dispatchUntil(display, () -> button(add, "OK").isEnabled(), System.currentTimeMillis() + 10_000);
						button(add, "OK").notifyListeners(SWT.Selection, new Event());
						// Ends when the refusal is recorded or the dialog closed; either way the
						// next lines record which one happened.
						MainWindowTest.dispatchUntil(display, () -> refusal[0] != null || add.isDisposed(), System.currentTimeMillis() + 30_000);
						openAfterRefusal[0] = !add.isDisposed();
						// The refused entry added no row, so the table still holds one.
						rows[0] = accounts.getItemCount();
					} catch (InterruptedException e) {
						throw new IllegalStateException(e);
					}
					if (openAfterRefusal[0]) {
						// another user's token on the same server
						answers.put("/api/v4/user", "{\"id\":2,\"username\":\"bob\"}");
						fields.get(0).setText("tok2");
						button(add, "OK").notifyListeners(SWT.Selection, new Event());
					}
				});
				button(preferences, "Add...").notifyListeners(SWT.Selection, new Event());
				// Runs after the Add dialog closed on the accepted token, so the table now has two
				// rows.
				rows[1] = accounts.getItemCount();
				// Cancel keeps both accounts out of the saved settings.
				button(preferences, "Cancel").notifyListeners(SWT.Selection, new Event());
			});
			host.getCommandRegistry().openCategory(null, () -> window);
			window.dispose();
			assertTrue(refusal[0] != null && refusal[0].contains("There is already another configuration with identical parameters."), refusal[0]);
			assertTrue(openAfterRefusal[0], "the dialog stays open");
			assertEquals(1, rows[0]);
			assertEquals(2, rows[1]);
		} finally {
			System.setProperty("user.home", userHome);
		}
	}

	/**
	 * Preferences > Hosting Providers, two GitLab accounts of one server: Edit... of the second, a new name and the token of the first
	 * one's user, OK is refused; after Cancel, Edit... of it again with its own token passes, and Preferences OK keeps both accounts
	 * as they were.
	 */
	@Test
	void aRefusedEditThenCancelLeavesTheAccountAsItWas() throws Exception {
		answers.put("/api/v4/projects", "[]");
		Display display = MainWindowTest.display();
		String userHome = System.getProperty("user.home");
		System.setProperty("user.home", dir.resolve("home").toString());
		long end = System.currentTimeMillis() + 60_000;
		try {
			AppDirectories app = storeGitLabAccount();
			Path settings = app.getSettingsDir();
			// Inserts a second account, GL2 of carol with secret key p2, by replacing the
			// "fingerprint" key's line start with that entry followed by it.
			Files.writeString(settings.resolve("hosting-providers.yml"), Files.readString(settings.resolve("hosting-providers.yml")).replace("fingerprint",
				"  - providerId: \"gitlab\"\n    name: \"GL2\"\n    account: \"carol\"\n    password: \"p2\"\n    rootUrl: \"" + root + "\"\nfingerprint"));
			// Overwrites the passwords file so that p1 holds GL's token and p2 holds GL2's.
			Files.writeString(settings.resolve("passwords"), "secret.p1=tok\nsecret.p2=tok2\n");
			NorteRexHost host = MainWindowTest.host(display);
			host.getAppContext().getMainSettings().getPreferencesHost().getExecutables().setPath(Paths.get("/usr/bin/git"));
			Shell window = new Shell(display);
			List<String> refusals = new ArrayList<>();
			// each refusal's own event loop runs the watch
			Runnable[] watch = new Runnable[1];
			// Closes each visible shell that has a label containing "identical parameters" and
			// records its title; it reschedules until end, so it also runs inside the refusal's
			// own event loop.
			watch[0] = () -> {
				Arrays.stream(display.getShells()).filter(shell -> shell.isVisible() && MainWindowTest.widgets(shell, Label.class).stream()
					.anyMatch(label -> label.getText().contains("identical parameters"))).forEach(error -> {
						refusals.add(error.getText());
						error.close();
					});
				if (System.currentTimeMillis() < end) {
					display.timerExec(200, watch[0]);
				}
			};
			display.timerExec(200, watch[0]);
			boolean[] closed = new boolean[1];
			PreferencesTest.once(display, end, "Preferences", preferences -> {
				Table accounts = MainWindowTest.widgets(preferences, Table.class).stream().filter(table -> table.getItemCount() == 2).findFirst().orElseThrow();
				// Selects the row whose text is GL2, wherever the table sorted it.
				accounts.select(Arrays.asList(accounts.getItems()).indexOf(Arrays.stream(accounts.getItems()).filter(item -> item.getText().equals("GL2")).findFirst().orElseThrow()));
				accounts.notifyListeners(SWT.Selection, new Event());
				// The user check now answers alice, GL's user, so GL2 edited with GL's token
				// becomes a duplicate.
				answers.put("/api/v4/user", "{\"id\":1,\"username\":\"alice\"}");
				PreferencesTest.once(display, end, "GitLab", edit -> {
					MainWindowTest.widgets(edit, Text.class).get(0).setText("GL3");
					MainWindowTest.widgets(edit, Text.class).get(1).setText("tok");
					button(edit, "OK").notifyListeners(SWT.Selection, new Event());
					try {
						// Waits for the refusal before cancelling the edit.
						MainWindowTest.dispatchUntil(display, () -> !refusals.isEmpty(), System.currentTimeMillis() + 20_000);
					} catch (InterruptedException e) {
						throw new IllegalStateException(e);
					}
					button(edit, "Cancel").notifyListeners(SWT.Selection, new Event());
				});
				button(preferences, "Edit...").notifyListeners(SWT.Selection, new Event());
				// The check now answers carol, GL2's own user, so the second edit passes.
				answers.put("/api/v4/user", "{\"id\":3,\"username\":\"carol\"}");
				PreferencesTest.once(display, end, "GitLab", edit -> {
					// OK with the fields as loaded, the account's own name and token.
					button(edit, "OK").notifyListeners(SWT.Selection, new Event());
					try {
						MainWindowTest.dispatchUntil(display, edit::isDisposed, System.currentTimeMillis() + 20_000);
					} catch (InterruptedException e) {
						throw new IllegalStateException(e);
					}
					closed[0] = edit.isDisposed();
					// Cancel is pressed only if OK left the dialog open, so the test does not hang
					// on a failed check.
					if (!closed[0]) {
						button(edit, "Cancel").notifyListeners(SWT.Selection, new Event());
					}
				});
				// The second Edit... opens a new dialog, which the second handler drives.
				button(preferences, "Edit...").notifyListeners(SWT.Selection, new Event());
				button(preferences, "OK").notifyListeners(SWT.Selection, new Event());
			});
			host.getCommandRegistry().openCategory(null, () -> window);
			window.dispose();
			// Exactly one refusal, from the first edit; the second passed.
			assertEquals(List.of("Hosting provider"), refusals);
			assertTrue(closed[0], "Edit... with the account's own token passes");
			List<String> saved = new ArrayList<>();
			for (RemoteConfigurable account : new ApplicationSettings(new HashSet<>(), app, null).getHostingProviders().getAccounts()) {
				saved.add(account.getName() + " " + ((GitLabConfig) account).getAccount() + " " + account.getPassword().getValue());
			}
			// Each entry is name, account and token, read again from disk: both accounts as they
			// were before the refused edit.
			assertEquals(List.of("GL alice tok", "GL2 carol tok2"), saved);
		} finally {
			System.setProperty("user.home", userHome);
		}
	}

	/**
	 * Preferences > Hosting Providers > Edit... of a Bitbucket Server account (Add... lists that provider only under a professional
	 * licence), a new name, OK: the login check asks the https server, which answers its count of pull requests to GET alone, and
	 * after Preferences OK the account is kept under the new name.
	 */
	@Test
	void aBitbucketServerAccountPassesTheLoginCheckOfAServerAnsweringOnlyGet() throws Exception {
		// a self-signed key for 127.0.0.1, trusted by this test's connections
		Path keys = dir.resolve("keys.p12");
		new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair", "-keyalg", "RSA", "-dname", "CN=127.0.0.1",
			"-ext", "san=ip:127.0.0.1", "-keystore", keys.toString(), "-storepass", "secret").inheritIO().start().waitFor();
		// The same store feeds the key managers and the trust managers, so connections made with
		// this context trust the server's own certificate.
		KeyStore store = KeyStore.getInstance(keys.toFile(), "secret".toCharArray());
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(store, "secret".toCharArray());
		TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trustManagers.init(store);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		https.createContext("/rest/api/1.0/inbox/pull-requests/count", exchange -> {
			requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawPath());
			byte[] bytes = "{\"count\":0}".getBytes(StandardCharsets.UTF_8);
			// Any method other than GET gets 405, so only a GET check can pass.
			exchange.sendResponseHeaders(exchange.getRequestMethod().equals("GET") ? 200 : 405, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		https.start();
		SSLSocketFactory sockets = HttpsURLConnection.getDefaultSSLSocketFactory();
		// The program's HTTPS connections pick up this context through the default factory; the
		// previous factory is restored in finally.
		HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
		Display display = MainWindowTest.display();
		String userHome = System.getProperty("user.home");
		System.setProperty("user.home", dir.resolve("home").toString());
		long end = System.currentTimeMillis() + 60_000;
		try {
			Path providers = storeGitLabAccount().getSettingsDir().resolve("hosting-providers.yml");
			// Turns the stored GitLab account into a Bitbucket Server one, replacing every
			// "gitlab" with "stash" and the root URL with the HTTPS server's.
			Files.writeString(providers, Files.readString(providers).replace("gitlab", "stash").replace(root, "https://127.0.0.1:" + https.getAddress().getPort() + "/"));
			NorteRexHost host = MainWindowTest.host(display);
			host.getAppContext().getMainSettings().getPreferencesHost().getExecutables().setPath(Paths.get("/usr/bin/git"));
			Shell window = new Shell(display);
			boolean[] closed = new boolean[1];
			PreferencesTest.once(display, end, "Preferences", preferences -> {
				PreferencesTest.once(display, end, "Bitbucket Server", edit -> {
					// a refused login shows an error (closed here) and leaves the dialog open
					Runnable[] watch = new Runnable[1];
					watch[0] = () -> {
						// Closes any visible "Error" shell every 200 ms while the Edit dialog is
						// open, so a refused login cannot block the wait below.
						Arrays.stream(display.getShells()).filter(shell -> shell.isVisible() && shell.getText().equals("Error")).forEach(Shell::close);
						if (!edit.isDisposed()) {
							display.timerExec(200, watch[0]);
						}
					};
					display.timerExec(200, watch[0]);
					// The first text is the name; the password is left as stored.
					MainWindowTest.widgets(edit, Text.class).get(0).setText("BBS");
					button(edit, "OK").notifyListeners(SWT.Selection, new Event());
					try {
						MainWindowTest.dispatchUntil(display, edit::isDisposed, System.currentTimeMillis() + 20_000);
					} catch (InterruptedException e) {
						throw new IllegalStateException(e);
					}
					// The dialog closes only once the login check passed, so closed records the
					// check's outcome.
					closed[0] = edit.isDisposed();
					if (!closed[0]) {
						button(edit, "Cancel").notifyListeners(SWT.Selection, new Event());
					}
				});
				// The row still shows "GL" here, the name it was loaded with.
				Table accounts = MainWindowTest.widgets(preferences, Table.class).stream().filter(table -> table.getItemCount() == 1 && table.getItem(0).getText().equals("GL")).findFirst().orElseThrow();
				accounts.select(0);
				accounts.notifyListeners(SWT.Selection, new Event());
				button(preferences, "Edit...").notifyListeners(SWT.Selection, new Event());
				button(preferences, "OK").notifyListeners(SWT.Selection, new Event());
			});
			host.getCommandRegistry().openCategory(null, () -> window);
			window.dispose();
			assertTrue(closed[0], "the login check passed: " + requests);
			// Exactly one request reached the HTTPS server, and it was a GET.
			assertEquals(List.of("GET /rest/api/1.0/inbox/pull-requests/count"), requests);
			assertTrue(host.getAppContext().getHostingProviders().getAccounts().stream()
				.anyMatch(account -> account instanceof StashConfig && account.getName().equals("BBS")), "the Bitbucket Server account kept");
		} finally {
			System.setProperty("user.home", userHome);
			HttpsURLConnection.setDefaultSSLSocketFactory(sockets);
			https.stop(0);
		}
	}

	/**
	 * Repository > Clone... with a GitLab account set up: the page's Hosting Provider... item of the account lists its projects in the
	 * "GitLab Projects" dialog, tall enough for several rows, Select off until one is picked; Select fills the URL with its clone URL.
	 */
	@Test
	void theClonePageListsTheAccountsRepositoriesToPickOne() throws Exception {
		String url = root + "grp/proj.git";
		answers.put("/api/v4/projects", "[{\"id\":7,\"name\":\"proj\",\"path_with_namespace\":\"grp/proj\",\"http_url_to_repo\":\"" + url + "\"}]");
		Display display = MainWindowTest.display();
		String userHome = System.getProperty("user.home");
		System.setProperty("user.home", dir.resolve("home").toString());
		long end = System.currentTimeMillis() + 60_000;
		// what is left open when the job fails closes at the end
		Runnable closeDialogs = () -> Arrays.stream(display.getShells()).filter(s -> s.getParent() != null).forEach(Shell::close);
		display.timerExec(60_000, closeDialogs);
		try {
			storeGitLabAccount();
			NorteRexHost host = MainWindowTest.host(display);
			LogView2 window = new LogView2(host.getActionRegistry());
			window.open();
			// Opens the clone wizard as a child shell of the window, which is taken as its first
			// child shell.
			host.getActionRegistry().getTaskRunner().openRepo(null, window, null);
			Shell wizard = window.getShell().getShells()[0];
			boolean[] seen = new boolean[2];
			PreferencesTest.once(display, end, "GitLab Projects", projects -> {
				Table table = MainWindowTest.widgets(projects, Table.class).get(0);
				try {
					// The table fills once the project list has been read.
					MainWindowTest.dispatchUntil(display, () -> table.getItemCount() == 1, end);
				} catch (InterruptedException e) {
					throw new IllegalStateException(e);
				}
				seen[0] = !button(projects, "Select").isEnabled();
				// Taller than the header plus three rows, so several rows show at once.
				seen[1] = table.getSize().y > table.getHeaderHeight() + 3 * table.getItemHeight();
				table.select(0);
				table.notifyListeners(SWT.Selection, new Event());
				button(projects, "Select").notifyListeners(SWT.Selection, new Event());
			});
			// The first item of the Hosting Provider... button's menu is the account's, which
			// opens the project list.
			button(wizard, "Hosting Provider...").getMenu().getItem(0).notifyListeners(SWT.Selection, new Event());
			assertTrue(seen[0], "Select off with no row picked");
			assertTrue(seen[1], "rows shown");
			// The first combo of the wizard holds the URL to clone.
			assertEquals(url, MainWindowTest.widgets(wizard, Combo.class).get(0).getText());
			window.getShell().dispose();
		} finally {
			display.timerExec(-1, closeDialogs);
			System.setProperty("user.home", userHome);
		}
	}

	/** The same with the account's token refused by the server: the refusal is shown in the account's Edit dialog; its Cancel closes the list. */
	@Test
	void aRefusedTokenOffersToEditTheAccountFromTheClonePage() throws Exception {
		Display display = MainWindowTest.display();
		String userHome = System.getProperty("user.home");
		System.setProperty("user.home", dir.resolve("home").toString());
		long end = System.currentTimeMillis() + 60_000;
		Runnable closeDialogs = () -> Arrays.stream(display.getShells()).filter(s -> s.getParent() != null).forEach(Shell::close);
		display.timerExec(60_000, closeDialogs);
		try {
			// The stored token becomes "wrong", so the server refuses it with 401.
			Files.writeString(storeGitLabAccount().getSettingsDir().resolve("passwords"), "secret.p1=wrong\n");
			NorteRexHost host = MainWindowTest.host(display);
			LogView2 window = new LogView2(host.getActionRegistry());
			window.open();
			host.getActionRegistry().getTaskRunner().openRepo(null, window, null);
			Shell wizard = window.getShell().getShells()[0];
			String[] refusal = new String[1];
			PreferencesTest.once(display, end, "GitLab", edit -> {
				// The Edit dialog's labels carry the server's refusal; Cancel then closes it.
				refusal[0] = String.join(" ", MainWindowTest.widgets(edit, Label.class).stream().map(Label::getText).toList());
				button(edit, "Cancel").notifyListeners(SWT.Selection, new Event());
			});
			button(wizard, "Hosting Provider...").getMenu().getItem(0).notifyListeners(SWT.Selection, new Event());
			// The project list closes after the Edit dialog's Cancel; the wait ends once no shell
			// with that title is left.
			MainWindowTest.dispatchUntil(display, () -> Arrays.stream(display.getShells()).noneMatch(s -> s.getText().equals("GitLab Projects")), end);
			assertTrue(refusal[0] != null && refusal[0].contains("401 Unauthorized"), refusal[0]);
			assertTrue(Arrays.stream(display.getShells()).noneMatch(s -> s.getText().equals("GitLab Projects")), "the list closed");
			window.getShell().dispose();
		} finally {
			display.timerExec(-1, closeDialogs);
			System.setProperty("user.home", userHome);
		}
	}

	/** Stores the GitLab account "GL" of the test's server as Add... leaves it: its entry, and its token "tok" in the passwords file (the host's names given first, as it gives them). */
	private AppDirectories storeGitLabAccount() throws Exception {
		// The labels are set only if none are set yet, so later tests of the same run keep the
		// first ones.
		if (RepositoryLabels.getLabelB() == null) {
			RepositoryLabels.setLabels("NorteRex", "NorteRex", "support@vendor.example", "sales@vendor.example", "vendor", "vendor");
		}
		// The settings directory for the app's name, created before the files are written into it.
		AppDirectories app = AppDirectories.create(Environment.get().getAppName(), AppDirectories.getSettingsParentDir());
		Files.createDirectories(app.getSettingsDir());
		// One GitLab provider whose password entry p1 names the secret that the passwords file
		// stores as secret.p1.
		Files.writeString(app.getSettingsDir().resolve("hosting-providers.yml"), "providers:\n  - providerId: \"gitlab\"\n    name: \"GL\"\n    account: \"alice\"\n"
			+ "    password: \"p1\"\n    rootUrl: \"" + root + "\"\nfingerprint: []\n");
		Files.writeString(app.getSettingsDir().resolve("passwords"), "secret.p1=tok\n");
		Field registered = HostingProviders.class.getDeclaredField("providers");
		registered.setAccessible(true);
		((List<?>) registered.get(null)).clear();
		return app;
	}

	/** The button of the label in the window, null if there is none. */
	private static Button button(Shell shell, String label) {
		// Matches the exact label text and takes the first such button in the window.
		return MainWindowTest.widgets(shell, Button.class).stream().filter(button -> button.getText().equals(label)).findFirst().orElse(null);
	}

	@Test
	void readsBitbucketServerCommentsOverAllPagesOfActivities() throws Exception {
		String activities = "/rest/api/1.0/projects/PRJ/repos/app/pull-requests/4/activities";
		// First page: starts at 0 and points to the next page at 1; comment 20 carries its reply
		// 22 nested inside it.
		answers.put(activities + "?start=0", "{\"isLastPage\":false,\"nextPageStart\":1,\"values\":[{\"action\":\"COMMENTED\",\"comment\":{\"id\":20,\"text\":\"General\",\"createdDate\":1,"
			+ "\"author\":{\"displayName\":\"Bob\"},\"comments\":[{\"id\":22,\"text\":\"Reply\",\"createdDate\":3,\"author\":{\"displayName\":\"Alice\"}}]}}]}");
		answers.put(activities + "?start=1", "{\"isLastPage\":true,\"values\":[{\"action\":\"APPROVED\"},{\"action\":\"COMMENTED\",\"commentAnchor\":{\"path\":\"src/A.java\",\"line\":3},"
			+ "\"comment\":{\"id\":21,\"text\":\"Line\",\"createdDate\":2,\"author\":{\"displayName\":\"Bob\"},\"comments\":[{\"id\":23,\"text\":\"Fixed\",\"createdDate\":4}]}}]}");
		StashConfig config = new StashConfig(null);
		config.setRootUrl(RemoteUri.parse(root));
		StashRepository repository = new StashRepository("PRJ", "app");
		// The user and password reach the server as a Basic Authorization header, as the last
		// assertion checks.
		StashClient client = new StashClient(repository, new StashConnection(new StashContext(config, null), "alice", "pw", NO_PROXY, null, null, null));

		List<ServerComment> comments = new ArrayList<>();
		Map<String, String> accounts = new HashMap<>();
		// listComments follows the pages until isLastPage; addComment adds each comment and then
		// its nested replies to comments.
		for (JSONObject comment : client.listComments(4)) {
			CommentThreadsPanel.addComment(repository, 4, ShaUtils.parseSha(SHA), comment, null, null, "alice", comments, accounts);
		}

		// Order of the list: page by page, each comment followed by its replies, with the APPROVED
		// activity adding nothing.
		assertEquals(List.of("General", "Reply", "Line", "Fixed"), List.of(comments.get(0).getBody(), comments.get(1).getBody(), comments.get(2).getBody(), comments.get(3).getBody()));
		// The general comment and its reply are root comments; the anchored comment becomes a
		// reply comment bound to a line thread.
		assertTrue(comments.get(0) instanceof ServerRootComment && comments.get(1) instanceof ServerRootComment);
		ServerReplyComment line = (ServerReplyComment) comments.get(2);
		assertEquals("src/A.java", line.getThread().getPath().getNativePath());
		assertEquals(2, line.getThread().getLine());
		// The anchored comment's reply has it as parent and shares its ref name.
		assertSame(line, comments.get(3).getParentComment());
		assertEquals(line.getRefName(), comments.get(3).getRefName());
		// accounts maps the thread's ref name to the account that read it, "alice".
		assertEquals("alice", accounts.get(line.getRefName()));
		assertTrue(requests.get(0).startsWith(activities + " Basic "));
	}

	private static String bitbucketComment(long id, String body, String extra) {
		// The seconds of created_on end in id % 10, so ids 1 to 3 give distinct times that grow
		// with the id.
		return "{\"id\":" + id + ",\"content\":{\"raw\":\"" + body + "\"},\"user\":{\"display_name\":\"Bob\"},\"created_on\":\"2024-05-07T08:00:0" + id % 10 + ".000000+00:00\"" + extra + "}";
	}

	@Test
	void readsBitbucketCommentsFromTheAccountsServer() throws Exception {
		String comments = "/2.0/repositories/alice/tool/pullrequests/1/comments";
		// The refresh token "rt" is traded here for the access token "acc", which the comment
		// requests then carry as Bearer.
		answers.put("/site/oauth2/access_token", "{\"access_token\":\"acc\",\"expires_in\":3600}");
		// The first page's "next" is an absolute URL on the server; root ends in "/", so the
		// path's leading slash is dropped.
		answers.put(comments, "{\"values\":[" + bitbucketComment(1, "General", "") + "],\"next\":\"" + root + comments.substring(1) + "?page=2\"}");
		answers.put(comments + "?page=2", "{\"values\":[" + bitbucketComment(2, "Line", ",\"inline\":{\"path\":\"src/A.java\",\"to\":4}")
			+ "," + bitbucketComment(3, "Fixed", ",\"inline\":{\"path\":\"src/A.java\",\"to\":4},\"parent\":{\"id\":2}") + "]}");
		PasswordStore store = PasswordStore.load(dir.resolve("passwords"));
		RootSettings settings = new RootSettings();
		settings.putString("name", "local");
		settings.putString("account", "alice");
		settings.putString("rootUrl", root);
		SecretValue refreshToken = store.create();
		refreshToken.setValue("rt");
		store.save(settings, "refreshToken", refreshToken);
		store.save();
		BitbucketSettings account = BitbucketSettings.fromSettings(settings, store);
		BitbucketClient client = new BitbucketClient(BitbucketAccounts.buildRemote(account), account, NO_PROXY, new SecretPrompt(null, null), null, null);

		RepositoryId repository = new RepositoryId("alice", "tool");
		Map<Long, BitbucketComment> byId = new HashMap<>();
		List<BitbucketComment> read = new ArrayList<>();
		// getAll takes the path below /2.0/ and follows "next" across pages.
		for (JSONObject json : client.getAll(comments.substring("/2.0/".length()))) {
			BitbucketComment comment = BitbucketCommentView.toComment(repository, 1, ShaUtils.parseSha(SHA), json, byId);
			// Each comment is stored before the next one is converted, so reply 3 finds its parent
			// 2 in byId.
			byId.put(comment.getCommentId(), comment);
			read.add(comment);
		}

		// A comment without "inline" becomes a comment on the commit, not on a line thread.
		assertTrue(read.get(0) instanceof BitbucketCommitComment);
		BitbucketThreadComment line = (BitbucketThreadComment) read.get(1);
		BitbucketThreadComment fixed = (BitbucketThreadComment) read.get(2);
		assertEquals(List.of("General", "Line", "Fixed"), List.of(read.get(0).getBody(), line.getBody(), fixed.getBody()));
		assertEquals(3, line.getThread().getLine());
		assertSame(line, fixed.getParent());
		assertEquals(line.getThreadId(), fixed.getThreadId());
		// The comment reads sent the exchanged access token as Bearer, with no PRIVATE-TOKEN
		// header.
		assertTrue(requests.contains(comments + " Bearer acc null"));
	}
}
