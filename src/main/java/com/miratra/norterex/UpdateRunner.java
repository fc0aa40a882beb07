package com.miratra.norterex;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;

import norterex.UpdateCheckResult;
import norterex.UpdaterLauncher;

/**
 * Installs a found update: after the user agreed, the updater is started with the download
 * address and the application ends so its files can be replaced.
 */
final class UpdateRunner {

	private final UpdateCheckResult result;

	UpdateRunner(@NotNull final UpdateCheckResult result) {
		this.result = result;
	}

	void open() {
		if (!result.getUi().confirmInstall(result.getVersion(), result.getFormat())) {
			return;
		}
		final UpdaterLauncher launcher = UpdaterLauncher.getInstance();
		if (launcher != null && launcher.launch(Collections.singletonList(result.getDownloadUrl()))) {
			AppLifecycle.shutdown();
			System.exit(0);
		}
	}
}
