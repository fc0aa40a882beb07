/*
 * Connects the application's lifecycle hooks to the norterex setup code. The data directory and
 * initialization are handed to ApplicationSetup, shutdown to AppLifecycle and the window icon to
 * Icons, while the session goes only to the base class.
 */
package com.miratra.norterex;

import java.nio.file.Path;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;

import com.miratra.sc.application.Application;
import norterex.AppSession;
import norterex.ApplicationHooks;
import norterex.ApplicationSetup;
import norterex.Icons;

class ApplicationAdapter extends ApplicationHooks {
	ApplicationAdapter(AppSession session) {
		super(session);
	}

	@Override
	protected Path resolveDataPath(Application application) {
		return ApplicationSetup.getDataDirectory(application);
	}

	@Override
	protected void initialize(Application application) {
		ApplicationSetup.prepare(application);
	}

	@Override
	protected void onShutdown() {
		AppLifecycle.shutdown();
	}

	@NotNull
	@Override
	public Image getIcon() {
		return Icons.getAppIcon();
	}
}
