/*
 * Checks in the background that the configured Git runs and is not older than
 * GitVersions.MINIMUM_VERSION. run hands the work to the ActionExecutor, readVersion parses the
 * first line of 'git --version', and report logs a warning and shows an error box through runOnUi.
 * A failed run and a too old version each record their own usage-statistics key; an acceptable
 * version is only logged.
 */
package com.miratra.norterex;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.sc.application.AppDirectories;

import norterex.ActionExecutor;
import norterex.AdviceList;
import norterex.CheckoutRefs;
import norterex.TaskRunner;
import norterex.DisplayUtils;
import norterex.GitExecutableSetting;
import norterex.GitVersions;
import norterex.Log;
import norterex.MessageBoxes;
import norterex.UsageStats;
import norterex.VersionComparator;

/**
 * Checks the Git executable after the start, in the background: it must run and must not be
 * older than the minimum version. The result is recorded in the usage statistics; a failing or
 * too old Git is reported to the user.
 */
final class StartupTask implements Runnable {

	private final Path gitExecutable;
	private final ActionExecutor actions;
	private final Log trace;
	private final UsageStats usageStats;

	StartupTask(final NorteRexStartup launcher, @NotNull final Path gitExecutable, @NotNull final ActionExecutor actions, @Nullable final CheckoutRefs checkoutRefs, @NotNull final AdviceList advices, @NotNull final Log trace,
	            @Nullable final TaskRunner handles, @NotNull final AppDirectories app, @NotNull final GitExecutableSetting gitExecutableSetting, @NotNull final UsageStats usageStats) {
		this.gitExecutable = gitExecutable;
		this.actions = actions;
		this.trace = trace;
		this.usageStats = usageStats;
	}

	@Override
	public void run() {
		// run itself only submits the check; the process work happens in the lambda given to
		// runInBackground.
		actions.runInBackground(() -> {
			final String version = readVersion();
			if (version == null) {
				usageStats.recordInvocation("gitExecutable.check.failed");
				report("Git could not be executed.", "Please check the Git executable " + gitExecutable + " in the preferences.");
				return;
			}
			trace.info("Git " + version + " at " + gitExecutable);
			if (VersionComparator.compare(version, GitVersions.MINIMUM_VERSION) < 0) {
				usageStats.recordInvocation("gitExecutable.check.tooOld");
				report("Git " + version + " is too old.", "Please update your Git installation to at least version " + GitVersions.MINIMUM_VERSION + ".");
			}
		});
	}

	/**
	 * The version from "git --version", e.g. "2.39.1" from "git version 2.39.1.windows.1"; null
	 * when Git did not run.
	 */
	@Nullable
	private String readVersion() {
		try {
			// Merging stderr into the read stream keeps error output from filling an unread pipe.
			// An error message may then be the first line, which the prefix check below rejects.
			final Process process = new ProcessBuilder(gitExecutable.toString(), "--version").redirectErrorStream(true).start();
			// Kills Git after 30 seconds so a hung process cannot block readLine indefinitely. As
			// a daemon it does not keep the JVM alive.
			final Thread watchdog = new Thread(() -> {
				try {
					if (!process.waitFor(30, TimeUnit.SECONDS)) {
						process.destroyForcibly();
					}
				}
				catch (InterruptedException e) {
					// the process is left to the reading thread
				}
			});
			watchdog.setDaemon(true);
			watchdog.start();
			final String line;
			try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
				line = in.readLine();
			}
			// Bounds a Git that keeps running after printing its first line; a timeout counts as
			// failure.
			if (!process.waitFor(30, TimeUnit.SECONDS)) {
				process.destroyForcibly();
				return null;
			}
			// A nonzero exit, no output or any other first line all count as Git not running.
			if (process.exitValue() != 0 || line == null || !line.startsWith("git version ")) {
				return null;
			}
			// 'git version 2.39.1' gives '2.39.1'; trim drops surrounding whitespace.
			return line.substring("git version ".length()).trim();
		} catch (IOException e) {
			trace.error("could not run " + gitExecutable, e);
			return null;
		} catch (InterruptedException e) {
			// Restores the interrupt flag so the thread running the task still sees it.
			Thread.currentThread().interrupt();
			return null;
		}
	}

	private void report(@NotNull final String message, @NotNull final String details) {
		trace.warn(message + " " + details, null);
		actions.runOnUi(() -> MessageBoxes.showError("sgGitExecutableCheck", "Git Executable", message, details, false, DisplayUtils.getKeyboard().getModifierFormat()));
	}
}
