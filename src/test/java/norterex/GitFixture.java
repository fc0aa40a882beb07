package norterex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;

import com.miratra.git.core.executable.CgGitExecutable;
import com.miratra.git.core.executable.ExecutableKind;

/** A temp repository and the client environment the program's commands run in, wired as DetachedFetchTask wires it. */
final class GitFixture {

	static {
		// as the program's startup does, once per run
		if (TempDirectory.getTempDir() == null) {
			TempDirectory.initialize(LoggerFactory.getLogger("norterex.test"));
		}
	}

	final Path dir;
	final RootedRepository repository;
	final ClientEnvironmentFactory environments;

	GitFixture(Path dir) throws Exception {
		this.dir = dir;
		git("init", "-q", "-b", "master");
		git("config", "user.name", "Tester");
		git("config", "user.email", "tester@example.com");
		commit("a.txt", "a\n", "first");
		repository = new ClientConfig(dir);
		environments = environments();
	}

	/** The client environments of the program's commands, over the git executable. */
	static ClientEnvironmentFactory environments() {
		return environments(SvnAuthCallback.DEFAULT);
	}

	/** The same, answering Subversion's questions (e.g. the user name of a commit) through the callback. */
	static ClientEnvironmentFactory environments(SvnAuthCallback svn) {
		final Path gitPath = Paths.get("/usr/bin/git");
		// as the host creates it; the environment lets submodules be cloned from local paths
		final CgGitExecutable executable = new CgGitExecutable(gitPath, Map.of("GIT_CONFIG_COUNT", "1", "GIT_CONFIG_KEY_0", "protocol.file.allow", "GIT_CONFIG_VALUE_0", "always"),
				new DefaultActionExecutor(), OutputHandling.DEFAULT, ExecutableKind.DEFAULT);
		final ClientEnvironmentConfig config = new ClientEnvironmentConfig(executable, GitDefaults.getDefaultConfig(), GitDefaults.getDefaultOptions(), new ExecutablePath(gitPath), svn);
		return new DefaultClientEnvironmentFactory(config, ConfigOptions.DEFAULT);
	}

	void commit(String file, String text, String message) throws Exception {
		Files.writeString(dir.resolve(file), text);
		git("add", file);
		git("commit", "-q", "-m", message);
	}

	Result run(Command command) throws Exception {
		return command.execute(environments, Output.NONE, OperationChangeListener.NONE, ProgressDisplay.NONE, ProgressMonitor.NONE);
	}

	Result run(Operation<ClientEnvironmentFactory> operation) throws Exception {
		return operation.execute(environments, Output.NONE, OperationChangeListener.NONE, ProgressDisplay.NONE, ProgressMonitor.NONE);
	}

	String git(String... args) throws Exception {
		// the test's reads take no optional index lock, which a command the program runs meanwhile would find taken
		final String[] command = new String[args.length + 4];
		command[0] = "git";
		command[1] = "--no-optional-locks";
		command[2] = "-C";
		command[3] = dir.toString();
		System.arraycopy(args, 0, command, 4, args.length);
		final Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		process.getInputStream().transferTo(out);
		assertEquals(0, process.waitFor(), out::toString);
		return out.toString().trim();
	}
}
