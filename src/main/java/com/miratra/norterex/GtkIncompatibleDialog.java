/*
 * An auth task whose dialog is an error confirmation stating that the installed GTK version is
 * below 3.20 and no longer supported. It offers Continue and Exit, and the message links to a page
 * with further help.
 */
package com.miratra.norterex;

import com.miratra.q.io.DialogOptions;

import org.jetbrains.annotations.NotNull;

import norterex.AuthTask;
import norterex.Buttons;
import norterex.ConfirmDialog;
import norterex.Dialog;
import norterex.DialogBase;
import norterex.Dialogs;
import norterex.RepositoryLabels;

class GtkIncompatibleDialog extends AuthTask
{
	private final String gtkVersion;

	GtkIncompatibleDialog( final NorteRexStartup launcher, final String gtkVersion )
	{
		this.gtkVersion = gtkVersion;
	}

	@Override
	@NotNull
	protected Dialog createDialog()
	{
		// The ERROR type, the headline and the Continue/Exit button texts are fixed; only the
		// version text varies.
		final ConfirmDialog dialog = new ConfirmDialog( DialogBase.ERROR, null, "Incompatible GTK3 Version", RepositoryLabels.getLabelB() + " requires GTK 3.20 or newer.",
				"Your installed GTK version is " + gtkVersion + " which is *not supported* any more (crashes and all sorts of bugs are expected). We strongly recommend to *update your Linux* to a newer version.\n\n" +
				"If you have to stick with your current Linux version, please refer to:\n\n" +
				"[https://www.vendor.example/blog/?p=5015 https://www.vendor.example/blog/?p=5015]\n\nfor information on how to proceed.",
				"Continue", "Exit", false, Dialogs.getInstance().getParent() );
		// The options are set after construction, with Buttons.DEFAULT as the button argument.
		dialog.setOptions( new DialogOptions( false, true, false ), Buttons.DEFAULT );
		return dialog;
	}
}
