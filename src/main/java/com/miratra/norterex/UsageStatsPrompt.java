/*
 * An AuthTask whose dialog is UsageStatsDialog, built on demand under whichever dialog parent is
 * active when createDialog runs. promptIfNeeded calls confirm on it and returns the result.
 */
package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import com.miratra.sc.application.Application;

import norterex.AuthTask;
import norterex.Dialog;
import norterex.DialogParent;
import norterex.DialogParentProvider;

class UsageStatsPrompt extends AuthTask {
	final AppSettings settings;
	final Application application;

	UsageStatsPrompt(AppSettings settings, Application application) {
		this.settings = settings;
		this.application = application;
	}

	@Override
	@NotNull
	protected Dialog createDialog() {
		// The parent is looked up at creation time rather than at construction, so the dialog
		// attaches to whatever window is active when it opens.
		DialogParent parent = DialogParentProvider.getInstance().getActiveParent();
		return new com.miratra.norterex.UsageStatsDialog(this.settings, this.application, parent);
	}
}
