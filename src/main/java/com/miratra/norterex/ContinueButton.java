/*
 * A dialog button that marks Continue as chosen, then closes the dialog with result code 2.
 */
package com.miratra.norterex;

import norterex.DialogButton;

class ContinueButton extends DialogButton {
	final StartupExpiredDialog dialog;

	ContinueButton(StartupExpiredDialog dialog, String label) {
		super(label);
		this.dialog = dialog;
	}

	@Override
	protected void onClick() {
		// Exit also closes with code 2, so this flag is the only way the caller can tell Continue
		// from Exit.
		this.dialog.continueClicked[0] = true;
		this.dialog.close(2);
	}
}
