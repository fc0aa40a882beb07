/*
 * Runs external commands with a reduced environment and returns their exit status or a stream over
 * their output. execute starts the process, hands stdout and stderr to two StreamPumper tasks on a
 * shared thread pool, writes any stdin in the calling thread, then waits on a semaphore until both
 * pumpers finish before reading the exit code. start only launches the process and feeds stdin,
 * leaving the reading to the caller through ProcessInputStream. Both paths go through
 * buildEnvironment and createProcess.
 */
package norterex;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.internal.wc.SVNFileUtil;

public class CommandRunner
{
	/**
	 * Shared by every call; a cached pool grows a thread per concurrent pumper and reuses idle
	 * ones.
	 */
	private static final ExecutorService executor = Executors.newCachedThreadPool(new DaemonThreadFactory());

	/**
	 * The daemon pool that pumps process streams, for callers that run processes themselves.
	 */
	@NotNull
	public static BackgroundContext getExecutor()
	{
		// Adapts the pool's execute method to BackgroundContext by method reference.
		return executor::execute;
	}

	/**
	 * Runs with only the inherited variables buildEnvironment keeps, no stdin and no logger
	 * postfix.
	 */
	public static int execute(final List command, final File workingDirectory, final OutputStream stdout, final OutputStream stderr) throws CommitWalkException
	{
		return execute(command, null, null, workingDirectory, stdout, stderr);
	}

	public static int execute(final List command, final Map environmentVariables, final String loggerPostfix, final File workingDirectory, final OutputStream stdout, final OutputStream stderr) throws CommitWalkException
	{
		return execute(command, environmentVariables, loggerPostfix, workingDirectory, null, stdout, stderr);
	}

	public static int execute(final List command, final Map environmentVariables, final String loggerPostfix, File workingDirectory, final InputStream stdIn, final OutputStream stdout, final OutputStream stderr) throws CommitWalkException
	{
		final String processPostfix;

		// The postfix ends up in the pumper names: "svn" gives "Command-stdout-svn", null gives
		// "Command-stdout".
		processPostfix = loggerPostfix == null ? "" : "-" + loggerPostfix;

		final OutputStream processStdOut;

		// A null stream is replaced by SVNFileUtil.DUMMY_OUT so the pumper still drains the pipe;
		// otherwise a child writing much output could block on a full pipe.
		processStdOut = stdout == null ? SVNFileUtil.DUMMY_OUT : stdout;

		final OutputStream processStdErr;

		processStdErr = (stderr == null ? SVNFileUtil.DUMMY_OUT : stderr);

		final Map             env;

		env = buildEnvironment(environmentVariables);

		// With no directory given, the process runs in the absolute current directory, so
		// createProcess always gets a non-null one here.
		if (workingDirectory == null)
			workingDirectory = new File("").getAbsoluteFile();

		Checks.getLogger().debug("Executing " + command + "; environmentVariables=" + env + ";workingDirectory=" + workingDirectory);

		final Process         process;

		process = createProcess(command, env, workingDirectory);

		final Semaphore       streamSemaphore;
		final StreamPumper    stdoutPumper;
		final StreamPumper    stderrPumper;

		// Starts with zero permits; each pumper releases one when done, so acquiring two below
		// waits for both.
		streamSemaphore = new Semaphore(0);
		stdoutPumper    = new StreamPumper("Command-stdout" + processPostfix, process.getInputStream(), processStdOut, streamSemaphore);
		stderrPumper    = new StreamPumper("Command-stderr" + processPostfix, process.getErrorStream(), processStdErr, streamSemaphore);

		// Both pumpers start before stdin is written, so the child can produce output while it is
		// still reading input.
		executor.execute(stdoutPumper);
		executor.execute(stderrPumper);

		// Stdin is copied in full and the child's input is closed, which signals end of input to
		// the child.
		if (stdIn != null)
		{
			final OutputStream forwardOut;

			forwardOut = process.getOutputStream();

			SvnFileUtils.copyStream(stdIn, forwardOut);
			SvnFileUtils.closeQuietly(stdIn);
			SvnFileUtils.closeQuietly(forwardOut);
		}

		final int statusCode;

		try
		{
			// wait until both output streams have been fully pumped
			streamSemaphore.acquire(2);
			// Reached only after both streams have reached their end and been flushed.
			statusCode = process.waitFor();
		}
		catch (final InterruptedException e)
		{
			throw CommitWalkException.wrap(e);
		}
		finally
		{
			// Runs even after an interrupt, so the pipes are closed and the process is destroyed
			// on every exit path.
			stderrPumper.closeInput();
			stdoutPumper.closeInput();

			process.destroy();
		}

		// Copy or flush failures inside a pumper are raised only here, after the process has
		// finished and the exit code is known.
		stdoutPumper.checkError();
		stderrPumper.checkError();

		return statusCode;
	}

	/**
	 * Launches without pumping; the caller reads stdout through the returned stream, whose
	 * end-of-stream check reports a non-zero exit code.
	 */
	public static ProcessInputStream start(final List command, final Map environmentVariables, @Nullable final InputStream stdIn, final File workingDirectory) throws CommitWalkException
	{
		final Map             env;

		env = buildEnvironment(environmentVariables);

		final Process         process;

		process = createProcess(command, env, workingDirectory);

		if (stdIn != null)
		{
			final OutputStream forwardOut;

			forwardOut = process.getOutputStream();

			// Stdin is copied completely before the stream is returned, so the caller reads output
			// only after all input is written.
			SvnFileUtils.copyStream(stdIn, forwardOut);
			SvnFileUtils.closeQuietly(stdIn);
			SvnFileUtils.closeQuietly(forwardOut);
		}

		return new ProcessInputStream(process.getInputStream(), process);
	}

	/**
	 * Validates the executable and working directory, then starts the process with exactly the
	 * given environment.
	 */
	private static Process createProcess(@NotNull final List command, @NotNull final Map environmentVariables, @NotNull final File workingDirectory) throws CommitWalkException
	{
		// Only an absolute executable path is checked for existence; a bare name is left for the
		// system to resolve when starting.
		final File executable = new File((String)command.get(0));
		if (executable.isAbsolute() && !executable.isFile())
			throw new CommitWalkException("The executable '" + executable.getAbsolutePath() + "' does not exist.");

		if (workingDirectory != null && !workingDirectory.isDirectory())
			throw new CommitWalkException("The working directory '" + workingDirectory.getAbsolutePath() + "' does not exist.");

		final ProcessBuilder pb = new ProcessBuilder(command);

		pb.directory(workingDirectory);

		// The builder's inherited environment is cleared so the child sees only the filtered map.
		pb.environment().clear();

		if (environmentVariables != null)
		{
			for (final Iterator iterator = environmentVariables.keySet().iterator(); iterator.hasNext();)
			{
				final String variableName  = (String)iterator.next();
				final String variableValue = (String)environmentVariables.get(variableName);

				// Entries with a null name or value are skipped.
				if (variableName != null && variableValue != null)
					pb.environment().put(variableName, variableValue);
			}
		}

		Process p;

		try
		{
			p = pb.start();
		}
		catch (final IOException e)
		{
			throw CommitWalkException.wrap(e);
		}
		return p;
	}

	// Only HOME, USER and XDG_* are inherited from the current environment.
	private static Map buildEnvironment(final Map environmentVariables)
	{
		final Map systemEnv;

		systemEnv = System.getenv();

		final Map env;

		env = new HashMap();

		// Keeps HOME, USER and any XDG_ variable; everything else in the system environment is
		// dropped.
		for (final Iterator iterator = systemEnv.keySet().iterator(); iterator.hasNext();)
		{
			final String systemEnvKey = (String)iterator.next();
			if ("HOME".equals(systemEnvKey))
				env.put(systemEnvKey, systemEnv.get(systemEnvKey));
			else if ("USER".equals(systemEnvKey))
				env.put(systemEnvKey, systemEnv.get(systemEnvKey));
			else if (systemEnvKey != null && systemEnvKey.startsWith("XDG_"))
				env.put(systemEnvKey, systemEnv.get(systemEnvKey));
		}

		// Caller-supplied variables are added last, so they override an inherited value with the
		// same name.
		if (environmentVariables != null)
			env.putAll(environmentVariables);
		return env;
	}
}
