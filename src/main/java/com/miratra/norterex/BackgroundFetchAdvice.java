/*
 * A reminder that tells the user that background fetching of open repositories is off and where to
 * enable it, and offers a never-again action; once the repository options report the fetching as
 * enabled, it renders nothing.
 */
package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import norterex.NoticePlace;
import norterex.Icon;
import norterex.NodeListener;
import norterex.ReminderAction;
import norterex.Renderer;

import norterex.RepositoryOptions;

/**
 * Reminder suggesting to fetch the open repositories in the background.
 */
class BackgroundFetchAdvice extends ReminderAction
{
	/**
	 * Checked at each execute rather than at construction, so a change made later in the
	 * preferences is seen.
	 */
	private final RepositoryOptions options;

	BackgroundFetchAdvice(final NorteRexStartup launcher, final String id, final String configKey, final String name, final Icon icon, final NoticePlace initiallyVisible, final boolean cooldown, final NodeListener parent, final RepositoryOptions options )
	{
		super( id, configKey, name, icon, initiallyVisible, cooldown, parent );
		this.options = options;
	}

	@Override
	public void execute( @NotNull final Renderer renderer )
	{
		// Enabled meanwhile, e.g. in the preferences: nothing left to advise.
		if ( options.isBackgroundFetchOpen() )
		{
			return;
		}
		renderer.text( "Background fetching of open repositories is not enabled, so new commits of your colleagues only show up after a manual fetch." );
		renderer.newLines( 2 );
		renderer.text( "You can enable it in the preferences, page Repository." );
		renderer.newLines( 2 );
		addNeverAgainAction( renderer );
	}
}
