/*
 * An auth task that, when asked for its dialog, builds a CrashReportingSettings dialog from the
 * stored preview flag, report options and application.
 */
package com.miratra.norterex;

import com.miratra.sc.application.Application;

import org.jetbrains.annotations.NotNull;

import norterex.AuthTask;
import norterex.Dialog;
import norterex.DialogParent;
import norterex.Dialogs;

class CrashReportingDialog extends AuthTask
{
	final boolean preview;
	final CrashReportOptions settings;
	final Application application;

	CrashReportingDialog( final boolean preview, final CrashReportOptions settings, final Application application )
	{
		this.preview = preview;
		this.settings = settings;
		this.application = application;
	}

	@Override
	@NotNull
	protected Dialog createDialog()
	{
		// The parent is looked up each time a dialog is created, so the dialog attaches to
		// whatever parent Dialogs holds at that moment.
		final DialogParent context = Dialogs.getInstance().getParent();
		return new CrashReportingSettings( preview, settings, application, context );
	}
}
