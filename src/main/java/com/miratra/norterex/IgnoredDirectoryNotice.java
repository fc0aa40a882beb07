/*
 * A reminder telling the user that an ignored directory was excluded from file monitoring, naming
 * it both as a repository path and as a file system path. The filter builds it and calls show;
 * execute renders the explanation, then remind-later and never-again actions split by a separator.
 */
package com.miratra.norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

import norterex.NoticePlace;
import norterex.Icon;
import norterex.NodeListener;
import norterex.ReminderAction;
import norterex.Renderer;
import norterex.RepoPath;

class IgnoredDirectoryNotice extends ReminderAction {
	final RepoPath directory;
	final Path path;
	final IgnoredDirectoryFilter filter;

	IgnoredDirectoryNotice(IgnoredDirectoryFilter filter, String reminderId, String remindGroup, String remindLabel, Icon severity, NoticePlace callback, boolean autoClear, NodeListener production, RepoPath directory, Path path) {
		super(reminderId, remindGroup, remindLabel, severity, callback, autoClear, production);
		this.filter = filter;
		this.directory = directory;
		this.path = path;
	}

	@Override
	public void execute(@NotNull Renderer renderer) {
		renderer.text("Directory '" + this.directory.getNativePath() + "' (" + this.path.toFile() + ") has been excluded from file monitoring because it's listed in some .gitignore file.\n\nUsually this does not cause any problems but improves Refreshing performance and reduces required inotify handles.\n\nSometimes ignored directories are containing tracked files in which case changes to these files might not show up automatically. If this is the case for you, you may disable this optimization by setting system property 'fileMonitor.excludeIgnoredDirectories=false'.");
		// Two line breaks set the action links apart from the text.
		renderer.lineBreaks(2);
		this.addRemindLaterAction(renderer);
		this.addSeparator(renderer);
		this.addNeverAgainAction(renderer);
	}

	@Override
	protected void remindLater() {
		// Passes state 1 to notifyState.
		this.notifyState(1);
	}

	@Override
	public void clearState() {
		// Clearing the state does the same as choosing remind later.
		this.remindLater();
	}
}
