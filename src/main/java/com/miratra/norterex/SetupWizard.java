/*
 * Runs a pending first-start set-up. If no Git executable is configured, it takes the first
 * executable git on PATH or asks the user to pick one in a file dialog. On success it stores that
 * choice, clears the pending and first-start flags and sets the welcome-page flag. A declined or
 * cancelled choice returns false with the settings untouched, so the set-up stays pending.
 */
package com.miratra.norterex;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.sc.application.AppDirectories;

import norterex.DisplayUtils;
import norterex.Flag;
import norterex.GitExecutableSetting;
import norterex.MessageBoxes;
import norterex.Platform;
import norterex.RepositoryLabels;

/**
 * The set-up of a first start: without a known Git executable, Git is looked up on the PATH or
 * chosen by the user. run() is false when the user cancelled the set-up.
 */
final class SetupWizard {

	private SetupWizard() {
	}

	static boolean run(@NotNull final MainSettings settings, @NotNull final AppDirectories app, @NotNull final Flag showWelcomePage) {
		// Already set up: returns true without touching any setting.
		if (!settings.isSetupPending()) {
			return true;
		}

		final GitExecutableSetting git = settings.gitExecutableSetting();
		if (git.getExecutable() == null) {
			Path found = findOnPath();
			if (found == null) {
				final boolean choose = MessageBoxes.askQuestion("sgSetupGitExecutable", "Set Up", RepositoryLabels.getLabelB() + " needs command line Git.",
						"No Git executable was found on the PATH. Please choose the installed 'git' executable.", "Choose Git Executable", true, DisplayUtils.getKeyboard().getModifierFormat());
				// Declining the question and cancelling the dialog both leave found null, which
				// ends with false.
				found = choose ? chooseExecutable() : null;
				if (found == null) {
					return false;
				}
			}
			git.setExecutables(Collections.singletonList(found));
		}

		// Also reached when Git was already configured, in which case only the flags change.
		settings.setSetupPending(false);
		settings.setFirstStart(false);
		showWelcomePage.set(true);
		return true;
	}

	@Nullable
	private static Path findOnPath() {
		final String path = System.getenv("PATH");
		if (path == null) {
			return null;
		}
		final String name = Platform.isWindows() ? "git.exe" : "git";
		for (String dir : path.split(File.pathSeparator)) {
			// Empty entries, as in 'a::b', are skipped instead of being resolved against the
			// working directory.
			if (dir.isEmpty()) {
				continue;
			}
			final Path candidate = Paths.get(dir, name);
			if (Files.isRegularFile(candidate) && Files.isExecutable(candidate)) {
				return candidate;
			}
		}
		return null;
	}

	@Nullable
	private static Path chooseExecutable() {
		final String[] chosen = new String[1];
		// The dialog is built and disposed inside syncExec; the one-element array carries the
		// chosen path out of the lambda.
		DisplayUtils.syncExec(() -> {
			final Shell shell = new Shell(Display.getDefault());
			try {
				final FileDialog dialog = new FileDialog(shell, SWT.OPEN);
				dialog.setText("Choose Git Executable");
				chosen[0] = dialog.open();
			} finally {
				shell.dispose();
			}
		});
		return chosen[0] != null ? Paths.get(chosen[0]) : null;
	}
}
