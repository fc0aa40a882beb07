package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import com.miratra.sc.application.AppDirectories;

import norterex.DisplayUtils;
import norterex.MessageBoxes;
import norterex.RepositoryLabels;

/**
 * Asked when an earlier start did not get to the main window: the user decides whether to try
 * again. run() is false when the start should end.
 */
final class StartupAssistant {

	private StartupAssistant() {
	}

	static boolean run(@NotNull final MainSettings settings, @NotNull final AppDirectories app) {
		return MessageBoxes.askQuestion("sgStartupAssistant", "Start Up", "The last start of " + RepositoryLabels.getLabelB() + " did not complete.",
				"If the problem happens again, please send the log files from " + app.getSettingsDir() + " to the support.", "Start", true, DisplayUtils.getKeyboard().getModifierFormat());
	}
}
