package norterex;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.util.io.PathUtils;

public abstract class InteractiveRebase {
	static final JdkLogger LOG = LoggerFactory.getLogger("interactive-rebase");

	/**
	 * Maps each session id to its session; both creators, findSession and unregister touch it and
	 * nextId only inside synchronized(sessions).
	 */
	private static final Map sessions = new HashMap();
	private static long nextId;

	private final long id;
	private final RepositoryClientEnvironment environment;
	private final Output messages;

	/**
	 * Set by processTodo when transform returns null, and read through isAborted.
	 */
	private boolean aborted;

	public static InteractiveRebase createSession(@NotNull RepositoryClientEnvironment environment,
	                                              @NotNull ConfigManager config,
	                                              @NotNull RebaseOptions options,
	                                              @NotNull Output messages,
	                                              @NotNull DialogParent parent) {
		InteractiveRebase rv;
		synchronized (sessions) {
			// Ids start at zero and grow by one per created session of either kind; the same
			// environment is passed both as the base environment and as repositoryEnv.
			rv = new InteractiveRebaseWithCommits(nextId++, environment, messages, config, options, parent, environment);
			sessions.put(rv.id, rv);
		}
		return rv;
	}

	public static InteractiveRebase createForCommit(@NotNull CommitId commit, @NotNull RepositoryClientEnvironment environment, @NotNull Output messages) {
		InteractiveRebase rv;
		synchronized (sessions) {
			rv = new SingleCommitRebase(nextId++, environment, messages, commit);
			sessions.put(rv.id, rv);
		}
		return rv;
	}

	@Nullable
	public static InteractiveRebase findSession(long id) {
		InteractiveRebase rv;
		synchronized (sessions) {
			rv = (InteractiveRebase) sessions.get(id);
		}
		return rv;
	}

	public static void writeTodo(final List entries,
								 final Path todoFile) throws IOException {
		try (Writer writer = PathUtils.newWriter(todoFile)) {
			for (RebaseGroup group : (List<RebaseGroup>) entries) {
				final List commits = group.getCommits();
				if (group.isEdit()) {
					// An edit group must hold exactly one commit; otherwise WrappedException is
					// thrown after earlier groups have already been written, and
					// try-with-resources still closes the writer.
					if (commits.size() != 1) {
						// This would be a bug
						throw new WrappedException();
					}

					// The continue skips both the pick loop and the command loop, so an edit group
					// never writes commands.
					writer.write("edit " + ((CommitId) commits.get(0)).getHash() + "\n");
					continue;
				}

				// the first commit of a group is picked, the following ones are squashed into it
				boolean fixup = false;
				for (CommitId commit : (List<CommitId>) commits) {
					writer.write(fixup ? "fixup" : "pick");
					writer.write(' ');
					writer.write(commit.getHash());
					writer.write('\n');
					fixup = true;
				}

				for (TodoLineWriter command : (List<TodoLineWriter>) group.getCommands()) {
					writer.write(command.toTodoLine(todoFile) + "\n");
				}
			}
		}
	}

	InteractiveRebase(long id, @NotNull RepositoryClientEnvironment environment, @NotNull Output messages) {
		this.id = id;
		this.environment = environment;
		this.messages = messages;
	}

	public void execute(GitRevision branch, @Nullable Boolean autoStash, ProgressDisplay options, CommandListener listener, RepositoryClientEnvironment environment) throws OperationFailedException {
		new RebaseCommand(environment).interactiveRebase(branch, autoStash, false, (Consumer<Map>) (Map environmentVars) -> {
			// On Windows the located tool path is replaced by the bare name irebase.sh.
			String editor = ToolLocator.locate("irebase");
			if (UiPlatform.isWindows()) {
				editor = "irebase.sh";
			}

			environmentVars.put("GIT_SEQUENCE_EDITOR", editor);
			environmentVars.put("norterex_rebase_id", String.valueOf(this.id));
		}, listener, options);
	}

	public void unregister() {
		synchronized (sessions) {
			sessions.remove(id);
		}
	}

	public boolean processTodoFile(Path path) throws IOException {
		LOG.info("processing " + path);
		if (PathUtils.getName(path).equals("git-rebase-todo")) {
			return processTodo(path);
		} else {
			messages.addMessage("Unexpected file " + path);
			if (PathUtils.getName(path).equals("COMMIT_EDITMSG")) {

			}

			return false;
		}
	}

	@Nullable
	protected abstract List transform(@NotNull List entries);

	public boolean isAborted() {
		return aborted;
	}

	private void reportError(String txt, Throwable e) {
		LOG.error(txt, e);
		messages.addMessage(txt);
	}

	private void reportError(String txt) {
		LOG.error(txt);
		messages.addMessage(txt);
	}

	@NotNull
	private String readCommentChar(RepositoryClientEnvironment environment) {
		final GitConfigFile config = environment.getRepositoryHandle().getConfig();
		String commentChar = ConfigKey.COMMENT_CHAR.get(config);
		LOG.debug("core.commentChar = " + commentChar);
		if (commentChar.length() != 1) {
			messages.addMessage("core.commentChar ignored, because multiple characters");
			commentChar = ConfigKey.COMMENT_CHAR.defaultValue;
		}

		return Assertions.notNull(commentChar);
	}

	private boolean processTodo(Path todoFilePath) throws IOException {
		String commentChar;
		LocalGitRepository repository;
		try {
			repository = environment.getRepositoryHandle();
			commentChar = readCommentChar(environment);
		} catch (OperationFailedException e) {
			reportError("Could not read repository config", e);
			return false;
		}

		final List entries = new ArrayList();
		// an empty error means nothing has to be changed
		final String error = (new TodoLineParser(this, commentChar, repository, entries)).parse(todoFilePath);
		if (error != null) {
			if (error.length() == 0) {
				return true;
			}

			reportError(error);
			return false;
		}

		if (entries.isEmpty()) {
			return false;
		}

		final List transformed = this.transform(entries);
		if (transformed == null) {
			aborted = true;
			return false;
		}

		writeTodo(transformed, todoFilePath);
		return true;
	}

	/**
	 * Turns the platform separator into '/' and puts a backslash before every character outside
	 * the ranges checked by needsEscape and the characters / : + - _ . , so that on Windows C:\My
	 * Repo becomes C:/My\ Repo.
	 */
	static String escapePath(final Path path) {
		final String txt = PathUtils.toPathString(path);

		final StringBuilder out = new StringBuilder();
		for (int n = 0; n < txt.length(); ++n) {
			char c = txt.charAt(n);
			if (c == File.separatorChar) {
				c = '/';
			}

			if (needsEscape(c)) {
				out.append('\\');
			}

			out.append(c);
		}

		return out.toString();
	}

	private static boolean needsEscape(final char c) {
		return !MathUtil.isBetween(48L, c, 57L) &&
				!MathUtil.isBetween(65L, c, 90L) &&
				!MathUtil.isBetween(97L, c, 122L) &&
				c != '/' &&
				c != ':' &&
				c != '+' &&
				c != '-' &&
				c != '_' &&
				c != '.' &&
				c != ',';
	}

	/**
	 * The writer is closed in finally, so the file handle is released even when the write throws.
	 */
	private static void writeFile(Path fullPath, String rebaseCommand) throws IOException {
		final Writer writer = PathUtils.newWriter(fullPath);
		try {
			writer.write(rebaseCommand);
		} finally {
			writer.close();
		}
	}
}
