/*
 * Counts down the Continue button of StartupExpiredDialog: each tick works out the seconds left
 * since the start time and relabels the button, and once none are left it stops itself and enables
 * the button.
 */
package com.miratra.norterex;

import org.eclipse.swt.widgets.Widget;

import norterex.WidgetTimer;

class CountdownTimer extends WidgetTimer {
	final long startTime;
	final StartupExpiredDialog dialog;

	CountdownTimer(StartupExpiredDialog dialog, int interval, boolean persistent, Widget timeoutTarget, long startTime) {
		super(interval, persistent, timeoutTarget);
		this.dialog = dialog;
		this.startTime = startTime;
	}

	@Override
	protected void tick() {
		long diff = System.currentTimeMillis() - startTime;
		// Elapsed time is truncated to whole seconds, e.g. with 30 seconds and 12.7 s elapsed, 30
		// - 12 = 18 is shown.
		long secondsLeft = com.miratra.norterex.StartupExpiredDialog.countdownSeconds - diff / 1000L;
		if (secondsLeft <= 0L) {
			this.stop();
			this.dialog.continueButton.setEnabled(true);
			this.dialog.continueButton.setText("Continue");
		}
		else {
			this.dialog.continueButton.setText("Continue (" + secondsLeft + ")");
		}

	}
}
