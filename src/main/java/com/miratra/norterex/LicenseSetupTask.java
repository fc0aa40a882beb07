package com.miratra.norterex;

import java.io.IOException;
import java.nio.file.Paths;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

import com.miratra.sc.application.AppDirectories;

import norterex.DisplayUtils;
import norterex.Environment;
import norterex.LicenseManager;
import norterex.LicenseService;
import norterex.MessageBoxes;
import norterex.RepositoryLabels;

/**
 * Shown when the license does not cover the version that starts: the user can choose another
 * license file, which is copied into the settings. Whether it is valid is checked afterwards by
 * the caller. open() is false when the user chose no file.
 */
final class LicenseSetupTask {

	private final LicenseManager license;
	private final Environment env;

	LicenseSetupTask(final NorteRexStartup launcher, @NotNull final LicenseManager license, @NotNull final CommercialLicenseNag updateCheck, @NotNull final AppDirectories app, @NotNull final MainSettings settings, @NotNull final Environment env, @NotNull final LicenseService validationService) {
		this.license = license;
		this.env = env;
	}

	boolean open() {
		final boolean choose = MessageBoxes.askQuestion("sgLicenseVersionMismatch", "License", "Your license does not cover " + RepositoryLabels.getLabelB() + " " + env.getVersion() + ".",
				"Please choose a license file which is valid for this version.", "Choose License File", true, DisplayUtils.getKeyboard().getModifierFormat());
		if (!choose) {
			return false;
		}

		final String[] chosen = new String[1];
		DisplayUtils.syncExec(() -> {
			final Shell shell = new Shell(Display.getDefault());
			try {
				final FileDialog dialog = new FileDialog(shell, SWT.OPEN);
				dialog.setText("Choose License File");
				chosen[0] = dialog.open();
			} finally {
				shell.dispose();
			}
		});
		if (chosen[0] == null) {
			return false;
		}

		try {
			license.copyTo(Paths.get(chosen[0]));
		} catch (IOException e) {
			MessageBoxes.showError("sgLicenseCopyFailed", "License", "The license file could not be copied.", String.valueOf(e.getMessage()), true, DisplayUtils.getKeyboard().getModifierFormat());
			return false;
		}
		return true;
	}
}
