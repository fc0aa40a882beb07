/*
 * Runs one git command against a repository and returns its exit code together with its trimmed
 * standard output and error text as a CheckoutResult. The first element of the command list is the
 * git command name, and the remaining elements are its arguments. Stderr is teed into a progress
 * handler that ends in CheckoutProgress, which forwards text to this command's progressListener.
 * Read-only command names skip that handler. The injected environment is reused when its path
 * matches the repository; otherwise a new environment is created and then closed after the call.
 */
package norterex;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.miratra.q.io.TeeOutputStream;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;

public class CheckoutCommand extends CommandBase {
	/**
	 * Command names whose stderr is not fed to the progress handler. The static block fills the
	 * set once, and it is only read afterwards.
	 */
	private static final Set readOnlyCommands = new HashSet();
	private final RepositoryClientEnvironment environment;
	private final ClientEnvironmentFactory environmentFactory;
	private final CommandListener settings;
	/**
	 * Package-private so that CheckoutProgress can forward text lines to it.
	 */
	final ProgressDisplay progressListener;

	static {
		readOnlyCommands.add("config");
		readOnlyCommands.add("diff-files");
		readOnlyCommands.add("diff-index");
	}

	public CheckoutCommand(RepositoryClientEnvironment environment, ClientEnvironmentFactory environmentFactory, CommandListener settings, ProgressDisplay progressListener) {
		this.environment = environment;
		this.environmentFactory = environmentFactory;
		this.settings = settings;
		this.progressListener = progressListener;
	}

	@Override
	@NotNull
	public CommandDescriptor describe() {
		CommandDescriptor descriptor = CommandDescriptor.defaults();
		if (descriptor == null) {
			   failNotNull(0);
			}
		return descriptor;
	}

	@Override
	@NotNull
	@SneakyThrows
	public CheckoutResult checkout(File repository, List command) {
		// Precondition: the list must hold at least the command name at index 0.
		Assertions.check(command.size() >= 1);

		String name = (String) command.get(0);
		// Example: ["diff-index", "--cached", "HEAD"] gives readonly true and the arguments
		// ["--cached", "HEAD"].
		boolean readonly = readOnlyCommands.contains(name);

		List arguments = command.subList(1, command.size());

		RepositoryClientEnvironment env = environmentFor(repository.toPath());
		try {
			GitOutputHandler stderr = new GitOutputHandler(settings, new LabeledProgress(new CheckoutProgress(this), "Checking out files: "));
			// Read-only commands get CommandListener.NONE, so git's progress lines are not parsed
			// for them.
			ProcessStreamAdapter adapter = new ProcessStreamAdapter(readonly ? CommandListener.NONE : ProcessMonitors.forOutput(stderr));

			ByteArrayOutputStream stdoutStream = new ByteArrayOutputStream();
			ByteArrayOutputStream stderrStream = new ByteArrayOutputStream();
			// Each stream is written both to the adapter and to an in-memory buffer, so output is
			// monitored while it runs and still returned afterwards.
			TeeOutputStream stdout = new TeeOutputStream(adapter.getOutput(), stdoutStream);
			TeeOutputStream stderr2 = new TeeOutputStream(adapter.getError(), stderrStream);

			int exitCode = env.getGitExecutableHolder()
					.execute(name,
							env.getRepositoryPath(),
							stdout,
							stderr2,
							adapter.getInput(),
							false,
							null,
							ProgressMonitor.NONE, settings, (String[]) arguments.toArray(new String[0]));

			// Uses the platform default charset; trim drops git's trailing newline.
			String outputString = new String(stdoutStream.toByteArray()).trim();
			String errorString = new String(stderrStream.toByteArray()).trim();
			CheckoutResult result = new CheckoutResult(exitCode, outputString, errorString);
			CheckoutResult result2 = result;
			if (result2 == null) {
				   failNotNull(1);
				}
			return result2;
		} catch (OperationFailedException exception) {
			// The finally block still releases the environment when this wrapping throws.
			throw CommitWalkException.wrap(exception);
		} finally {
			releaseEnvironment(env);
		}
	}

	/**
	 * Closes only environments created by environmentFor; the injected shared one stays open for
	 * later calls.
	 */
	private void releaseEnvironment(RepositoryClientEnvironment env) {
		if (env == environment)
			return;
		env.close();
	}

	/**
	 * Path.equals compares the paths as given, so a different spelling of the same directory gets
	 * a fresh environment.
	 */
	private RepositoryClientEnvironment environmentFor(Path repo) {
		if (repo.equals(environment.getRepositoryPath()))
			return environment;
		return environmentFactory.createClientEnvironment(new ClientConfig(repo));
	}

	// Reports a violated @NotNull contract of a return value.
	private static void failNotNull(int i) {
		String msg = "@NotNull method must not return null";
		IllegalStateException e = new IllegalStateException(msg);

		throw e;
	}
}
