/*
 * Searches for a command-line Git executable, records the choice and hands it to the Git setup.
 * run calls findGitExecutable, which tests the stored executable first. It then tests a list of
 * directories built from PATH plus platform-specific install locations, checking each candidate's
 * version through testGitAt. The first candidate with a supported version wins, and every other
 * runnable candidate becomes an alternative; both go to the path store before the result reaches
 * applyExecutable. Whatever happens, run afterwards marks the progress tracker agreed on the Git
 * setup's executor.
 */
package norterex;

import com.miratra.git.core.executable.CgGitExecutable;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.q.io.PathUtils;
import com.miratra.sc.application.Application;

final class GitExecutableFinder implements ProgressRunnable
{
	private static final JdkLogger LOG = LoggerFactory.getLogger("norterex.setup");

	private final GitSetup gitCore;
	private final Application application;
	private final BackgroundContext settings;
	private final LicensePageTaskRunner progressTracker;
	private final ExecutablePathStore pathStore;
	/**
	 * Passed through unchanged as the last argument of applyExecutable.
	 */
	private final boolean allowSetup;
	private final DialogParent uiContext;

	public GitExecutableFinder(//
			final GitSetup gitCore, //
			final Application application, //
			final BackgroundContext settings, //
			final LicensePageTaskRunner progressTracker, //
			final ExecutablePathStore pathStore, //
			final boolean allowSetup, //
			final DialogParent uiContext)
	{
		this.gitCore = gitCore;
		this.application = application;
		this.settings = settings;
		this.progressTracker = progressTracker;
		this.pathStore = pathStore;
		this.allowSetup = allowSetup;
		this.uiContext = uiContext;
	}

	@Override
	public Result run(@NotNull final ProgressDisplay options, @NotNull final ProgressMonitor monitor)
	{
		try
		{
			// The search reports into the 0..2 slice of the given display. Its result is null when
			// nothing runnable was found, and it is passed on as is.
			final Path gitExecutable = findGitExecutable(ProgressUtils.subProgress(options, 0L, 2L));
			return gitCore.applyExecutable(gitExecutable, false, allowSetup);
		}
		finally
		{
			// Placed in finally so the tracker is marked agreed even when the search or
			// applyExecutable throws. It runs on the Git setup's executor, not on the calling
			// thread.
			ResourceManager.execute(() -> {
				progressTracker.setAgreed(true);
			}, gitCore.getExecutor());
		}
	}

	@Nullable
	private Path findGitExecutable(final ProgressDisplay options)
	{
		// Holds at most one entry: the first executable with a supported version, whether it comes
		// from the store or from the search.
		final List<Path> matchingPaths = new ArrayList<>();
		final List<Path> suboptimalPaths;

		// Try the previously stored executable first
		Path settingsPath = pathStore.getExecutable();
		if (settingsPath != null)
		{
			final ControlPair<Path, Boolean> gitLocation = testGitAt(settingsPath, settings, options, uiContext);
			// A stored executable that runs but reports an unsupported version is not kept here.
			// If it also lies in a searched directory, it can still end up among the alternatives.
			if (gitLocation != null && gitLocation.second)
			{
				matchingPaths.add(gitLocation.first);
			}
		}

		// Try git executables found on PATH
		final String path = StringHelpers.trimToEmpty(System.getenv("PATH"));
		// Empty segments, as from "a::b" or a trailing separator, are dropped before the search.
		final List<String> updatedPath = StringHelpers.split(path, File.pathSeparator, false);
		CollectionUtils.removeAll(updatedPath, "");

		// Each add(0, ...) goes to the front, so the last one inserted is searched first. Inside a
		// Flatpak sandbox the order ends up as bundled Git (when allowed), /app/bin, the host's
		// /usr/bin, /usr/local/bin and /usr/local/git/bin, and PATH last.
		if (UiPlatform.isUnix())
		{
			if (UiPlatform.isLinux() && Files.exists(Paths.get("/.flatpak-info")))
			{
				updatedPath.add(0, "/var/run/host/usr/local/git/bin");
				updatedPath.add(0, "/var/run/host/usr/local/bin");
				updatedPath.add(0, "/var/run/host/usr/bin");

				updatedPath.add(0, "/app/bin");
				// Bundled Git installation
				if (CgGitExecutable.hasModernLibCurl())
				{
					updatedPath.add(0, resolveInstallDir(application, "git/bin"));
				}
			}
			else
			{
				// Outside Flatpak the order is /usr/bin, /usr/local/bin, /usr/local/git/bin, then
				// PATH, with bundled Git appended as the last resort.
				updatedPath.add(0, "/usr/local/git/bin");
				updatedPath.add(0, "/usr/local/bin");
				updatedPath.add(0, "/usr/bin");
				// Bundled Git installation
				if (CgGitExecutable.hasModernLibCurl())
				{
					updatedPath.add(resolveInstallDir(application, "git/bin"));
				}
			}
		}
		else if (UiPlatform.isWindows())
		{
			// On Windows the final order is the GitForWindows InstallPath, the uninstall entry's
			// bin directory, ProgramFiles\Git\bin, PATH, and bundled Git last. A missing or blank
			// ProgramFiles adds nothing.
			final String programFiles = StringHelpers.trimToNull(System.getenv("ProgramFiles"));
			if (programFiles != null)
			{
				updatedPath.add(0, PathUtils.toPathString(PathUtils.resolve(programFiles, "Git/bin")));
			}

			// Registry lookups need JNA; without it only ProgramFiles, PATH and bundled Git are
			// searched.
			if (WinRegistry.isJnaAvailable())
			{
				final String key1 = "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\Git_is1";
				final String value1 = WinRegistry.readRegistryString(key1, "InstallLocation");
				if (value1 != null)
				{
					LOG.debug("Found registry entry 1: " + value1);
					// This entry names the install root, so its bin directory is searched.
					updatedPath.add(0, PathUtils.toPathString(PathUtils.resolve(value1, "bin")));
				}

				final String key2 = "SOFTWARE\\GitForWindows";
				final String value2 = WinRegistry.readRegistryString(key2, "InstallPath");
				if (value2 != null)
				{
					LOG.debug("Found registry entry 2: " + value2);
					// Unlike the first registry value, this one is searched as given, without
					// appending bin.
					updatedPath.add(0, value2);
				}
			}
			// Bundled Git installation
			updatedPath.add(resolveInstallDir(application, "git/bin"));
		}

		suboptimalPaths = new ArrayList<>();

		// A directory that appears twice, such as /usr/bin both prepended and on PATH, is tested
		// twice and can be recorded twice.
		for (final Iterator<String> iterator = new ProgressIterator(updatedPath, options); iterator.hasNext(); )
		{
			final String entry = iterator.next();

			final Path resolvedEntry = PathUtils.toPath(entry);
			// Entries that can't be converted to a path are skipped.
			if (resolvedEntry == null)
			{
				continue;
			}
			if (!isValidPathEntry(resolvedEntry))
			{
				continue;
			}

			final Path gitExecutable = resolveGitBinary("git", resolvedEntry);
			LOG.debug("Testing for " + gitExecutable);

			// On macOS, /usr/bin/git is tested only when Git also exists at /usr/local/git/bin or
			// in the Command Line Tools. Otherwise the entry is skipped without running it.
			if (UiPlatform.isMacOS() && ("/usr/bin/git".equals(PathUtils.toPathString(gitExecutable))))
			{
				// /usr/bin/git is only used if a real Git installation exists
				final File macOsGitLocation = new File("/usr/local/git/bin/git");
				final File xCodeGitLocation = new File("/Library/Developer/CommandLineTools/usr/bin/git");

				if (!macOsGitLocation.canExecute() && !xCodeGitLocation.canExecute())
				{
					LOG.debug(PathUtils.toPathString(gitExecutable)
							+ " skipped, because neither /usr/local/git/bin/git nor "
							+ "/Library/Developer/CommandLineTools/usr/bin/git exist and hence Git seems not yet installed");
					continue;
				}
			}

			final ControlPair<Path, Boolean> gitLocation = testGitAt(gitExecutable, settings, options, uiContext);

			if (gitLocation != null)
			{
				// A candidate counts as perfect only if it is supported and no perfect one exists
				// yet. So a second supported executable, and every unsupported one, goes to
				// suboptimalPaths in search order.
				boolean matchPerfectly = (matchingPaths.isEmpty() && gitLocation.second);

				if (matchPerfectly)
				{
					matchingPaths.add(gitLocation.first);
				}
				else
				{
					suboptimalPaths.add(gitLocation.first);
				}
			}
		}

		final Path targetPath;

		// Example: the stored path is unsupported, and PATH yields an unsupported A and then a
		// supported B. B becomes the target and A the only alternative. If only unsupported A and
		// C run, A is removed from the list and becomes the target, and C remains as the
		// alternative.
		if (matchingPaths.size() > 0)
		{
			targetPath = matchingPaths.get(0);
		}
		else if (suboptimalPaths.size() > 0)
		{
			targetPath = suboptimalPaths.remove(0);
		}
		else
		{
			// When nothing runnable was found, the store is left untouched and null is returned.
			return null;
		}

		// When the target came from suboptimalPaths, it was removed from that list first, so it is
		// not stored as one of its own alternatives.
		pathStore.setExecutable(targetPath);

		pathStore.setAlternatives(suboptimalPaths);

		return targetPath;
	}

	private boolean isValidPathEntry(final Path location)
	{
		// A relative entry would resolve against the working directory, so it is rejected, as is
		// any entry that isn't an existing directory.
		if (!location.isAbsolute())
		{
			LOG.debug("Skipping path entry '" + location + "' (not absolute)");
			return false;
		}

		if (!Files.isDirectory(location))
		{
			LOG.debug("Skipping path entry '" + location + "' (no directory)");
			return false;
		}

		return true;
	}

	/**
	 * @return the executable and whether its version is supported, or null if it is no file or can't be run
	 */
	@Nullable
	private static ControlPair<Path, Boolean> testGitAt(final Path gitLocation, final BackgroundContext settings, final ProgressDisplay options, final DialogParent owner)
	{
		// A missing file returns null before any process is started, so such a candidate is
		// neither a match nor an alternative.
		if (!Files.isRegularFile(gitLocation))
		{
			return null;
		}

		try
		{
			options.setText("Testing " + gitLocation);

			final String gitVersionString = GitExecutableVerifier.createGit(gitLocation, settings, owner).loadVersion(true);
			// A null version string counts as unsupported but still yields a pair, so the
			// executable can serve as an alternative.
			final boolean versionPattern = gitVersionString != null && GitExecutableVerifier.isSupportedVersion(gitVersionString);

			return new ControlPair<>(gitLocation, versionPattern);
		}
		catch (final OperationFailedException e)
		{
			LOG.debug(e.getMessage());
			return null;
		}
	}

	private static String resolveInstallDir(final Application application, final String subDir)
	{
		// Resolved against the application's installation directory and returned as a string, so
		// it fits into the string-based search list.
		return PathUtils.toPathString(application.getInstallationDirectory().resolve(subDir));
	}

	private static Path resolveGitBinary(final String git, final Path path)
	{
		// The .exe suffix is needed on Windows because Files.isRegularFile checks the exact file
		// name.
		if (UiPlatform.isWindows())
		{
			return path.resolve(git + ".exe");
		}
		return path.resolve(git);
	}
}
