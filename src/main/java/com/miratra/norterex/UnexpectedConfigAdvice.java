/*
 * Reminder telling the user to move [svn-remote] sections from the global Git configuration into
 * the repository's own .git/config; it only renders text and a never-again action and neither
 * checks nor changes any configuration.
 */
package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import norterex.NoticePlace;
import norterex.Icon;
import norterex.NodeListener;
import norterex.ReminderAction;
import norterex.Renderer;

/**
 * Reminder shown when the user's Git configuration contains svn-remote sections, which belong
 * into a repository's own configuration.
 */
class UnexpectedConfigAdvice extends ReminderAction
{
	UnexpectedConfigAdvice(final NorteRexStartup launcher, final String id, final String configKey, final String name, final Icon icon, final NoticePlace initiallyVisible, final boolean cooldown, final NodeListener parent )
	{
		super( id, configKey, name, icon, initiallyVisible, cooldown, parent );
	}

	@Override
	public void execute( @NotNull final Renderer renderer )
	{
		renderer.text( "Your global Git configuration (~/.gitconfig) contains [svn-remote] sections. They apply to every repository and may cause unexpected behavior of Subversion operations." );
		renderer.newLines( 2 );
		renderer.text( "Please move these sections into the .git/config of the repository they belong to." );
		renderer.newLines( 2 );
		// Comes after the text and two blank lines, so it renders beneath the advice.
		addNeverAgainAction( renderer );
	}
}
