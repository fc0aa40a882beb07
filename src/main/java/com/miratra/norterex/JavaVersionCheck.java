package com.miratra.norterex;

import norterex.DisplayUtils;
import norterex.MessageBoxes;
import norterex.RepositoryLabels;

/**
 * Warns that the operating system is older than the supported ones; open() is true when the user
 * starts anyway.
 */
final class JavaVersionCheck {

	JavaVersionCheck(final NorteRexStartup launcher) {
	}

	boolean open() {
		return MessageBoxes.askQuestion("sgApplicationUnsupportedOs", RepositoryLabels.getLabelB(), "Your operating system version " + System.getProperty("os.version") + " is not supported any more.",
				"Things may not work as expected and problems on this system cannot be fixed. Please update your operating system.", "Start Anyway", true, DisplayUtils.getKeyboard().getModifierFormat());
	}
}
