/*
 * Renders a reminder saying the Git bundled with the installation is now in use, and why. The
 * constructor hands the reminder's identity and visibility arguments to ReminderAction and keeps
 * the Git facts for later. execute writes one sentence whose ending depends on two flags, then the
 * known executables, then the never-again action.
 */
package com.miratra.norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

import norterex.NoticePlace;
import norterex.Icon;
import norterex.NodeListener;
import norterex.ReminderAction;
import norterex.Renderer;

import norterex.GitExecutableSetting;

/**
 * Reminder telling that the Git bundled with the installation is used now instead of the
 * configured one, and why.
 */
class BundledGitAdvice extends ReminderAction
{
	private final boolean bundledIsNewer;
	private final String bundledGitVersion;
	private final String gitVersion;
	private final boolean bundledKnownBefore;
	private final GitExecutableSetting gitExecutableSetting;
	private final Path bundledGit;

	BundledGitAdvice(final NorteRexStartup launcher, final String id, final String configKey, final String name, final Icon icon, final NoticePlace initiallyVisible, final boolean cooldown, final NodeListener parent, final boolean bundledIsNewer, final String bundledGitVersion, final String gitVersion, final boolean bundledKnownBefore, final GitExecutableSetting gitExecutableSetting, final Path bundledGit )
	{
		super( id, configKey, name, icon, initiallyVisible, cooldown, parent );
		this.bundledIsNewer = bundledIsNewer;
		this.bundledGitVersion = bundledGitVersion;
		this.gitVersion = gitVersion;
		this.bundledKnownBefore = bundledKnownBefore;
		this.gitExecutableSetting = gitExecutableSetting;
		this.bundledGit = bundledGit;
	}

	@Override
	public void execute( @NotNull final Renderer renderer )
	{
		renderer.text( "The bundled Git " + bundledGitVersion + " (" + bundledGit + ") is used now" );
		// bundledIsNewer is checked first, so it wins even when bundledKnownBefore is false. With
		// bundledIsNewer false and bundledKnownBefore true, the sentence just ends with a period.
		if ( bundledIsNewer )
		{
			renderer.text( ", because it is newer than the previously configured Git " + gitVersion + "." );
		}
		else if ( !bundledKnownBefore )
		{
			renderer.text( ", because it has been installed together with this version." );
		}
		else
		{
			renderer.text( "." );
		}
		renderer.newLines( 2 );
		// The list text is whatever the setting's known executables turn into by string
		// concatenation.
		renderer.text( "You can choose another Git executable in the preferences; the executables known so far are " + gitExecutableSetting.getKnownExecutables() + "." );
		renderer.newLines( 2 );
		addNeverAgainAction( renderer );
	}
}
