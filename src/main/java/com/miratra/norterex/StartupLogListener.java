package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.ActionExecutor;
import norterex.LogFactory;
import norterex.MessageBoxes;
import norterex.DisplayUtils;

/**
 * With debug logging, errors logged during the run are shown to the user at once, so they are
 * noticed and can be reported. Only the first error of a log is shown.
 */
final class StartupLogListener implements LogFactory.ErrorListener {

	private final ActionExecutor actions;
	private final java.util.Set<String> shownLogs = java.util.concurrent.ConcurrentHashMap.newKeySet();

	StartupLogListener(final NorteRexStartup launcher, final ActionExecutor actions) {
		this.actions = actions;
	}

	@Override
	public void errorLogged(@NotNull final String logName, @NotNull final String message, @Nullable final Throwable throwable) {
		if (!shownLogs.add(logName)) {
			return;
		}
		final String details = throwable != null ? throwable.getClass().getName() + ": " + throwable.getMessage() : "";
		actions.runOnUi(() -> MessageBoxes.showError("debugLoggedError", "Error Logged", message, details, false, DisplayUtils.getKeyboard().getModifierFormat()));
	}
}
