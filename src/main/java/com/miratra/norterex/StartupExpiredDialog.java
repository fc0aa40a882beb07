/*
 * A startup message dialog that offers a link button to download a new version and an Exit button.
 * When the countdown is enabled, it also offers a Continue button that stays disabled until
 * CountdownTimer has run for countdownSeconds. The caller passes a one-element boolean array.
 * ContinueButton sets its element to true before closing, and the caller reads it afterwards,
 * because Continue and Exit both close with code 2.
 */
package com.miratra.norterex;

import org.eclipse.swt.widgets.Button;
import org.jetbrains.annotations.NotNull;

import norterex.ButtonBar;
import norterex.ButtonRole;
import norterex.DevelopmentMode;
import norterex.DialogButton;
import norterex.DialogParent;
import norterex.FocusGroup;
import norterex.MessageDialog;
import norterex.OpenUrlAction;

public final class StartupExpiredDialog extends MessageDialog {
	// Seconds before the Continue button becomes enabled
	static final int countdownSeconds = DevelopmentMode.enabled ? 3 : 30;

	private final String downloadUrl;
	private final boolean countdownEnabled;
	/**
	 * Set only when the countdown is enabled and null otherwise; CountdownTimer relabels and
	 * enables it through this field.
	 */
	DialogButton continueButton;
	/**
	 * Belongs to the caller; only element 0 is written, and only by ContinueButton.
	 */
	final boolean[] continueClicked;

	public StartupExpiredDialog(@NotNull String text, @NotNull String message, @NotNull String downloadUrl, boolean countdownEnabled, @NotNull String title,
			@NotNull DialogParent parent, boolean[] continueClicked) {
		super(DEFAULT_TYPE, "sgStartupExpired", text, message, title, parent);
		this.downloadUrl = downloadUrl;
		this.countdownEnabled = countdownEnabled;
		this.continueClicked = continueClicked;
	}

	@Override
	protected Button createButtons(@NotNull ButtonBar buttonBar, @NotNull FocusGroup focusGroup) {
		Button result = addLinkButton(new OpenUrlAction("Download New Version", this.downloadUrl, "Open Browser", this.getOwner()), ButtonRole.AFFIRMATION, buttonBar, focusGroup);
		// Without the countdown no Continue button exists, so the download link and Exit are the
		// only choices.
		if (this.countdownEnabled) {
			// The button is assigned before the timer starts because every tick reads
			// continueButton from the dialog.
			this.continueButton = new com.miratra.norterex.ContinueButton(this, "Continue (" + countdownSeconds + ")");
			this.continueButton.setEnabled(false);
			long startTime = System.currentTimeMillis();
			// The timer ticks every 100 ms, so the label changes within a tenth of a second after
			// each whole second passes. It is bound to this dialog's shell.
			CountdownTimer dlgTimer = new CountdownTimer(this, 100, true, this.getShell(), startTime);
			dlgTimer.start();
			this.addButton(this.continueButton, ButtonRole.AFFIRMATION, buttonBar, focusGroup);
		}

		// Exit closes with code 2 like Continue but leaves the shared flag untouched.
		this.addResultButton("Exit", 2, ButtonRole.CANCEL, buttonBar, focusGroup);
		return result;
	}
}
